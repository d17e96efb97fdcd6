/*
 * Computes shortest paths over indoor routing graphs and turns the result into routes. initialize
 * converts each graph's raw tables into shared node and segment objects, keyed by graph id in
 * static maps. The search constructor reads those maps and fills a PathNode array with the
 * cheapest cost, the parent node and the arriving edge for every node it reaches. buildPath and
 * getPathEdges then walk that array back from an end node. The no-argument half keeps per-query
 * settings and asks a NodeFinder for the node path. buildRoute turns that path and its edges into
 * legs and steps, and the listener receives the result.
 */
package com.quadarix.core;

import android.util.SparseArray;

import com.quadarix.core.errors.MIError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;

/**
 * Shortest-path search over one routing graph. The static initialize builds node and edge tables
 * once per graph id. Each instance runs one search from a start node, and buildPath and
 * getPathEdges then read that search's result. Ids at or above the base array lengths refer to
 * extra nodes and edges kept in sparse arrays under the same graph id. An instance made with no
 * arguments is the offline router that MPDirectionsService calls (at the end of the class).
 */
final class GraphRouter {

    /**
     * Search state indexed by node id. It stays null when the constructor returns early, and
     * buildPath then returns null.
     */
    private PathNode[] pathNodes = null;
    /**
     * The node the search started from. buildPath stops walking parents once it reaches this id.
     */
    private int startIndex = -1;
    private long expandCount;

    /**
     * Maps each graph id to an MPNodeData array indexed by node id. A slot stays null for any node
     * that no edge pair touches.
     */
    private static HashMap nodeDataByKey;
    private static final HashMap extraEdgesByKey = new HashMap();
    private static final HashMap extraNodesByKey = new HashMap();
    /**
     * Maps a graph id to its labelled nodes, in the order they were first met, each listed once.
     */
    private static HashMap transferNodesByKey;
    private static HashMap edgesByKey;
    /**
     * The GraphSet last given to initialize. finder compares it by reference to decide whether the
     * shared tables must be rebuilt.
     */
    private static GraphSet graphSource;
    private static boolean initialized = false;

    /**
     * Each accessor below reads the base graph data for ids under baseLength and the sparse extras
     * for larger ids. An id missing from the extras makes get return null, and the field read then
     * throws a NullPointerException.
     */
    private String getEdgeType(int id, RouteGraphData edges, int baseLength, SparseArray<RouteSegment> extras) {
        if (id >= baseLength)
            return extras.get(id).type;

        return edges.getHighway(id);
    }

    /**
     * An extra segment's floor field holds the value initialize copies from getWaitTime, so both
     * branches yield the edge's wait time.
     */
    private int getEdgeWeight(int id, RouteGraphData edges, int baseLength, SparseArray<RouteSegment> extras) {
        if (id >= baseLength)
            return extras.get(id).floor;

        return edges.getWaitTime(id);
    }

    /**
     * The weight field is filled from getDistance, so both branches give the edge length.
     */
    private double getEdgeLength(int id, RouteGraphData edges, int baseLength, SparseArray<RouteSegment> extras) {
        if (id >= baseLength)
            return extras.get(id).weight;

        return edges.getDistance(id);
    }

    private int getWaitTime(int id, RouteGraphData edges, int baseLength, SparseArray<MPNodeData> extras) {
        if (id >= baseLength)
            return extras.get(id).waitTime;

        return edges.getNodeWaitTime(id);
    }

    /**
     * Reads the barrier of a node id. Extra nodes give an empty string, which matches neither gate
     * case in the search.
     */
    private String getEdgeName(int id, RouteGraphData edges, int baseLength) {
        if (id >= baseLength)
            return "";

        return edges.getBarrier(id);
    }

    /**
     * Takes a node id and checks node access against types. Extra nodes are never blocked.
     */
    private boolean hasEdgeTag(int id, List<String> types, RouteGraphData edges, int baseLength) {
        if (id >= baseLength)
            return false;

        return edges.allowsNodeAccess(id, types);
    }

