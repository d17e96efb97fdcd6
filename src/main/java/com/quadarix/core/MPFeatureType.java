package com.quadarix.core;

/** Kinds of map features that can be hidden. */
public enum MPFeatureType {
    MODEL_2D,
    WALLS_2D,
    MODEL_3D,
    WALLS_3D,
    EXTRUSION_3D,
    EXTRUDED_BUILDINGS
}
