package com.quadarix.core.models;

/** A click on the map where no marker or feature is. */
public interface IOnMapClickListener {
    void onMapClick(MPLatLng point);
}
