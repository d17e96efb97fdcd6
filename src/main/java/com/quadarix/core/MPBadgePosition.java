package com.quadarix.core;

/**
 * The corner of a location's icon a badge sits on.
 */
public enum MPBadgePosition {
    topLeft, topRight, bottomLeft, bottomRight
}
