/*
 * Holds a routing graph deserialized by Gson and answers lookups for each node and edge over its
 * packed integer arrays. Each row of nodeData starts with three entries that form a coordinate,
 * and named node properties follow from offset 3. Each edge in edgeData is a pair: an id array and
 * a property row. The column of each named property is found lazily by scanning the PropertyTable
 * names, and string-valued properties are stored as indexes into that table's value lists. Access
 * restriction arrays become index-keyed maps on demand, and the immutable-node range string is
 * parsed at most once into a BitSet.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Internal DTO class to represent the routing graph data, as exposed by the QuadaRix API.
 */
@SuppressWarnings("unused")
final class RouteGraphData
{
    static final String TAG = "a0";

    @SerializedName("graphId")
    private String graphId;

    /**
     * Parsed from immutableNodeIds on first need; it stays null when that string is null or
     * malformed.
     */
    private BitSet immutableNodeSet;

    @SerializedName("flagMapping")
    private String[] flagMapping;

    @SerializedName("nodeMapping")
    private PropertyTable nodeMapping;

    @SerializedName("edgeMapping")
    private PropertyTable edgeMapping;

    @SerializedName("nodeData")
    private int[][] nodeData;

    @SerializedName("edgeData")
    private int[][][] edgeData;

    @SerializedName("nodeAccess")
    RestrictionEntry[] nodeAccess;

    /**
     * Index-keyed view of nodeAccess, filled by getNodeAccess; its values are cast to List when
     * read.
     */
    Map nodeAccessMap;

    @SerializedName("edgeAccess")
    RestrictionEntry[] edgeAccess;

    Map edgeAccessMap;

    @SerializedName("immutableNodes")
    private String immutableNodeIds;

    @SerializedName("nodeLabels")
    private LabelIndexData[] nodeLabels;

    @SerializedName("graphArea")
    private MPPolygonGeometry graphArea;
    /**
     * For the fields initialized to -1, that value marks a column not yet located, and the
     * matching getter runs indexEdgeFields or indexNodeFields while it stays negative.
     */
    private int flagsIndex = -1;
    private int edgeWaitTimeIndex;
    private int nodeWaitTimeIndex;
    private int distanceIndex = -1;
    private int contextIndex = -1;
    private int highwayIndex = -1;
    private int floornameIndex = -1;
    private int boundaryIndex = -1;
    private int barrierIndex = -1;
    /**
     * Set after the first parse attempt, so a malformed string is not parsed again.
     */
    private boolean immutableParsed;


