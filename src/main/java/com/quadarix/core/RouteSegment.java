package com.quadarix.core;

import com.mapspeople.micommon.MIEdge;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for interacting with a particular segment of an MPRoute.
 */
class RouteSegment {
    String name;
    String type;
    float weight;
    List waypoints;

    int index;
    int floor;
    MPNodeData[] endpoints;

    private MIEdge edge;

    RouteSegment() {
        waypoints = new ArrayList();
        endpoints = new MPNodeData[2];
        floor = 0;
    }

    /**
     * Returns the endpoint closest to p by haversine distance. Returns null when endpoints is null
     * or any endpoint lacks a coordinate. Each endpoint and p must be non-null.
     */
    MPNodeData findNearestNode(MPPoint p) {
        if (endpoints == null) {
            return null;
        }
        MPNodeData nearest = null;
        double minDist = Double.MAX_VALUE;

        for (MPNodeData node : endpoints) {
            if (null == node.coordinate) {
                return null;
            }
            double dist = GeoMath.haversineDistance(node.coordinate.getLatLng(), p.getLatLng());
            if (dist < minDist) {
                minDist = dist;
                nearest = node;
            }
        }
        return nearest;
    }

    /**
     * Waypoints are copied into a new list and endpoints into a new array, but the node objects
     * are shared. The copy's index is reset to -1. rs.endpoints must be non-null.
     */
    RouteSegment(RouteSegment rs) {
        index = -1;
        waypoints = new ArrayList();
        endpoints = new MPNodeData[2];
        weight = rs.weight;
        name = rs.name;
        type = rs.type;
        floor = rs.floor;
        edge = rs.edge;
        if (rs.waypoints != null)
            waypoints.addAll(rs.waypoints);
        endpoints = rs.endpoints.clone();
    }

    /**
     * Returns the start node of this segment as an {@link MPNodeData} object.
     *
     * @return {@link MPNodeData}
     */
    public MPNodeData getStartNode() {
        // Endpoints are stored as [start, end]. An array shorter than two yields null.
        if (endpoints != null && endpoints.length >= 2)
            return endpoints[0];
        return null;
    }

    /**
     * Returns the end node of this segment as an {@link MPNodeData} object.
     *
     * @return {@link MPNodeData}
     */
    public MPNodeData getEndNode() {
        if (endpoints != null && endpoints.length >= 2)
            return endpoints[1];
        return null;
    }
}
