package com.quadarix.core;

/** A directions service of a map provider. */
public interface MPDirectionsServiceInterface {
    void query(MPPoint origin, MPPoint destination, MPDirectionsConfig config, OnRouteResultListener listener);
}
