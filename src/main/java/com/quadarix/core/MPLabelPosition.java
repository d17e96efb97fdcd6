package com.quadarix.core;

/**
 * Which side of the icon a label sits on.
 */
public enum MPLabelPosition {
    TOP, BOTTOM, LEFT, RIGHT
}