    /**
     * Parses a comma separated list of indices and ranges (e.g. "1-3,7") into a bit set.
     * Returns null if the string is malformed.
     */
    static BitSet parseRangeSet(String rangeString)
    {
        // Stays -1 on any failure and otherwise counts accepted ranges; the final check uses it to
        // tell an empty input from one that produced nothing.
        int rangeCount = -1;
        BitSet immutable = new BitSet();

        try
        {
            StringTokenizer ranges = new StringTokenizer(rangeString, ",");
            rangeCount = 0;

            while (ranges.hasMoreTokens() && rangeCount >= 0)
            {
                String range = ranges.nextToken();
                // split drops trailing empty strings, so "5-" yields one part and only the
                // endsWith check below rejects it; a leading minus gives an empty first part,
                // which parseInt rejects by throwing.
                String[] rangeBounds = range.split("-");
                int low, high;

                switch (rangeBounds.length)
                {
                    case 1:
                        low = Integer.parseInt(rangeBounds[0]);
                        high = low;
                        break;
                    case 2:
                        low = Integer.parseInt(rangeBounds[0]);
                        high = Integer.parseInt(rangeBounds[1]);
                        break;
                    // Three or more parts, as in "1-3-5", force bounds that fail validation.
                    default:
                        low = high = -1;
                        break;
                }

                // Validate bounds
                if (low < 0 || low > high || range.endsWith("-"))
                {
                    rangeCount = -1;
                    break;
                }

                rangeCount++;

                // Sets every index from low to high inclusive, so "1-3" sets 1, 2 and 3.
                while (low <= high)
                {
                    immutable.set(low++);
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception, such as non-numeric text, makes the whole string invalid.
            rangeCount = -1;
            MPDebugLog.LogE(TAG, "Really, REALLY disappointed in your rangeString: " + rangeString);
        }

        // An empty string gives an empty set; a non-empty string gives a set only if at least one
        // range was accepted, so ",," yields no tokens and returns null.
        return rangeCount == 0 && rangeString.isEmpty() || rangeCount > 0 && !rangeString.isEmpty() ? immutable
                : null;
    }

    /**
     * The index getters scan the mapping only while their cached index is negative. A name absent
     * from the mapping leaves it negative, so the scan repeats on every call.
     */
    private int getContextIndex()
    {
        if (this.contextIndex < 0)
        {
            this.indexEdgeFields();
        }
        return this.contextIndex;
    }

    private int getHighwayIndex()
    {
        if (this.highwayIndex < 0)
        {
            this.indexEdgeFields();
        }
        return this.highwayIndex;
    }

    private String[] getHighwayValues()
    {
        return this.edgeMapping.getPropertyValues(this.getHighwayIndex());
    }

    /**
     * The edge's property row holds an index into the context value list, and that index is turned
     * into the string here.
     */
    String getContext(int edgeIndex)
    {
        return this.getContextValues()[this.edgeData[edgeIndex][1][this.getContextIndex()]];
    }

    /**
     * The stored integer is in thousandths, so a stored 2500 becomes 2.5.
     */
    float getDistance(int edgeIndex)
    {
        return this.edgeData[edgeIndex][1][this.getDistanceIndex()] * 0.001f;
    }

    String getHighway(int edgeIndex)
    {
        return this.getHighwayValues()[this.edgeData[edgeIndex][1][this.getHighwayIndex()]];
    }

    /**
     * Slot 0 of each edge holds its id array and slot 1 its property row.
     */
    int[] getEdgeIds(int edgeIndex)
    {
        return this.getEdgeData()[edgeIndex][0];
    }

    int getWaitTime(int edgeIndex)
    {
        return this.edgeData[edgeIndex][1][this.getEdgeWaitTimeIndex()];
    }

    /**
     * Returns "" when the barrier value list is empty; otherwise the node's stored value is an
     * index into that list.
     */
    String getBarrier(int nodeIndex)
    {
        String returnValue = "";

        String[] barriers = this.getBarrierValues();
        if (barriers.length > 0)
        {
            int baseIndex = this.getBarrierIndex();
            // Node properties follow the three coordinate entries
            returnValue = barriers[this.nodeData[nodeIndex][baseIndex + 3]];
        }

        return returnValue;
    }

    int [][][] getEdgeData()
    {
        return this.edgeData;
    }

    String getBoundary(int nodeIndex)
    {
        String returnValue = "";

        String[] boundaries = this.getBoundaryValues();
        if (boundaries.length > 0)
        {
            int baseIndex = this.getBoundaryIndex();
            returnValue = boundaries[this.nodeData[nodeIndex][baseIndex + 3]];
        }

        return returnValue;
    }

    final String getGraphId()
    {
        return this.graphId;
    }

    int[][] getNodeData()
    {
        return this.nodeData;
    }

    private int getBarrierIndex()
    {
        if (this.barrierIndex < 0)
        {
            this.indexNodeFields();
        }
        return this.barrierIndex;
    }

    private String[] getBarrierValues()
    {
        return this.nodeMapping.getPropertyValues(this.getBarrierIndex());
    }

    private int getDistanceIndex()
    {
        if (this.distanceIndex < 0)
        {
            this.indexEdgeFields();
        }
        return this.distanceIndex;
    }

    private String[] getContextValues()
    {
        return this.edgeMapping.getPropertyValues(this.getContextIndex());
    }

    private int getBoundaryIndex()
    {
        if (this.boundaryIndex < 0)
        {
            this.indexNodeFields();
        }
        return this.boundaryIndex;
    }

    private String[] getBoundaryValues()
    {
        return this.nodeMapping.getPropertyValues(this.getBoundaryIndex());
    }

    /**
     * Unlike getBoundary, this returns the raw stored index rather than the value string.
     */
    int getBoundaryId(int nodeIndex)
    {
        return this.nodeData[nodeIndex][this.getBoundaryIndex() + 3];
    }

    private int getEdgeWaitTimeIndex()
    {
        if (this.edgeWaitTimeIndex < 0)
        {
            this.indexEdgeFields();
        }
        return this.edgeWaitTimeIndex;
    }

    MPRouteCoordinate getNodeCoordinate(int nodeIndex)
    {
        int[] node = this.nodeData[nodeIndex];
        // The first two entries are fixed-point with seven decimals, so 556761234 becomes
        // 55.6761234; the third is passed unscaled.
        return new MPRouteCoordinate(node[0] * 1e-7, node[1] * 1e-7, node[2]);
    }

    /**
     * Returns null when there are no node restrictions or none for this node; the map is built on
     * the first call and kept in nodeAccessMap.
     */
    List getNodeAccess(int nodeIndex)
    {
        if (this.nodeAccess == null)
        {
            return null;
        }

        if (this.nodeAccessMap == null)
        {
            this.nodeAccessMap = this.buildAccessMap(this.nodeAccess);
        }

        // buildAccessMap returns null for an empty array, so this guards the lookup.
        if (this.nodeAccessMap == null)
        {
            return null;
        }

        return (List) this.nodeAccessMap.get(nodeIndex);
    }

    int getNodeWaitTime(int nodeIndex)
    {
        return this.nodeData[nodeIndex][this.getNodeWaitTimeIndex() + 3];
    }

    List getEdgeAccess(int edgeIndex)
    {
        if (this.edgeAccess == null)
        {
            return null;
        }

        if (this.edgeAccessMap == null)
        {
            this.edgeAccessMap = this.buildAccessMap(this.edgeAccess);
        }

        if (this.edgeAccessMap == null)
        {
            return null;
        }

        return (List) this.edgeAccessMap.get(edgeIndex);
    }

    /**
     * Linear scan in which the first label entry with a matching index wins; null if none matches.
     */
    HashMap getNodeLabels(int nodeIndex)
    {
        if (this.nodeLabels == null)
        {
            return null;
        }

        for (LabelIndexData label : this.nodeLabels)
            if (label.index == nodeIndex)
            {
                return label.labels;
            }

        return null;
    }


    private int getNodeWaitTimeIndex()
    {
        if (this.nodeWaitTimeIndex < 0)
        {
            this.indexNodeFields();
        }
        return this.nodeWaitTimeIndex;
    }

    /**
     * Uses the cached map if getNodeAccess has built it; otherwise allowsAccess builds one for
     * this call only.
     */
    boolean allowsNodeAccess(int index, List participants)
    {
        return this.allowsAccess(this.nodeAccess, this.nodeAccessMap, index, participants);
    }

    /**
     * Replaces the edge array as a whole; property rows must keep edgeMapping's column layout for
     * the index lookups to hold.
     */
    void setEdgeData(int[][][] newData)
    {
        this.edgeData = newData;
    }

    boolean isInsideGraphArea(MPPoint point)
    {
        // False when no area was sent or it has no coordinates, before isInside is consulted.
        return this.graphArea != null && this.graphArea.coordinates.length > 0 && this.graphArea.isInside(point);
    }

    /**
     * Keys are entry indexes. When two entries share an index, the later entry's restrictions
     * replace the earlier ones. Null or empty input gives null.
     */
    Map buildAccessMap(RestrictionEntry[] accessArray)
    {
        if (accessArray == null || accessArray.length < 1)
            return null;

        Map retMap = new HashMap(accessArray.length);

        for (RestrictionEntry entry : accessArray)
        {
            retMap.put(entry.index, entry.restrictions);
        }

        return retMap;
    }

    boolean allowsEdgeAccess(int edgeIndex, List participants)
    {
        return this.allowsAccess(this.edgeAccess, this.edgeAccessMap, edgeIndex, participants);
    }

    /**
     * Allows access only when a restriction list exists for the index and no participant appears
     * in it; a missing array, map or list yields false. With restrictions ["a"], participants
     * ["b"] are allowed, ["a"] are denied, and null participants are allowed.
     */
    private boolean allowsAccess(RestrictionEntry[] accesses, Map accessMap, int index, List participants)
    {
        if (accesses == null)
            return false;

        if (accessMap == null)
        {
            // Only the parameter is assigned, so the map built here is not stored in the field.
            accessMap = buildAccessMap(accesses);
        }

        if (accessMap == null)
            return false;

        List restrictions = (List) accessMap.get(index);
        if (restrictions == null)
            return false;

        if (participants != null)
        {
            for (String participant : (List<String>) participants)
                if (restrictions.contains(participant))
                    return false;
        }

        return true;
    }

    private void loadImmutableNodes()
    {
        if (this.immutableParsed)
        {
            return;
        }

        this.immutableNodeSet = parseRangeSet(this.immutableNodeIds);
        this.immutableParsed = true;
    }

    /**
     * True only when an immutable set was parsed and the node is not in it; with null or malformed
     * ids every node reads as not mutable.
     */
    boolean isNodeMutable(int nodeIndex)
    {
        return this.hasImmutableNodes() && !this.immutableNodeSet.get(nodeIndex);
    }

    private boolean hasImmutableNodes()
    {
        // Parsing runs at most once, because loadImmutableNodes returns early once immutableParsed
        // is set.
        if (this.immutableNodeSet == null && this.immutableNodeIds != null)
        {
            this.loadImmutableNodes();
        }
        return this.immutableNodeSet != null;
    }

    /**
     * Records the column of each recognised edge property; other names are ignored, and a name
     * that appears twice keeps its last position.
     */
    private void indexEdgeFields()
    {
        String[] propertyNames = this.edgeMapping.getPropertyNames();

        for (int i = 0, il = propertyNames.length; i < il; i++)
        {
            String fieldName = propertyNames[i];
            switch (fieldName)
            {
                case "highway":
                    this.highwayIndex = i;
                    break;
                case "distance":
                    this.distanceIndex = i;
                    break;
                case "context":
                    this.contextIndex = i;
                    break;
                case "flags":
                    this.flagsIndex = i;
                    break;
                case "waittime":
                    this.edgeWaitTimeIndex = i;
                    break;
            }
        }
    }

    /**
     * Same scan as indexEdgeFields, over the node property names; these positions are then offset
     * by 3 within node rows.
     */
    private void indexNodeFields()
    {
        String[] propertyNames = this.nodeMapping.getPropertyNames();

        for (int i = 0, il = propertyNames.length; i < il; i++)
        {
            String fieldName = propertyNames[i];
            switch (fieldName)
            {
                case "barrier":
                    this.barrierIndex = i;
                    break;
                case "floorname":
                    this.floornameIndex = i;
                    break;
                case "boundary":
                    this.boundaryIndex = i;
                    break;
                case "waittime":
                    this.nodeWaitTimeIndex = i;
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }
}
