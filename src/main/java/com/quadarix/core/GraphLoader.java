/*
 * Loads route graph JSON through the CachedLoader base and turns it into a GraphSet. Both parse
 * paths, stream and text, read a RouteGraphData array and wrap it, returning null when parsing
 * yields nothing. Cached delivery goes through load and rewrites each graph's edge data with
 * attachGraphs before the callback runs. The URL depends on the language, so the constructor and
 * setLanguage both rebuild it from the stored base URL.
 */
package com.quadarix.core;

import com.google.gson.reflect.TypeToken;
import com.quadarix.core.errors.MIError;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class GraphLoader extends CachedLoader<GraphSet>
{
    private final String baseUrl;

    @Override
    protected void deliverFromCache(final ResultCallback<GraphSet> callback)
    {
        load(url, (graphSet, error) -> deliverResult(callback, graphSet, error));
    }

    private void deliverResult(final ResultCallback<GraphSet> callback, final GraphSet graphSet, final MIError error)
    {
        // Graphs are rewritten only for a non-null result; the callback still receives the error
        // as given.
        if (graphSet != null) {
            attachGraphs(graphSet);
        }

        callback.onResult(graphSet, error);
    }

    @Override
    protected GraphSet parse(InputStream input)
    {
        RouteGraphData[] routeGraphData = MPJsonParser.parse(input, new TypeToken<RouteGraphData[]>(){}.getType());
        if (routeGraphData != null) {
            return new GraphSet(routeGraphData);
        }
        return null;
    }

    /* Sets the edge data (node pairs & weights) on each graph. */
    synchronized void attachGraphs(GraphSet graphSet)
    {
        final RouteGraphData[] routeGraphData = graphSet.getGraphs();
        if (routeGraphData == null || routeGraphData.length == 0) {
            return;
        }

        // Each edge-data entry is a pair of arrays, node ids then weights. Each consecutive pair
        // of node ids becomes its own entry carrying the whole weight list, with negatives raised
        // to 0. For example, ids [5, 7, 9] with weights [3, -1] become ([5, 7], [3, 0]) and ([7,
        // 9], [3, 0]), and a list with fewer than two ids yields no entry.
        List<List<List>> nodePairsList = new ArrayList<>(routeGraphData.length);
        for (RouteGraphData graph : routeGraphData) {
            List<List> connectionArray = new ArrayList<>();
            for (int[][] nodeConnections : graph.getEdgeData()) {
                int[] nodeIds = nodeConnections[0]; // Node Ids
                int[] nodeWeights = nodeConnections[1]; // Weights of connecting nodes

                for (int i = 0, count = nodeIds.length - 1; i < count; i++) {
                    List destination = new ArrayList();
                    destination.add(Arrays.asList(nodeIds[i], nodeIds[i+1]));
                    List<Integer> weights = new ArrayList<Integer>(nodeWeights.length);
                    for (int weight : nodeWeights) {
                        weight = (weight >= 0) ? weight : 0;
                        weights.add(weight);
                    }
                    destination.add(weights);
                    connectionArray.add(destination);
                }
            }
            nodePairsList.add(connectionArray);
        }

        // The second pass turns the nested lists back into [j][0] = node pair and [j][1] = weights
        // and replaces the graph's edge data. Because each entry then holds exactly two ids and no
        // negative weights, running attachGraphs again on the same set gives the same result.
        for (int i = 0; i < routeGraphData.length; i++) {
            List<List> connectionsPairs = nodePairsList.get(i);
            int[][][] loadedEdgeIndexes = new int[connectionsPairs.size()][2][];

            for (int j = 0 ; j < loadedEdgeIndexes.length ; j++) {
                List<Integer> nodesPairs = (List<Integer>) connectionsPairs.get(j).get(0);
                List<Integer> loadedIndexes = (List<Integer>) connectionsPairs.get(j).get(1);
                loadedEdgeIndexes[j][0] = new int[nodesPairs.size()];
                for (int k = 0 ; k < nodesPairs.size(); k++) {
                    loadedEdgeIndexes[j][0][k] = nodesPairs.get(k);
                }
                loadedEdgeIndexes[j][1] = new int[loadedIndexes.size()];
                for(int k = 0 ; k < loadedIndexes.size(); k++) {
                    loadedEdgeIndexes[j][1][k] = loadedIndexes.get(k);
                }
            }
            routeGraphData[i].setEdgeData(loadedEdgeIndexes);
        }
    }

    GraphLoader(WeakReference context, String apiKey, String language, String baseUrl)
    {
        super(context, apiKey, language);
        useLanguageKey = false;
        lastError = "_graph";
        maxRetries = 1022;
        defaultErrorCode = 1023;
        this.baseUrl = baseUrl;
        url = UrlBuilder.graphUrl(cacheDir, language, baseUrl);
    }

    @Override
    protected void setLanguage(String language)
    {
        this.language = language;
        url = UrlBuilder.graphUrl(cacheDir, language, baseUrl);
    }

    @Override
    protected GraphSet parseText(String text)
    {
        RouteGraphData[] routeGraphData = MPJsonParser.parse(text, new TypeToken<RouteGraphData[]>(){}.getType());
        if (routeGraphData != null) {
            return new GraphSet(routeGraphData);
        }
        return null;
    }
}
