/*
 * Builds the request URLs and the JSON body used to talk to a booking service. Each URL starts
 * from one endpoint template with the caller's base value substituted in, then gets a path suffix
 * and a query string appended. The query-based builders return null when the query lacks what the
 * chosen path needs, so callers must handle a null URL. Times are rendered through HttpDates in
 * ISO 8601 form. toJson copies a booking into a private payload class whose serialized names
 * define the JSON keys.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

abstract class BookingUrlBuilder {

    /**
     * The single %s placeholder takes the base value passed to every builder below, so all URLs
     * share this prefix.
     */
    private static final String BOOKING_ENDPOINT = "https://reservations.example/%s/api/booking";

    static String getBookableUrl(String baseUrl) {
        String url = String.format(BOOKING_ENDPOINT, baseUrl);
        return url.concat("/bookable");
    }

    /**
     * Returns null unless both start and end times are set. Each optional filter adds one
     * &name=value pair only when it is present, so a query with no filters yields just the fromUtc
     * and toUtc parameters.
     */
    static String getAvailableUrl(MPBookableQuery query, String baseUrl) {
        String url = null;
        if (query != null && query.getStartTime() != null && query.getEndTime() != null) {
            String urlBuilder = String.format(BOOKING_ENDPOINT, baseUrl);
            urlBuilder = urlBuilder.concat("/available");

            // fromUtc is appended first with '?', which is why every later parameter starts with
            // '&'.
            urlBuilder = urlBuilder.concat(String.format("?fromUtc=%s", HttpDates.format(query.getStartTime(), "ISO8601")));
            urlBuilder = urlBuilder.concat(String.format("&toUtc=%s", HttpDates.format(query.getEndTime(), "ISO8601")));
            if (query.getVenue() != null) {
                // Venue and building are sent by administrative id, while room is sent by location
                // id.
                urlBuilder = urlBuilder.concat(String.format("&venue=%s", query.getVenue().getAdministrativeId()));
            }

            if (query.getFloorIndex() != null) {
                // The floor index goes through %s as is, so floor index 2 gives "&floor=2".
                urlBuilder = urlBuilder.concat(String.format("&floor=%s", query.getFloorIndex()));
            }
            if (query.getBuilding() != null) {
                urlBuilder = urlBuilder.concat(String.format("&building=%s", query.getBuilding().getAdministrativeId()));
            }
            if (query.getLocation() != null) {
                urlBuilder = urlBuilder.concat(String.format("&room=%s", query.getLocation().getLocationId()));
            }
            if (query.getCategory() != null) {
                urlBuilder = urlBuilder.concat(String.format("&category=%s", query.getCategory()));
            }
            if (query.getLocationType() != null) {
                urlBuilder = urlBuilder.concat(String.format("&locationType=%s", query.getLocationType()));
            }
            url = urlBuilder;
        }

        return url;
    }

    /**
     * Produces a URL only for the owner path or the location path, and owner wins when both are
     * set. A query that has only a time range passes the guard but still returns null.
     */
    static String getBookingsUrl(MPBookingsQuery query, String baseUrl) {
        String url = null;
        // && binds tighter than ||, so the guard reads as (start and end set) or owner set or
        // location set.
        if (query != null && (query.getStartTime() != null && query.getEndTime() != null
                || query.getOwnerID() != null || query.getLocation() != null)) {
            if (query.getOwnerID() != null) {
                url = String.format(BOOKING_ENDPOINT, baseUrl)
                        .concat("/userbookings")
                        .concat(String.format("?fromUtc=%s", HttpDates.format(query.getStartTime(), "ISO8601")))
                        .concat(String.format("&toUtc=%s", HttpDates.format(query.getEndTime(), "ISO8601")))
                        .concat(String.format("&userId=%s", query.getOwnerID()));
            } else if (query.getLocation() != null) {
                url = String.format(BOOKING_ENDPOINT, baseUrl)
                        .concat("/locationbookings")
                        .concat(String.format("?fromUtc=%s", HttpDates.format(query.getStartTime(), "ISO8601")))
                        .concat(String.format("&toUtc=%s", HttpDates.format(query.getEndTime(), "ISO8601")))
                        .concat(String.format("&locationId=%s", query.getLocation().getLocationId()));
            }
        }
        return url;
    }

    static String getBookingUrl(MPBooking booking, String baseUrl) {
        return String.format(BOOKING_ENDPOINT, baseUrl);
    }

    /**
     * Identifies a single booking by both its booking id and its location id in the query string.
     */
    static String getBookingDetailsUrl(MPBooking booking, String baseUrl) {
        return String.format(BOOKING_ENDPOINT, baseUrl)
                .concat(String.format("?bookingId=%s", booking.getBookingID()))
                .concat(String.format("&locationId=%s", booking.getLocationID()));
    }

    /**
     * The anonymous TypeToken subclass captures the payload type for the JSON serializer.
     */
    static String toJson(MPBooking booking) {
        Type type = new TypeToken<BookingPayload>() {
        }.getType();
        return MPJsonParser.toJson(new BookingPayload(booking), type);
    }

    /**
     * Holds the JSON form of a booking, where each SerializedName is the key written; for example,
     * bookingId is written as "id".
     */
    private static class BookingPayload {
        @SerializedName("id")
        String bookingId;

        @SerializedName("locationId")
        String locationId;

        @SerializedName("title")
        String title;

        @SerializedName("inviteList")
        String[] inviteList;

        @SerializedName("fromUtc")
        String fromUtc;

        @SerializedName("toUtc")
        String toUtc;

        @SerializedName("description")
        String description;

        @SerializedName("userID")
        String userId;

        BookingPayload(MPBooking booking) {
            bookingId = booking.bookingID;
            locationId = booking.locationID;
            // Start and end times are converted to ISO 8601 strings here, so the JSON carries text
            // rather than date objects.
            fromUtc = HttpDates.format(booking.startTime, "ISO8601");
            toUtc = HttpDates.format(booking.endTime, "ISO8601");
            // Assigns the participants array by reference, so later changes to the booking's array
            // are visible here.
            inviteList = booking.participants;
            title = booking.title;
            description = booking.description;
        }
    }
}
