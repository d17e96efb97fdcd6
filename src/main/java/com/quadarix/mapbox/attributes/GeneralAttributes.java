package com.quadarix.mapbox.attributes;

/**
 * The property keys that the renderer writes into the features of its sources, and that the layer
 * filters and the click queries read back.
 */
public enum GeneralAttributes {
    ISPOLYGON("isPolygon"),
    ISCLIPLAYER("isClipLayer"),
    IS2DFEATURE("is2DFeature"),
    IS3DFEATURE("is3DFeature"),
    ISFEATURE("isFeature"),
    LOCATIONID("locationId"),
    SELECTABLE("selectable");

    private final String attribute;

    GeneralAttributes(String attribute) {
        this.attribute = attribute;
    }

    public String getAttribute() {
        return attribute;
    }
}
