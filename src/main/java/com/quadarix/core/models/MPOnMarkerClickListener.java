package com.quadarix.core.models;

public interface MPOnMarkerClickListener {
    /** @return true when the click is consumed */
    boolean onMarkerClick(MPIMarker marker);
}
