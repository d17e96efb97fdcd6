/*
 * Builds a directions URL from two points, optional stops, avoid and exclude lists, the applied
 * user roles and transit times, sends it through HttpClient, and reports either the first route or
 * an MIError to the OnRouteResultListener. Any change to the query through a mutator clears
 * cachedResult, so a later requestRoute with the same endpoints does not reuse a result built for
 * other options. A successful response fills the cache again. The params map and the url builder
 * are reset and reused on every request, so overlapping requests on one instance share them. Set
 * the listener before calling requestRoute, because every outcome is reported only when a listener
 * is set.
 */
package com.quadarix.core;

import com.google.gson.JsonSyntaxException;
import com.quadarix.core.errors.MIError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

final class RouteRequest {

    /**
     * Log tag passed to MPDebugLog for the cache-hit message and the error message.
     */
    private static final String TAG = "z0";
    
    private final String language;
    /**
     * Lowercased with Locale.ROOT for the mode parameter, and compared case-insensitively with
     * "TRANSIT" to decide whether a time parameter is sent.
     */
    private String travelMode = "WALKING";
    private Date departureTime;
    /**
     * True sends departureTime as departure_time and false sends it as arrival_time; it is read
     * only in transit mode.
     */
    private boolean isDeparture;
    /**
     * Stored on each non-cached request so that the cache wrapper built from the response records
     * the graph that produced it.
     */
    private String graphId;
    private OnRouteResultListener listener;

    private final List<String> avoidList;
    private final List<String> excludeList;
    private final List<MPUserRole> userRoles;
    /**
     * Template values for one request; it is cleared before each fill so no value from an earlier
     * call reaches the next URL.
     */
    private final HashMap params = new HashMap<>(10);
    private final MPDistanceMatrixServiceInterface distanceMatrixService;
    /**
     * Reused across requests; setLength(0) empties it before the template output is appended.
     */
    private final StringBuilder url = new StringBuilder();
    /**
     * Last successful result together with its endpoints; null forces a network request.
     */
    private RouteResultWrapper cachedResult;


    public RouteRequest (String language, MPDistanceMatrixServiceInterface distanceMatrixService) {
        // Roles are read once here, so appUserRoleIds holds the roles that were applied when this
        // object was built.
        this.userRoles = QuadaRix.getAppliedUserRoles();
        this.avoidList = new ArrayList<>();
        this.excludeList = new ArrayList<>();
        this.language = language;
        this.distanceMatrixService = distanceMatrixService;
    }

    public void addAvoid(String barrier) {
        avoidList.add(barrier);
        // Clearing the cache sends the next request to the server with the new avoid value,
        // instead of replaying a route computed without it.
        cachedResult = null;
    }

    public void addExclude(String exclude) {
        excludeList.add(exclude);
        cachedResult = null;
    }

    public void setTravelMode(String travelMode) {
        // A null mode is ignored, and a mode that differs only in case keeps the cache; for
        // example, "walking" after "WALKING" changes nothing.
        if (travelMode != null && !this.travelMode.equalsIgnoreCase(travelMode)) {
            this.travelMode = travelMode;
            cachedResult = null;
        }
    }

    public void setTime(Date departureTime, boolean isDeparture) {
        this.departureTime = departureTime;
        this.isDeparture = isDeparture;
        // Cleared every time, even when the same time and flag are set again.
        cachedResult = null;
    }

    public void setRouteResultListener (OnRouteResultListener onRouteResultListener) {
        listener = onRouteResultListener;
    }

