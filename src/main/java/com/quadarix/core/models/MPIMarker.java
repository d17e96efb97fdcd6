package com.quadarix.core.models;

/**
 * A marker on the map; its id is the id of the location (or cluster, or route marker) it shows.
 */
public interface MPIMarker {
    String getId();
}
