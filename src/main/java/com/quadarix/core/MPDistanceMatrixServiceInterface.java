package com.quadarix.core;

import java.util.List;

/** A distance-matrix service: walks from each origin to each destination. */
public interface MPDistanceMatrixServiceInterface {
    void getMatrix(List<MPPoint> origins, List<MPPoint> destinations, List<String> avoid, List<String> exclude,
                   boolean minimizeFloorChanges, OnDistanceMatrixResultListener listener);
}