    /**
     * Takes an edge id and checks edge access against types. Extra edges are never blocked.
     */
    private boolean hasEdgeTagAt(int id, List<String> types, RouteGraphData edges, int baseLength) {
        if (id >= baseLength)
            return false;

        return edges.allowsEdgeAccess(id, types);
    }

    private MPNodeData getNodeData(MPNodeData[] baseNodes, SparseArray<MPNodeData> extras, int baseLength, int id) {
        if (id >= baseLength)
            return extras.get(id);

        return baseNodes[id];
    }

    private RouteSegment getEdge(RouteSegment[] baseEdges, SparseArray<RouteSegment> extras, int baseLength, int id) {
        if (id >= baseLength)
            return extras.get(id);

        return baseEdges[id];
    }

    static HashMap getNodeDataByKey() {
        return nodeDataByKey;
    }

    static List getTransferNodes(String graphId) {
        // Returns null for an unknown graph id, and throws if initialize has not yet created the
        // map.
        return (List)transferNodesByKey.get(graphId);
    }

    private static int compareByDistance(PathNode nodex, PathNode nodey) {
        // Orders by ascending cost, so the priority queue polls the cheapest open node first.
        return Double.compare(nodex.cost, nodey.cost);
    }

    /**
     * Replaces all three static maps on every call, so tables from an earlier graph set are
     * dropped.
     */
    public static void initialize(GraphSet gs) {
        graphSource = gs;

        RouteGraphData[] graphs = gs.getGraphs();
        int graphCount = 0;

        // A null graph array leaves empty maps, and initialized still becomes true.
        if (graphs != null)
            graphCount = graphs.length;

        nodeDataByKey = new HashMap<>(graphCount);
        edgesByKey = new HashMap<>(graphCount);
        transferNodesByKey = new HashMap<>();


        if (graphs != null) {
            List<RouteGraphData> graphList = Collections.synchronizedList(Arrays.asList(graphs));

            for (RouteGraphData graph : graphList) {
                int handledNodes[];
                int from, to;

                // Node ids of this size or larger are not given node objects.
                int nodeCount = graph.getNodeData().length;
                MPNodeData[] pathNodes = new MPNodeData[nodeCount];
                RouteSegment[] pathSegments = new RouteSegment[graph.getEdgeData().length];
                List<MPNodeData> transferEndPoints = new ArrayList<>();

                // Each edge is a polyline of node ids. Every consecutive pair becomes a link in
                // both directions, recorded with this edge's index.
                for (int i_edgeData = 0, n_edgeData = graph.getEdgeData().length; i_edgeData < n_edgeData; i_edgeData++) {
                    handledNodes = graph.getEdgeIds(i_edgeData);
                    MPNodeData a, b;
                    RouteSegment pathSegment = new RouteSegment();

                    pathSegments[i_edgeData] = pathSegment;
                    // One endpoint slot per node id. Slots of pairs skipped by the range check
                    // stay null.
                    pathSegment.endpoints = new MPNodeData[handledNodes.length];

                    pathSegment.index = i_edgeData;
                    pathSegment.name = graph.getContext(i_edgeData);
                    pathSegment.waypoints = graph.getEdgeAccess(i_edgeData);
                    pathSegment.weight = graph.getDistance(i_edgeData);
                    pathSegment.type = graph.getHighway(i_edgeData);
                    // floor receives the edge's wait time. getEdgeWeight and buildRoute read it
                    // under that name.
                    pathSegment.floor = graph.getWaitTime(i_edgeData);

                    // For ids [3,7,9] the pairs are (3,7) and (7,9). Node 3 links to 7, node 7
                    // links to 3 and 9, and node 9 links to 7.
                    for (int i = 0, n = handledNodes.length - 1; i < n; i++) {
                        from = handledNodes[i];
                        to = handledNodes[i + 1];

                        // Only from is range-checked. A pair whose from id lies past the node
                        // table is skipped whole.
                        if (from <=  (nodeCount - 1)) {
                            a = pathNodes[from];
                            if (a == null) {
                                a = new MPNodeData();
                                pathNodes[from] = a;
                            }
                            // The attributes are rewritten each time the node appears in a pair.
                            // toNodesIds and viaEdgesIds stay parallel, so index k gives both the
                            // neighbour and the edge leading to it.
                            a.nodeId = from;
                            a.boundary = graph.getBoundary(from);
                            a.boundaryId = graph.getBoundaryId(from);
                            a.restrictions = graph.getNodeAccess(from);
                            a.waitTime = graph.getNodeWaitTime(from);
                            a.coordinate = graph.getNodeCoordinate(from);
                            a.allowPathOptimization = graph.isNodeMutable(from);

                            a.toNodesIds.add(to);
                            a.viaEdgesIds.add(i_edgeData);

                            if (a.hasLabels()) {
                                a.labels = graph.getNodeLabels(from);
                                // The contains check keeps each labelled node once in the graph's
                                // transfer list.
                                if (!transferEndPoints.contains(a))
                                    transferEndPoints.add(a);
                            }

                            pathSegment.endpoints[i] = a;

                            b = pathNodes[to];
                            if (b == null) {
                                b = new MPNodeData();
                                pathNodes[to] = b;
                            }
                            b.nodeId = to;
                            b.boundary = graph.getBoundary(to);
                            b.boundaryId = graph.getBoundaryId(to);
                            b.restrictions = graph.getNodeAccess(to);
                            b.waitTime = graph.getNodeWaitTime(to);
                            b.coordinate = graph.getNodeCoordinate(to);
                            b.allowPathOptimization = graph.isNodeMutable(to);

                            b.toNodesIds.add(from);
                            b.viaEdgesIds.add(i_edgeData);

                            if (b.hasLabels()) {
                                b.labels = graph.getNodeLabels(to);
                                if (!transferEndPoints.contains(b))
                                    transferEndPoints.add(b);
                            }

                            pathSegments[i_edgeData].endpoints[i + 1] = b;

                            // A node gets the segment once per pair it belongs to. In [3,7,9],
                            // node 7 therefore lists this segment twice.
                            a.edgesList.add(pathSegments[i_edgeData]);
                            b.edgesList.add(pathSegments[i_edgeData]);
                        }
                    }
                }

                // A later graph with the same id replaces the earlier graph's entries.
                transferNodesByKey.put(graph.getGraphId(), transferEndPoints);
                nodeDataByKey.put(graph.getGraphId(), pathNodes);
                edgesByKey.put(graph.getGraphId(), pathSegments);
            }
        }
        initialized = true;
    }

