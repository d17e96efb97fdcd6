/*
 * Requests a distance matrix from a remote routing service and hands the parsed result to a
 * listener. getMatrix fills a URI template with the venue as graph id, the API key as solutionId
 * and the formatted point lists. It then appends the avoid, exclude, user-role and schema-version
 * query parts and dispatches the request through HttpClient. The response goes through
 * notifyResult to parseResponse, which passes the listener either a result, error code 3002 or
 * 3006, or an access error for status 403. User roles are read once, at construction.
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RemoteDistanceMatrixService implements MPDistanceMatrixServiceInterface
{
    private final String       venueId;
    /**
     * Taken from QuadaRix when the service is created and used for every request it makes.
     */
    private final List         userRoles;

    RemoteDistanceMatrixService(final String venue)
    {
        venueId = venue;
        userRoles = QuadaRix.getAppliedUserRoles();
    }

    /**
     * @param fromPointsLatLng   list of points from
     * @param toPointsLatLng     list of points to
     * @param listener           receives the parsed response or an error
     */
    @Override
    public void getMatrix(final List fromPointsLatLng,
                          final List toPointsLatLng,
                          final List avoid,
                          final List exclude,
                          final boolean minimizeFloorChanges,
                          final OnDistanceMatrixResultListener listener)
    {
        MPUriTemplate URL = new MPUriTemplate("https://api.routing-service.example/{solutionId}/api/distancematrix/,?graphId={graphId}&origins={origins}&destinations={destinations}");

        Map<String, String> variables = new HashMap<>(10);
        variables.put("venue", venueId);
        variables.put("graphId", venueId);
        // The flag picks the direction. When true, fromPointsLatLng become origins and
        // toPointsLatLng become destinations; when false, the two lists swap roles.
        if (minimizeFloorChanges)
        {
            variables.put("origins",                formatPoints(fromPointsLatLng, false) );
            variables.put("destinations",           formatPoints(toPointsLatLng, false) );
        }
        else
        {
            variables.put("origins",                formatPoints(toPointsLatLng, false) );
            variables.put("destinations",           formatPoints(fromPointsLatLng, false) );
        }
        // The API key fills the {solutionId} slot in the template's path.
        variables.put("solutionId",                 QuadaRix.getAPIKey());

        StringBuilder generatedURL = new StringBuilder( URL.generate(variables) );

        // avoid and exclude must be non-null. Each non-empty list is joined with commas and
        // appended as given, so a list of a and b adds &avoid=a,b.
        if (!avoid.isEmpty()) {
            generatedURL.append("&avoid=" + String.join(",", avoid) );
        }

        if (!exclude.isEmpty()) {
            generatedURL.append("&exclude=" + String.join(",", exclude) );
        }

        // Role keys are joined with commas, so roles keyed r1 and r2 add &appUserRoleIds=r1,r2.
        // The part is left out when there are no roles.
        if (userRoles != null && !userRoles.isEmpty())
        {
            StringBuilder userRoleIds = new StringBuilder();
            userRoleIds.append( ((MPUserRole) userRoles.get(0)).getKey() );
            for (int i = 1, n = userRoles.size(); i < n; i++)
            {
                MPUserRole userRole = (MPUserRole) userRoles.get(i);
                userRoleIds.append(',');
                userRoleIds.append(userRole.getKey());
            }

            generatedURL.append("&appUserRoleIds=" + userRoleIds);
        }
        // Add schema version
        generatedURL.append("&v=7");

        // The callback's four arguments are passed unchanged to parseResponse via notifyResult,
        // along with the listener.
        HttpClient.dispatch(new HttpResponse.HttpRequestBuilder( generatedURL.toString() ).build(), (httpResponse, responseText, statusCode, cacheFile) -> {
            notifyResult(listener, httpResponse, responseText, statusCode, cacheFile);
        });
    }

    private void notifyResult(OnDistanceMatrixResultListener listener, HttpResponse response, String responseText, int statusCode, String fileName) {
        parseResponse(response, responseText, statusCode, fileName, listener);
    }

    /**
     * Joins the given MPPoint objects into a single string, separated by '|'.
     * With useGeometry set, each point is written as "lat,lng".
     */
    private String formatPoints(final List points, boolean useGeometry)
    {
        // points must hold at least one MPPoint, because the first element is read before the
        // loop. The loop then puts '|' before each later point, so three points give p1|p2|p3.
        // getMatrix always passes useGeometry false, so toUrlValue is the form used.
        StringBuilder pointsSB = new StringBuilder();

        if (useGeometry)
        {
            MPPoint point = (MPPoint) points.get(0);
            pointsSB.append( CollectionUtils.formatLatLng(point.getLat(), point.getLng()) );
            for (int i = 1, n = points.size(); i < n; i++)
            {
                point = (MPPoint) points.get(i);
                pointsSB.append('|').append(CollectionUtils.formatLatLng(point.getLat(), point.getLng()));
            }
        }
        else
        {
            pointsSB.append(((MPPoint) points.get(0)).toUrlValue());
            for (int i = 1, n = points.size(); i < n; i++)
            {
                MPPoint point = (MPPoint) points.get(i);
                pointsSB.append('|').append(point.toUrlValue());
            }
        }

        return pointsSB.toString();
    }

    /**
     * Starts from error 3002 and clears it only when the status is below 300, the body is
     * non-empty, the parsed status is OK and at least one row exists. It then sets 3006 if no
     * element across all rows has status OK. Example: one row with elements NOT_FOUND and OK
     * counts 2 elements and 1 OK, so the error stays null. The parsed response is passed on even
     * when an error is set.
     */
    private void parseResponse(HttpResponse response, String responseText, int statusCode, String fileName, OnDistanceMatrixResultListener listener)
    {
        MPDistanceMatrixResponse distanceMatrixResponse = null;
        MIError error = new MIError(3002);

        if ((statusCode < 300) && ((responseText != null) && (!responseText.isEmpty())))
        {
            distanceMatrixResponse = MPJsonParser.parse(responseText, MPDistanceMatrixResponse.class);
            if ((distanceMatrixResponse != null) && (distanceMatrixResponse.getStatus().equalsIgnoreCase("OK")))
            {
                List<MPDistanceMatrixResponse.Row> rows = distanceMatrixResponse.getRows();
                if ((rows != null) && (rows.size() > 0))
                {
                    error = null;

                    // Only report an error if no response element has status OK.
                    int numberOfElements = 0;
                    int numberOfElementsOK = 0;

                    for (MPDistanceMatrixResponse.Row row : rows)
                    {
                        List<MPDistanceMatrixResponse.DistanceMatrixElement> elements = row.getElements();
                        if (elements != null)
                        {
                            for (MPDistanceMatrixResponse.DistanceMatrixElement element : elements)
                            {
                                numberOfElements++;
                                if (element.getStatus().equalsIgnoreCase("OK"))
                                {
                                    numberOfElementsOK++;
                                }
                            }
                        }
                    }

                    // A count of zero elements also covers rows whose element lists are all null.
                    if ((numberOfElements < 1) || (numberOfElementsOK < 1))
                    {
                        // We didn't find any legs, so we have to raise an error
                        error = new MIError(3006);
                    }
                }
            }
        }

        // Status 403 overrides every check above: the listener gets a null result and MIError(100,
        // 403).
        if (statusCode == 403) {
            MIError err = new MIError(100, 403);
            listener.onDistanceMatrixResult(null, err);
        } else {
            listener.onDistanceMatrixResult(distanceMatrixResponse, error);
        }
    }
}
