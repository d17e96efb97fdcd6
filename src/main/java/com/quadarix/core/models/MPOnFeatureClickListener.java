package com.quadarix.core.models;

/** A click on a map feature (ground overlay, extrusion, 3D model), by the feature's id. */
public interface MPOnFeatureClickListener {
    void onFeatureClicked(String id);
}