    /**
     * The constructor runs the whole search from start. If initialize has not run, or the graph id
     * is unknown, it returns before setting pathNodes.
     */
    GraphRouter(int start, String key, List<String> availableModes, List<String> avoidedModes, List<String> closedModes) {

        GraphSet source = graphSource;

        if(!initialized || !nodeDataByKey.containsKey(key) || source == null) {
            return;
        }

        RouteSegment[] segments = (RouteSegment[]) edgesByKey.get(key);
        MPNodeData[] pathNodes = (MPNodeData[])nodeDataByKey.get(key);
        SparseArray<RouteSegment> pathSegments = (SparseArray<RouteSegment>)extraEdgesByKey.get(key);
        SparseArray<MPNodeData> extraNodes = (SparseArray<MPNodeData>) extraNodesByKey.get(key);

        final int baseNodesLength = pathNodes.length;
        final int baseEdgesLength = segments.length;
        // Extra node ids are looked up as the base length plus 0 up to size minus 1. For example,
        // 100 base nodes and 2 extras give ids 100 and 101.
        final int nodeCount = pathNodes.length + ((extraNodes == null) ? 0 : extraNodes.size());


        PathNode nodes[] = new PathNode[nodeCount];

        RouteGraphData edges = source.findGraph(key);

        boolean elevatorAllowed = false;

        PriorityQueue<PathNode> queue = new PriorityQueue<>(128, GraphRouter::compareByDistance);

        expandCount = 0;

        this.pathNodes = nodes;
        startIndex = start;

        for (int i = 0; i < nodeCount; i++) {
            PathNode pathNode = new PathNode();
            nodes[i] = pathNode;
            pathNode.index = i;
            pathNode.nodeData = getNodeData(pathNodes, extraNodes, baseNodesLength, i);
        }

        // With any stair-like mode available, steps, ladder and escalator edges carry the 300
        // penalty below. Without one, wheelchair lift and ramp edges carry it instead.
        if (availableModes.contains("steps") || availableModes.contains("ladder") || availableModes.contains("escalator")) {
            elevatorAllowed = true;
        }

        // start must be below nodeCount, or indexing throws.
        PathNode startNode = nodes[start];
        startNode.cost = 0;
        startNode.parentIndex = start;
        queue.add(startNode);

        // Bounded by nodeCount polls. Each poll marks a node visited, and a visited node is never
        // relaxed again, so its cost is final once polled.
        for (int i = 0; i < nodeCount && queue.size() != 0; i++) {
            PathNode s = queue.poll();

            int sindex = s != null ? s.index : -1;
            if (sindex < 0) {
                return;
            }

            final PathNode currentNode = nodes[sindex];
            // A polled node that still has the maximum cost ends the search.
            if (currentNode.cost == Double.MAX_VALUE) {
                return;
            }

            currentNode.visited = true;

            MPNodeData currentIdData = getNodeData(pathNodes, extraNodes, baseNodesLength, sindex);
            if (currentIdData != null) {
                int outgoingNodes = currentIdData.toNodesIds.size();
                int toId;

                for (int to = 0; to < outgoingNodes; to++) {
                    toId = currentIdData.toNodesIds.get(to);
                    int edgeId = currentIdData.viaEdgesIds.get(to);
                    PathNode n_N = nodes[toId];

                    if (hasEdgeTag(n_N.index, closedModes, edges, baseNodesLength)) {
                        n_N.visited = true;
                    }

                    if (hasEdgeTagAt(edgeId, closedModes, edges, baseEdgesLength)) {
                        continue;
                    }

                    double distanceEdg = getEdgeLength(edgeId, edges, baseEdgesLength, pathSegments);
                    String edgeType = getEdgeType(edgeId, edges, baseEdgesLength, pathSegments);

                    // Converts length into time by dividing by the way type's speed. For example,
                    // 12 m with a speed of 1.5 gives 8.
                    distanceEdg = (distanceEdg / (MPHighway.toSpeed(getEdgeType(edgeId, edges, baseEdgesLength, pathSegments)) * 1.0D)) ;

                    int edgeWeight = (getWaitTime(toId, edges, baseNodesLength, extraNodes) + getEdgeWeight(edgeId, edges, baseEdgesLength, pathSegments));

                    // The barrier of the target node: a gate adds 2 and a gateElevator adds 20.
                    String barrierType = getEdgeName(toId, edges, baseNodesLength);

                    boolean setPenalty = true;
                    // Matching is exact and case-sensitive against each avoided way type.
                    for (String mode : avoidedModes) {
                        if (edgeType.equals(mode)) {
                            setPenalty = false;
                            break;
                        }
                    }

                    // Edges of an avoided type are not relaxed at all
                    if (!setPenalty) {
                        continue;
                    }

                    if (barrierType.equals("gate")) {
                        distanceEdg += 2;
                    } else if (barrierType.equals("gateElevator")) {
                        distanceEdg += 20;
                    }

                    if (elevatorAllowed == true && (edgeType.equals("steps") || edgeType.equals("ladder") || edgeType.equals("escalator"))) {
                        distanceEdg += 300;
                    }

                    if (elevatorAllowed == false && (edgeType.equals("wheelchairlift") || edgeType.equals("wheelchairramp"))) {
                        distanceEdg += 300;
                    }

                    // Example: a cost of 10, plus a gate (2), plus stairs with elevatorAllowed
                    // (300), plus waits of 5, gives 317.
                    if(edgeWeight > 0) {
                        distanceEdg += (double) edgeWeight;
                    }

                    PathNode n_M;

                    n_M = n_N;
                    if (n_M.visited)
                        continue;

                    double parentEdgeCost = n_M.cost;
                    double newParentEdgeCost = currentNode.cost + distanceEdg;

                    // The comparison is strict, so on a tie the first parent found stays.
                    // neighborData is what buildPath follows, edge is what getPathEdges returns,
                    // and heapIndex keeps the edge id.
                    if (parentEdgeCost > newParentEdgeCost) {
                        n_M.cost = newParentEdgeCost;
                        n_M.parentIndex = sindex;
                        n_M.neighborData = getNodeData(pathNodes, extraNodes, baseNodesLength, sindex);
                        n_M.heapIndex = edgeId;
                        n_M.edge = getEdge(segments, pathSegments, baseEdgesLength, edgeId);


                        // remove is a linear scan; a node already in the queue is taken out and
                        // added again so the queue orders it by its new cost.
                        queue.remove(n_M);
                        queue.add(n_M);
                    }
                }
            }
        }
    }

