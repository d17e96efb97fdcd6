package com.quadarix.core;

/**
 * How a label is drawn: floating text, text flat on the map, or text on a graphic.
 */
public enum MPLabelType {
    FLOATING("floating"), FLAT("flat"), GRAPHIC("graphic");

    private final String typeValue;

    MPLabelType(String typeValue) {
        this.typeValue = typeValue;
    }

    /** The label type's name in the map's features and layer filters. */
    public String getTypeValue() {
        return typeValue;
    }
}
