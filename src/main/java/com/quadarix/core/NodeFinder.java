package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * This class finds nodes, and projects coordinates on nodes/edges
 */
final class NodeFinder {

    GraphSet venueIndex;
    GraphRouter nodeIndex;
    /**
     * The reference latitude is updated per query in findNearestNodes before distances are
     * computed.
     */
    MPFastSphericalUtils sphericalUtils = new MPFastSphericalUtils(0);
    RouteList graph;
    int cachedFloor;
    String cachedVenueId;

    public void setVenueIndex(GraphSet venueIndex) {
        this.venueIndex = venueIndex;
        // Also initializes GraphRouter's shared state from the venue index.
        GraphRouter.initialize(venueIndex);
    }

    public void setGraph(RouteList graph) {
        this.graph = graph;
    }


    /**
     * Builds the path from the given source node, creating a new GraphRouter when needed
     *
     * @param floorIndex   Floor index compared against the cached floor
     * @param sourceNodeId Node id of the start of the path
     * @param venueId
     * @param transferNodes
     * @param nearestNodes
     * @param projectionPoints
     * @return The list of nodes of the path
     */
    public List getNodes(int floorIndex, int sourceNodeId, String venueId,
                         List transferNodes, List nearestNodes, List projectionPoints) {
        // venueId must be non-null. The router is reused only while floor and venue match
        // cachedFloor and cachedVenueId.
        if (nodeIndex == null || cachedFloor != floorIndex || !venueId.equals(cachedVenueId)) {
            nodeIndex = new GraphRouter(floorIndex, venueId, transferNodes, nearestNodes, projectionPoints);
        }

        List nodeList = nodeIndex.buildPath(sourceNodeId);
        return nodeList;
    }

    /**
     * Locate the nodes nearest to a point on its floor in a venue
     *
     * @param p     point to find the nearest nodes to
     * @param count amount of nodes to return
     */
    public List findNearestNodes(MPPoint p, String venueId, int count, List exclusions) {
        int floor = p.getFloorIndex();
        List nearestList = null;

        // Null when the venue has no graph or no node data; otherwise up to count nodes on p's
        // floor, nearest first.
        Object graph = this.venueIndex.findGraph(venueId);
        if (graph == null) {
            return nearestList;
        }

        //Nodes to return
        nearestList = new ArrayList();

        //Distances to destination for each node
        List distances = new ArrayList();

        MPLatLng l = p.getLatLng();
        double lat = l.getLat();
        double lng = l.getLng();

        //Update latitude ref. for speed
        sphericalUtils.updateReferenceLatitude(lat);

        MPNodeData nodeDatas[] = (MPNodeData[]) GraphRouter.getNodeDataByKey().get(venueId);

        if (nodeDatas == null) {
            return null;
        }

        for (MPNodeData mpNodeData : nodeDatas) {

            if (mpNodeData == null) {
                continue;
            }

            MPRouteCoordinate coordinate = mpNodeData.coordinate;

            if (coordinate.getFloorIndex() != floor) {
                continue;
            }

            // Nodes are always taken while fewer than count are held; after that only if nearer
            // than a held one.
            boolean doAdd = distances.size() < count;

            // Squared distance keeps the ordering without a square root.
            double distance = sphericalUtils.sqrDistance(lat, lng, coordinate.latitude, coordinate.longitude);

            int insertPosition = 0;

            for (Object node : distances) {
                double nodeDistance = (double) node;

                if (distance < nodeDistance || nearestList.isEmpty()) {
                    doAdd = true;
                    break;
                }
                insertPosition++;
            }

            if (doAdd) {
                // E.g. count 2, held [1, 4], new 3: inserted at 1 giving [1, 3, 4], then trimmed
                // to [1, 3]. A new 5 is not added.
                distances.add(insertPosition, distance);
                nearestList.add(insertPosition, mpNodeData);
                if (nearestList.size() > count) {
                    distances.remove(distances.size() - 1);
                    nearestList.remove(nearestList.size() - 1);
                }
            }
        }

        return nearestList;
    }

    public List findNodes(List ids) {

        // Null until getNodes has built a router, or for an empty id list.
        if (nodeIndex == null || ids.isEmpty()) {
            return null;
        }
        return nodeIndex.getPathEdges(ids);

    }

    public RouteSegment findNearestEdge(MPPoint p, String venueId, List exclusions) {
        // Only edges of the ten nearest nodes are checked; null when no nodes are found or none of
        // them have edges.
        List nearestNodes = findNearestNodes(p, venueId, 10, exclusions);

        if (nearestNodes == null) {
            return null;
        }

        double minDist = Double.MAX_VALUE;
        RouteSegment closestEdge = null;

        for (Object node : nearestNodes) {
            List edges = ((MPNodeData) node).edgesList;
            for (RouteSegment e : (List<RouteSegment>) edges) {
                RouteSegment edge = e;
                MPLatLng start = edge.getStartNode().coordinate.getLatLng();
                MPLatLng end = edge.getEndNode().coordinate.getLatLng();

                double dist = DistanceUtil.distanceToSegment(p.getLatLng(), start, end);
                if (minDist > dist) {
                    minDist = dist;
                    closestEdge = edge;
                }
            }
        }

        return closestEdge;
    }

    public MPLatLng projectOntoEdge(MPPoint p, RouteSegment nearestEdge) {

        MPLatLng start = nearestEdge.getStartNode().coordinate.getLatLng();
        MPLatLng end = nearestEdge.getEndNode().coordinate.getLatLng();

        return ClosestPointUtil.closestPointOnSegment(p.getLatLng(), start, end);
    }

    public List loadNodes(String venueId) {

        return GraphRouter.getTransferNodes(venueId);
    }
}