    /**
     * Returns the edge recorded for each path node after the first, in path order, so the list is
     * one shorter than path. The node ids must index this search's array, and an empty path gives
     * an empty list.
     */
    List getPathEdges(List path) {
        List retval = null;
        if (path.size() != 0) {
            retval = new ArrayList<RouteSegment>(path.size() - 1);
            int cNode = path.size() - 1;
            MPNodeData node;
            PathNode[] graphNodes = this.pathNodes;

            while (cNode != 0) {
                node = (MPNodeData)path.get(cNode);
                retval.add(0, graphNodes[node.nodeId].edge);
                cNode--;
            }
        } else {
            retval = new ArrayList<RouteSegment>(0);
        }
        return retval;
    }

    /**
     * Walks neighborData back from end to the start. An end with no node data, or one the search
     * never reached, meets a null link and returns null.
     */
    List buildPath(int end) {
        List result = new ArrayList();
        PathNode[] nodes = this.pathNodes;
        if(nodes == null) {
            return null;
        }
        PathNode node = nodes[end];
        MPNodeData coords = node.nodeData;
        result.add(0, coords);

        // Example: start 0 and parents 5←3←0. The list begins as [5], node 3 is added to make
        // [3,5], node 0 breaks the loop, and the start is prepended to give [0,3,5].
        while (coords != null) {
            if (coords.nodeId == this.startIndex || coords.nodeId < 0)
                break;

            node = nodes[coords.nodeId];

            // The last element is always the end node, so this check only keeps the end from being
            // added a second time.
            if(result.size() == 0 || ((MPNodeData)result.get(result.size() - 1)).nodeId != coords.nodeId && coords.nodeId >= 0) {
                result.add(0, coords);
            }

            coords = node.neighborData;
        }

        if(coords != null) {
            node = nodes[startIndex];
            result.add(0, node.nodeData);
            return result;
        } else  {
            return null;
        }
    }

