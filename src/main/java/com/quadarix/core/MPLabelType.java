package com.quadarix.core;

/**
 * How a label is drawn: floating text, text flat on the map, or text on a graphic.
 */
public enum MPLabelType {
    FLOATING, FLAT, GRAPHIC
}