    public void requestRoute (MPPoint from, MPPoint to, String graphId, List<MPPoint> stops, final Boolean optimize) {
        MPDebugLog.Assert(from != null, "from != null");
        MPDebugLog.Assert(to != null, "to != null");

        // A null endpoint is reported to the listener with an MIError, and no URL is built or
        // sent.
        if (from == null || to == null) {
            if (listener != null) {
                listener.onRouteResult(null, new MIError(3007));
            }
            return;
        }

        // A cached result is reused only for the same start and end points. It is replayed through
        // deliverResult, which attaches the current avoid list to the first route.
        if (cachedResult != null) {
            if (from.equals(cachedResult.getStartPoint()) && to.equals(cachedResult.getEndPoint())) {
                final boolean isTransit = (cachedResult.getEndName() == null) & (cachedResult.getStartName().equalsIgnoreCase("TRANSIT"));
                if (!isTransit || (System.currentTimeMillis() - cachedResult.getDuration()) < 60000L) {
                    MPDebugLog.LogD(TAG, "Routing query(): Returning a cached value");
                    deliverResult(cachedResult.getRouteResult());
                    return;
                }
            }
        }

        this.graphId = graphId;

        final MPUriTemplate t = new MPUriTemplate("https://api.quadarix.com/{solutionId}/api/directions/{graphId}?origin={fromLat},{fromLng},{fromLevel}&destination={toLat},{toLng},{toLevel}&mode={mode}&language={language}");
        params.clear();
        params.put("solutionId", QuadaRix.getAPIKey());
        params.put("graphId", graphId);
        params.put("fromLat", CollectionUtils.formatDouble(from.getLat()));
        params.put("fromLng", CollectionUtils.formatDouble(from.getLng()));
        // The floor index is rounded to the nearest integer. For example, 1.6 becomes "2", and
        // -0.5 becomes "0" because Math.round rounds halves up.
        params.put("fromLevel", Integer.toString(Math.round(from.getFloorIndex())));
        params.put("toLat", CollectionUtils.formatDouble(to.getLat()));
        params.put("toLng", CollectionUtils.formatDouble(to.getLng()));
        params.put("toLevel", Integer.toString(Math.round(to.getFloorIndex())));
        params.put("mode", travelMode.toLowerCase(Locale.ROOT));
        params.put("language", language);

        url.setLength(0);
        url.append(t.generate(params));

        // Each stop becomes lat,lng,roundedFloor, and the stops are joined with "|". For example,
        // two stops give "&stops=a,b,1|c,d,2".
        if (stops != null && !stops.isEmpty()) {
            final List<String> tempList = new ArrayList<>();
            for (final MPPoint stop : stops) {
                tempList.add(CollectionUtils.formatDouble(stop.getLat()) + "," +
                             CollectionUtils.formatDouble(stop.getLng()) + "," +
                             Math.round(stop.getFloorIndex()));
            }
            url.append("&stops=");
            url.append(String.join("|", tempList));
        }

        // A null optimize leaves the parameter out; otherwise the Boolean's text gives
        // "&optimize=true" or "&optimize=false".
        if (optimize != null) {
            url.append("&optimize=");
            url.append(optimize);
        }

        // Avoid and exclude entries are joined with commas exactly as given, with no URL encoding
        // applied here.
        if (!avoidList.isEmpty()) {
            final String barriers = String.join(",", avoidList);
            url.append("&avoid=");
            url.append(barriers);
        }

        if (!excludeList.isEmpty()) {
            final String excludes = String.join(",", excludeList);
            url.append("&exclude=");
            url.append(excludes);
        }

        // The first key seeds the string and each later key gets a comma before it. For example,
        // keys r1, r2 and r3 give "r1,r2,r3" with no trailing comma.
        if (userRoles != null && userRoles.size() > 0) {
            final StringBuilder roleIds = new StringBuilder();
            roleIds.append(userRoles.get(0).getKey());
            final int len = userRoles.size();
            for (int i = 1; i < len; ++i) {
                roleIds.append(',').append(userRoles.get(i).getKey());
            }
            url.append("&appUserRoleIds=");
            url.append(roleIds.toString());
        }

        // Only transit requests with a time set send a time parameter. A past time is replaced by
        // now, and that replacement is stored in departureTime, so later requests keep it.
        if (travelMode.equalsIgnoreCase("TRANSIT") && departureTime != null) {
            final Date now = new Date(System.currentTimeMillis());
            if (departureTime.before(now)) {
                // The requested search time is in the past -> use current time instead
                departureTime = now;
            }

            // Date.getTime gives milliseconds since the epoch, and that number is sent unchanged.
            final String unixTime = Long.toString(departureTime.getTime());
            if (isDeparture) {
                url.append("&departure_time=");
                url.append(unixTime);
            } else {
                url.append("&arrival_time=");
                url.append(unixTime);
            }
        }

        url.append("&v=7");

        HttpResponse request = new HttpResponse.HttpRequestBuilder(url.toString()).build();

        // The callback passes the request and both endpoints on, so the response handler can cache
        // the result under those points.
        HttpClient.dispatch(request, (response, result, result_code, errorMessage) ->
                onDirectionsResponse(request, from, to, response, result, result_code, errorMessage));
    }

