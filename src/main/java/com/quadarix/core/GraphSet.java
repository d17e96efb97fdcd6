/*
 * Gson-mapped wrapper around an array of RouteGraphData. findGraph returns the first graph whose
 * id matches ignoring case, or null. merge concatenates the graphs of every non-null set, in list
 * order, into a new set; an empty list gives a set with an empty array.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class GraphSet
{
    @SerializedName("graphs")
    private final RouteGraphData[] graphs;

    RouteGraphData[] getGraphs()
    {
        return graphs;
    }

    RouteGraphData findGraph(String id)
    {
        for (RouteGraphData graph : graphs) {
            if (graph.getGraphId().equalsIgnoreCase(id)) {
                return graph;
            }
        }
        return null;
    }

    static GraphSet merge(List<GraphSet> graphSets)
    {
        ArrayList<RouteGraphData> list = new ArrayList<>();
        for (GraphSet gSet : graphSets) {
            if (gSet != null) {
                RouteGraphData[] graphs = gSet.getGraphs();
                final List<RouteGraphData> gSetList = Arrays.asList(graphs);
                list.addAll(gSetList);
            }
        }

        RouteGraphData[] graphs = list.toArray(new RouteGraphData[0]);
        return new GraphSet(graphs);
    }

    GraphSet(RouteGraphData[] graphs)
    {
        this.graphs = graphs;
    }
}