    /* --- The offline router as MPDirectionsService calls it: one instance a query, over the
       graph set and route list the data half loads. --- */

    private GraphSet graphSet;
    /**
     * The route list passed to finder.setGraph on each query.
     */
    private RouteList transitData;
    /**
     * Lowercased in route and passed as the single available mode.
     */
    private String travelMode = MPTravelMode.WALKING;
    private final List<String> avoid = new ArrayList<>();
    private final List<String> exclude = new ArrayList<>();
    private OnRouteResultListener routeResultListener;

    GraphRouter() {
    }

    void setGraphSet(GraphSet graphSet) {
        this.graphSet = graphSet;
    }

    void setTransitData(RouteList transitData) {
        this.transitData = transitData;
    }

    void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    void addAvoid(String wayType) {
        avoid.add(wayType);
    }

    void addExclude(String wayType) {
        exclude.add(wayType);
    }

    void setRouteResultListener(OnRouteResultListener listener) {
        routeResultListener = listener;
    }

    /**
     * The shared tables are built again only when the graph set changed.
     */
    private NodeFinder finder() {
        NodeFinder finder = new NodeFinder();
        synchronized (GraphRouter.class) {
            // The comparison is by reference, so an equal but distinct GraphSet counts as changed.
            // The class lock stops two queries from setting up the tables at the same time.
            if (!initialized || graphSource != graphSet) {
                finder.setVenueIndex(graphSet);
            } else {
                // The unchanged set is assigned directly, bypassing setVenueIndex.
                finder.venueIndex = graphSet;
            }
        }
        finder.setGraph(transitData);
        return finder;
    }

