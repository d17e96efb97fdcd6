package com.quadarix.core;

/**
 * Where a location's icon sits relative to its anchor.
 */
public enum MPIconPlacement {
    CENTER, ABOVE, BELOW, LEFT, RIGHT
}
