package com.quadarix.core;

import java.util.Map;

/**
 * A point where routes enter or leave a graph: its position, its label and whether it lies
 * inside a building.
 */
class EntryPoint {
    final MPPoint point;
    final String label;
    private final boolean indoor;

    EntryPoint(MPNodeData node, String language) {
        MPRouteCoordinate c = node.coordinate;
        point = new MPPoint(c.getLat(), c.getLng(), c.getFloorIndex());
        Map labels = node.labels;
        Object name = labels == null ? null : labels.containsKey(language) ? labels.get(language)
                : labels.isEmpty() ? null : labels.values().iterator().next();
        label = name == null ? null : name.toString();
        boolean inside = false;
        for (RouteSegment edge : node.edgesList) {
            inside |= "InsideBuilding".equalsIgnoreCase(edge.name);
        }
        indoor = inside;
    }

    boolean isIndoor() {
        return indoor;
    }
}