    private void onDirectionsResponse(HttpResponse request, final MPPoint from, final MPPoint to, HttpResponse response, final String result, int result_code, String errorMessage) {
        handleResponse(request, result, result_code, from, to);
    }


    /**
     * Used only for cache hits. A missing or empty route list is reported as an MIError; otherwise
     * only the first route is passed on, with the current avoid list attached.
     */
    private void deliverResult(final MPRouteResult routeResult) {
        if (routeResult != null && routeResult.getRoutes() != null && routeResult.getRoutes().size() > 0) {
            final MPRoute firstRoute = routeResult.getRoutes().get(0);
            if (listener != null && firstRoute != null) {
                firstRoute.setAvoidList(avoidList.toArray(new String[0]));
                listener.onRouteResult(firstRoute, null);
            }
        } else {
            if (listener != null) {
                listener.onRouteResult(null, new MIError(3006));
            }
        }
    }

    void setCachedResult (RouteResultWrapper cachedResult) {
        this.cachedResult = cachedResult;
    }

    /**
     * Only status 200 with a non-empty body is parsed. A syntax error, a null parse result, a
     * non-OK status and a failed transfer each map to their own MIError.
     */
    private void handleResponse(HttpResponse request, String json, int httpStatus, MPPoint from, MPPoint to) {

        if (httpStatus == 200 && json != null && !json.isEmpty()) {

            MPRouteResult routeResult;

            try {
                routeResult = MPJsonParser.parse(json, MPRouteResult.class);
            } catch (JsonSyntaxException e) {
                if (listener != null) {
                    listener.onRouteResult(null, new MIError(3009, e.getMessage()));
                }
                return;
            }

            if (routeResult == null) {
                if (listener != null) {
                    listener.onRouteResult(null, new MIError(3002));
                }
                return;
            }

            final String status = routeResult.getStatus();

            if (status.equalsIgnoreCase("OK")) {
                // Return the first route received

                final List<MPRoute> routes = routeResult.getRoutes();
                if (routes.size() > 0) {
                    // The whole parsed result is cached before the listener check, so it is stored
                    // even when no listener is set.
                    final MPRoute firstRoute = routes.get(0); // Get first route

                    // cache result
                    setCachedResult(new RouteResultWrapper(
                            routeResult,
                            from, to,
                            System.currentTimeMillis(),
                            travelMode,
                            graphId
                    ));

                    if (listener != null) {
                        if (firstRoute != null) {
                            firstRoute.setAvoidList(this.avoidList.toArray(new String[0]));
                        }

                        // Legs of a fresh server response are marked as coming from the server;
                        // cached replays through deliverResult do not set this mark again.
                        for (MPRouteLeg leg : firstRoute.getLegs()) {
                            leg.setFromServer(true);
                        }

                        listener.onRouteResult(firstRoute, null);
                    }
                } else {
                    // No valid routes found in response
                    if (listener != null) {
                        listener.onRouteResult(null, new MIError(3006));
                    }
                }
            } else {
                if (listener != null) {
                    // The message combines the response status with the server's error message
                    // text.
                    final String errMsg = status + ": " + routeResult.errorMessage;
                    listener.onRouteResult(null, new MIError(3001, errMsg));
                }
            }
        } else {
            // Logs the raw body and the HTTP status before the error is reported.
            MPDebugLog.LogE(TAG, "query() - ERROR -> result: " + json + ", status: " + httpStatus);
            if (listener != null) {
                listener.onRouteResult(null, new MIError(3001, httpStatus));
            }
        }
    }
}
