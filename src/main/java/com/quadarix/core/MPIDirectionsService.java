package com.quadarix.core;

/** A map provider's directions service, for the parts of a route outside every graph. */
public interface MPIDirectionsService {
    void query(MPPoint origin, MPPoint destination, MPDirectionsConfig config, OnRouteResultListener listener);
}
