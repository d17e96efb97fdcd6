/*
 * Mutable state for one node in a heap-based graph search; -1 indices and a Double.MAX_VALUE cost
 * mean not yet set.
 */
package com.quadarix.core;

class PathNode {
    MPNodeData nodeData;
    MPNodeData neighborData;
    RouteSegment edge;
    int index = -1;
    int parentIndex = -1;
    int heapIndex = -1;
    double cost = Double.MAX_VALUE;
    boolean visited = false;
}