    /**
     * The graph's entry points: its boundary nodes. Null without a graph set or for an unknown
     * graph.
     */
    List<EntryPoint> findRoutes(String graphId, String travelMode) {
        if (graphSet == null) {
            return null;
        }
        List nodes = finder().loadNodes(graphId);
        if (nodes == null) {
            return null;
        }
        // The language is chosen once for all entries, falling back when no LanguageManager
        // instance exists.
        String language = LanguageManager.isInstanceCreated() ? LanguageManager.getInstance().getCurrentLanguage() : LanguageManager.getFallbackLanguage();
        List<EntryPoint> entries = new ArrayList<>();
        for (Object node : nodes) {
            entries.add(new EntryPoint((MPNodeData) node, language));
        }
        return entries;
    }

    /**
     * Routes from origin to destination in one graph: each point joins the graph at the nearest
     * node of its nearest edge on its floor, and the search skips avoided and excluded way types
     * and the nodes and edges that the applied user roles may not use. The listener hears of one
     * route (split into legs where it changes floor), or of error 3006 when no path joins the points.
     */
    void route(MPPoint origin, MPPoint destination, String graphId) {
        NodeFinder finder = finder();
        // Works on a copy, so the search's avoided list does not alter the instance's avoid list.
        List<String> avoidedTypes = new ArrayList<>(avoid);
        avoidedTypes.addAll(exclude);
        // Holds the keys of the applied user roles, or stays empty when none are applied.
        List<String> roles = new ArrayList<>();
        List<MPUserRole> appliedRoles = QuadaRix.getAppliedUserRoles();
        if (appliedRoles != null) {
            for (MPUserRole role : appliedRoles) {
                roles.add(role.getKey());
            }
        }

        RouteSegment fromEdge = finder.findNearestEdge(origin, graphId, exclude);
        RouteSegment toEdge = finder.findNearestEdge(destination, graphId, exclude);
        List path = null;
        if (fromEdge != null && toEdge != null) {
            // The search runs between the nodes nearest each point on their nearest edges.
            MPNodeData start = fromEdge.findNearestNode(origin);
            MPNodeData end = toEdge.findNearestNode(destination);
            path = finder.getNodes(start.nodeId, end.nodeId, graphId,
                    Collections.singletonList(travelMode.toLowerCase(Locale.ROOT)), avoidedTypes, roles);
        }
        MPRoute route = null;
        if (path != null) {
            // A single-node path has no edges, and buildRoute then makes one footway step.
            List edges = path.size() > 1 ? finder.findNodes(path) : new ArrayList();
            route = buildRoute(origin, destination, path, edges);
        }
        // Without a listener the result is dropped.
        if (routeResultListener != null) {
            routeResultListener.onRouteResult(route, route == null ? new MIError(3006) : null);
        }
    }

