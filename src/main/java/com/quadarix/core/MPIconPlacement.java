package com.quadarix.core;

/**
 * Where a location's icon sits relative to its anchor.
 */
public enum MPIconPlacement {
    CENTER, ABOVE, BELOW, LEFT, RIGHT;

    /**
     * The side of the icon that sits on the anchor: an icon above the anchor stands on its bottom.
     */
    public String convertToString() {
        switch (this) {
            case ABOVE: return "bottom";
            case BELOW: return "top";
            case LEFT: return "right";
            case RIGHT: return "left";
            default: return "center";
        }
    }
}
