/*
 * Immutable holder that bundles a route result with its start and end points, their names and a
 * duration. The values are stored as given, without checks, and read back through the getters.
 */
package com.quadarix.core;

final class RouteResultWrapper {
    private final MPRouteResult routeResult;
    private final MPPoint startPoint;
    private final MPPoint endPoint;
    private final long duration;
    private final String startName;
    private final String endName;

    public RouteResultWrapper(
        MPRouteResult routeResult,
        MPPoint startPoint,
        MPPoint endPoint,
        long duration,
        String startName,
        String endName
    ) {
        this.routeResult = routeResult;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.duration = duration;
        this.startName = startName;
        this.endName = endName;
    }

    public MPPoint getStartPoint() {
        return startPoint;
    }

    public String getEndName() {
        return endName;
    }

    public MPRouteResult getRouteResult() {
        return routeResult;
    }

    public long getDuration() {
        return duration;
    }

    public MPPoint getEndPoint() {
        return endPoint;
    }

    public String getStartName() {
        return startName;
    }
}