    /**
     * One step for each run of edges of the same way type and context; metres along the nodes,
     * seconds at 1 m/s times the way type's speed, plus the nodes' and edges' wait times. A step
     * to another floor ends its leg, and the next leg starts on the floor it leads to.
     */
    private static MPRoute buildRoute(MPPoint origin, MPPoint destination, List path, List edges) {
        // The first step also covers the distance from origin to the first node, with duration
        // equal to that distance, as at 1 m/s.
        MPRouteCoordinate from = new MPRouteCoordinate(origin.getLat(), origin.getLng(), origin.getFloorIndex());
        MPRouteCoordinate to = new MPRouteCoordinate(destination.getLat(), destination.getLng(), destination.getFloorIndex());
        List<MPRouteStep> steps = new ArrayList<>();
        List<MPRouteCoordinate> geometry = new ArrayList<>();
        geometry.add(from);
        geometry.add(((MPNodeData) path.get(0)).coordinate);
        double distance = GeoMath.distanceMeters(from.getLatLng(), geometry.get(1).getLatLng());
        double duration = distance;
        float legDistance = 0;
        float legDuration = 0;
        List<MPRouteLeg> legs = new ArrayList<>();
        MPRouteCoordinate legStart = from;
        // edges.get(i) is the edge arriving at path node i+1, so path must hold more entries than
        // edges.
        for (int i = 0; i < edges.size(); i++) {
            RouteSegment edge = (RouteSegment) edges.get(i);
            MPNodeData node = (MPNodeData) path.get(i + 1);
            // A null edge counts as a footway with no context and no edge wait.
            String type = edge == null ? MPHighway.FOOTWAY : edge.type;
            String context = edge == null ? null : edge.name;
            double metres = GeoMath.distanceMeters(geometry.get(geometry.size() - 1).getLatLng(), node.coordinate.getLatLng());
            geometry.add(node.coordinate);
            distance += metres;
            // Example: 30 m with a speed of 1.5, a node wait of 4 and an edge wait of 10 gives 20
            // + 4 + 10 = 34 seconds.
            duration += metres / MPHighway.toSpeed(type) + node.waitTime + (edge == null ? 0 : edge.floor);
            RouteSegment next = i + 1 < edges.size() ? (RouteSegment) edges.get(i + 1) : null;
            boolean last = i + 1 == edges.size();
            // A step closes at the last edge, at a null edge, or where the next edge changes type
            // or context. String.valueOf makes two null contexts compare as equal.
            if (last || next == null || edge == null || !next.type.equals(type) || !String.valueOf(next.name).equals(String.valueOf(context))) {
                // The last step gains the stretch from the final node to the destination, with its
                // duration equal to its length.
                if (last) {
                    double end = GeoMath.distanceMeters(node.coordinate.getLatLng(), to.getLatLng());
                    geometry.add(to);
                    distance += end;
                    duration += end;
                }
                steps.add(new MPRouteStep(geometry, distance, duration, type, context));
                legDistance += distance;
                legDuration += duration;
                // A leg ends when the step's first coordinate and its last node are on different
                // floors, except at the final step.
                if (!last && geometry.get(0).getFloorIndex() != node.coordinate.getFloorIndex()) {
                    legs.add(new MPRouteLeg(legDistance, legDuration, legStart, node.coordinate, steps));
                    legStart = node.coordinate;
                    steps = new ArrayList<>();
                    legDistance = 0;
                    legDuration = 0;
                }
                // The next step starts at the node just reached, so consecutive steps join end to
                // end.
                geometry = new ArrayList<>();
                geometry.add(node.coordinate);
                distance = 0;
                duration = 0;
            }
        }
        if (edges.isEmpty()) {
            // With no edges, geometry holds [origin, first node], and the one step runs on to the
            // destination.
            double end = GeoMath.distanceMeters(geometry.get(1).getLatLng(), to.getLatLng());
            geometry.add(to);
            steps.add(new MPRouteStep(geometry, distance + end, duration + end, MPHighway.FOOTWAY, null));
            legDistance += distance + end;
            legDuration += duration + end;
        }
        // The final leg always ends at the destination, whether or not earlier legs were split
        // off.
        legs.add(new MPRouteLeg(legDistance, legDuration, legStart, to, steps));
        return new MPRoute(legs, null, null);
    }
}
