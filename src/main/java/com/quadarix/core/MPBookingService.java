package com.quadarix.core;

import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.quadarix.core.errors.MIError;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Core service that implements booking related methods.
 * The class provides mechanism for creating bookings and similar.
 */
@SuppressWarnings("WeakerAccess")
public class MPBookingService
{
    /**
     * Internal constructor. Use {@link MPBookingService#getInstance()} to obtain the instance.
     */
    private MPBookingService()
    {
    }

    /**
     * Return singleton instance of the class.
     */
    public static MPBookingService getInstance()
    {
        // Lazily created; the second check inside the lock stops two threads that both saw null
        // from each creating an instance.
        if (instance == null)
        {
            synchronized (MPBookingService.class)
            {
                if (instance == null)
                {
                    instance = new MPBookingService();
                }
            }
        }

        return instance;
    }

    /**
     * Cancel booking existing on the server.
     *
     * @param bookingToCancel Booking to cancel.
     * @param resultListener  Method to call with result when request completes.
     */
    public void cancelBooking(MPBooking bookingToCancel, final OnResultAndDataReadyListener<MPBooking> resultListener)
    {
        // The key is resolved per call, so a key set later through setApiKey applies to the next
        // request.
        String url = BookingUrlBuilder.getBookingDetailsUrl(bookingToCancel, resolveApiKey());
        HttpClient.dispatch(new HttpResponse.HttpRequestBuilder(url)
                .setMethod(HttpResponse.HttpMethod.DELETE)
                .setAuthConfig(authConfig)
                .build(),
                (response, strResponseData, statusCode, errorMessage) ->
                        parseCancelResponse(resultListener, response, strResponseData, statusCode, errorMessage)
        );
    }

    /**
     * Return locations matching given bookable query.
     *
     * @param query          Parameter object that defines query timespan and related object.
     * @param resultListener Method to call with result when request completes.
     */
    public void getBookableLocations(MPBookableQuery query, final OnResultAndDataReadyListener<List<MPLocation>> resultListener)
    {
        String url = BookingUrlBuilder.getAvailableUrl(query, resolveApiKey());
        // A null url means the query was rejected; the listener is called at once with error 7002
        // and status 400, and no request is sent.
        if (url == null)
        {
            MIError error = new MIError(7002, "Invalid query object", HttpsURLConnection.HTTP_BAD_REQUEST);
            resultListener.onResult(null, error);
            return;
        }

        sendRequest(url, resultListener);
    }

    /**
     * Retrieve list of bookings using search query parameters.
     *
     * @param queryParams    Defines query for bookings.
     * @param resultListener Method to call with result when request completes.
     */
    public void getBookingsUsingQuery(MPBookingsQuery queryParams, final OnResultAndDataReadyListener<List<MPBooking>> resultListener)
    {
        String url = BookingUrlBuilder.getBookingsUrl(queryParams, resolveApiKey());
        // Same rejection path as getBookableLocations: error 7002, status 400, no request.
        if (url == null)
        {
            MIError error = new MIError(7002, "Invalid query object", HttpsURLConnection.HTTP_BAD_REQUEST);
            resultListener.onResult(null, error);
            return;
        }

        HttpClient.dispatch(new HttpResponse.HttpRequestBuilder(url)
                    .setAuthConfig(authConfig)
                    .build(),
                (response, strResponseData, statusCode, errorMessage) ->
                        parseBookingsResponse(resultListener, response, strResponseData, statusCode, errorMessage)
        );
    }

    /**
     * Return locations configured for booking.
     *
     * @param resultListener Method to call with result when request completes.
     */
    public void getLocationsConfiguredForBooking(final OnResultAndDataReadyListener<List<MPLocation>> resultListener)
    {
        String url = BookingUrlBuilder.getBookableUrl(resolveApiKey());
        sendRequest(url, resultListener);
    }

