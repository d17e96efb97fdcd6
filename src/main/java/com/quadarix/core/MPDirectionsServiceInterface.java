package com.quadarix.core;

/** A directions service: routes between two points, reported to its route result listener. */
public interface MPDirectionsServiceInterface {
    void query(MPPoint origin, MPPoint destination);
}
