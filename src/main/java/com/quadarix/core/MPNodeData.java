package com.quadarix.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A node of a loaded route graph: its id, where it is, its attributes, and the links out of it.
 * toNodesIds and viaEdgesIds are parallel: entry k of each describes the same link.
 */
class MPNodeData {
    int nodeId = -1;
    MPRouteCoordinate coordinate;
    String boundary;
    int boundaryId;
    List restrictions;
    int waitTime;
    boolean allowPathOptimization;
    HashMap labels;
    final List<Integer> toNodesIds = new ArrayList<>();
    final List<Integer> viaEdgesIds = new ArrayList<>();
    final List<RouteSegment> edgesList = new ArrayList<>();

    /**
     * True for a node on the graph's boundary ("none" or empty elsewhere): where routes enter and
     * leave the graph, named by the graph's node labels.
     */
    boolean hasLabels() {
        return boundary != null && !boundary.isEmpty() && !"none".equals(boundary);
    }
}
