package com.quadarix.core;

import android.graphics.PointF;

/**
 * The corner of a location's icon a badge sits on, with the corner as a fraction of the icon's
 * width and height (its anchor).
 */
public enum MPBadgePosition {
    topLeft(0f, 0f), topRight(1f, 0f), bottomLeft(0f, 1f), bottomRight(1f, 1f);

    private final float x;
    private final float y;

    MPBadgePosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public PointF getAnchor() {
        return new PointF(x, y);
    }
}
