package com.quadarix.core.models;

/** The part of the map the view shows, and its corners (near: the bottom of the view). */
public class MPVisibleRegion {
    public final MPLatLngBounds latLngBounds;
    public final MPLatLng nearLeft;
    public final MPLatLng nearRight;
    public final MPLatLng farLeft;
    public final MPLatLng farRight;

    public MPVisibleRegion(MPLatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
        MPLatLng sw = latLngBounds.getSouthWest(), ne = latLngBounds.getNorthEast();
        nearLeft = sw;
        nearRight = new MPLatLng(sw.latitude, ne.longitude);
        farLeft = new MPLatLng(ne.latitude, sw.longitude);
        farRight = ne;
    }
}
