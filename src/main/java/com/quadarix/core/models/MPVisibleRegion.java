package com.quadarix.core.models;

/** The part of the map the view shows. */
public class MPVisibleRegion {
    public final MPLatLngBounds latLngBounds;

    public MPVisibleRegion(MPLatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
