package com.quadarix.core.models;

/** A tile layer a map provider shows over its map. */
public interface MPITileOverlay {
    void setVisible(boolean visible);

    void clearTileCache();

    void remove();
}