    /**
     * Creates booking for given location and timeslot.
     *
     * @param bookingToPerform Booking to create.
     * @param resultListener   Method to call with result when request completes.
     */
    public void performBooking(MPBooking bookingToPerform, final OnResultAndDataReadyListener<MPBooking> resultListener)
    {
        String url = BookingUrlBuilder.getBookingUrl(bookingToPerform, resolveApiKey());

        String jsonObj = BookingUrlBuilder.toJson(bookingToPerform);
        if (jsonObj == null)
        {
            resultListener.onResult(null, new MIError(7002, "Invalid booking object", HttpsURLConnection.HTTP_BAD_REQUEST));
            return;
        }

        HttpClient.dispatch(new HttpResponse.HttpRequestBuilder(url)
                    .setBody(jsonObj)
                    .setContentType(HttpResponse.ContentType.JSON)
                    .setMethod(HttpResponse.HttpMethod.POST)
                    .setAuthConfig(authConfig)
                    .build(),
                (response, data, statusCode, errorMessage) ->
                        parseBookingResponse(resultListener, response, data, statusCode, errorMessage)
        );
    }

    /// Set api key to use for next request.
    protected void setApiKey(String apiKey)
    {
        // The key stays in use for every later request until it is set back to null.
        this.apiKey = apiKey;
    }

    /**
     * Override default authorization config.
     *
     * @param authConfig User supplied authorization object.
     */
    public void setAuthConfig(final MPBookingAuthConfig authConfig)
    {
        // Shared by every request made through the singleton from now on; it is passed to each
        // request even when null.
        this.authConfig = authConfig;
    }

    /**
     * Return api key to use for next request.
     */
    private String resolveApiKey()
    {
        // Null falls back to the global key, read at call time so changes to it are picked up.
        return (apiKey != null) ? apiKey : QuadaRix.getAPIKey();
    }

    /**
     * Build url request and initiate HTTP call.
     */
    private void sendRequest(String url, final OnResultAndDataReadyListener<List<MPLocation>> resultListener)
    {
        HttpClient.dispatch(new HttpResponse.HttpRequestBuilder(url)
                    .setAuthConfig(authConfig)
                    .build(),
                (response, strResponseData, statusCode, errorMessage) ->
                        parseLocationsResponse(resultListener, response, strResponseData, statusCode, errorMessage)
        );
    }

    /**
     * Process asynchronous HTTP response.
     */
    private void parseLocationsResponse(OnResultAndDataReadyListener<List<MPLocation>> resultListener,
                                        HttpResponse response, String strResponseData, int statusCode, String errorMessage)
    {
        List<String> idCollection   = null;
        List<MPLocation> locations  = null;
        MIError error               = null;
        String data                 = ResponseUtils.Text.normalize(strResponseData);

        try
        {
            // Only 200 counts as success here; any other status, including other 2xx codes,
            // reports the body as error 7000.
            if (statusCode == HttpsURLConnection.HTTP_OK)
            {
                idCollection = MPJsonParser.parse(data, new LocationIdListToken(this).getType());
                // Assigned only after parsing succeeds, so a parse failure reports null data with
                // error 7001.
                locations    = new ArrayList<>();

                // Ids with no locally known location are dropped, so the list can be shorter than
                // the server's, or empty.
                for (String locationID : idCollection)
                {
                    MPLocation location = QuadaRix.getLocationById(locationID);
                    if (location != null)
                    {
                        locations.add(location);
                    }
                }
            } else  // Error from server.
            {
                error = new MIError(7000, data, statusCode);
            }
        } catch (JsonIOException | JsonSyntaxException jsonException)
        {
            error = new MIError(7001, jsonException.getMessage(), statusCode);
        }

        resultListener.onResult(locations, error);
    }

    /**
     * Process asynchronous HTTP delete response.
     */
    private static void parseCancelResponse(OnResultAndDataReadyListener<MPBooking> resultListener,
                                        HttpResponse response, String strResponseData, int statusCode, String errorMessage)
    {
        MPBooking booking = null;
        MIError error     = null;

        // Both 200 and 204 count as success; unlike other responses, error 7000 here carries only
        // the status, not the body.
        if (statusCode == HttpsURLConnection.HTTP_OK || statusCode == HttpsURLConnection.HTTP_NO_CONTENT)
        {
            try
            {
                booking = MPJsonParser.parse(strResponseData, MPBooking.class);
            } catch (JsonIOException | JsonSyntaxException jsonException)
            {
                error = new MIError(7001, jsonException.getMessage(), statusCode);
            }
        } else  // Error from server.
        {
            error = new MIError(7000, statusCode);
        }

        resultListener.onResult(booking, error);
    }

    /**
     * Process asynchronous HTTP response containing booking objects.
     */
    private void parseBookingsResponse(OnResultAndDataReadyListener<List<MPBooking>> resultListener,
                                       HttpResponse response, String strResponseData, int statusCode, String errorMessage)
    {
        List<MPBooking> bookings        = null;
        MIError error                   = null;
        String data                     = ResponseUtils.Text.normalize(strResponseData);

        // Any status below 400 is success, but only 200 bodies are parsed; other codes yield an
        // empty list and no error.
        if (statusCode < HttpsURLConnection.HTTP_BAD_REQUEST)
        {
            bookings = new ArrayList<>();

            if (statusCode == HttpsURLConnection.HTTP_OK)
            {
                try {
                    List<MPBooking> tmpBookings = MPJsonParser.parse(data, new BookingListToken(this).getType());
                    for (MPBooking book : tmpBookings)
                    {
                        MPLocation location = QuadaRix.getLocationById(book.getLocationID());
                        // The builder writes into book itself before copying; an id with no local
                        // location sets both location and locationID to null.
                        book = new MPBooking.Builder(book).setLocation(location).build();
                        if (book != null)
                        {
                            bookings.add(book);
                        }
                    }
                } catch (JsonIOException | JsonSyntaxException jsonException)
                {
                    // On a parse failure the listener gets an empty, non-null list together with
                    // the error.
                    error = new MIError(7001, jsonException.getMessage(), statusCode);
                }
            }
        }
        else // Error from server.
        {
            error = new MIError(7000, data, statusCode);
        }

        resultListener.onResult(bookings, error);
    }

    /**
     * Process asynchronous HTTP response containing single booking object (JSON).
     */
    private void parseBookingResponse(OnResultAndDataReadyListener<MPBooking> resultListener,
                                      HttpResponse response, String strResponseData, int statusCode, String errorMessage)
    {
        MIError error   = null;
        String data     = ResponseUtils.Text.normalize(strResponseData);
        MPBooking booking = null;

        if (statusCode < HttpsURLConnection.HTTP_BAD_REQUEST)
        {
            try {
                // Parses the raw body while errors carry the normalized text; JsonParseException
                // also covers syntax errors and ends the call early.
                booking = MPJsonParser.parse(strResponseData, new BookingToken(this).getType());
            } catch (JsonParseException jsonException)
            {
                error = new MIError(7001, data, statusCode);
                resultListener.onResult(null, error);
                return;
            }

            // 200, 201 and 206 carry a booking; its location is then resolved locally, and an
            // unknown id clears locationID.
            switch (statusCode)
            {
                case HttpsURLConnection.HTTP_OK:
                case HttpsURLConnection.HTTP_PARTIAL:
                case HttpsURLConnection.HTTP_CREATED:
                {
                    if (booking != null)
                    {
                        MPLocation location  = QuadaRix.getLocationById(booking.getLocationID());
                        booking              = new MPBooking.Builder(booking).setLocation(location).build();

                        if (booking == null)
                        {
                            booking = null;
                            error   = new MIError(7001, strResponseData, statusCode);
                        }
                    } else
                    {
                        error = new MIError(7001, data, statusCode);
                    }
                    break;
                }
                // These reach the listener with both booking and error null.
                default:
                    // Other success codes report no booking.
                    booking = null;
            }
        }
        else // Error from server.
        {
            error = new MIError(7000, data, statusCode);
        }

        resultListener.onResult(booking, error);
    }

    /**
     * Since one instance serves all callers, authConfig and apiKey below are shared by every
     * request.
     */
    private static MPBookingService instance; ///< Singleton instance of the object.
    private MPBookingAuthConfig authConfig;   ///< Default authorization config.
    private String apiKey;                    ///< If not null user supplied api key to use for next request.
}
