package com.quadarix.core;

import android.graphics.Bitmap;

/**
 * A marker of a route: where it is, its icon, and the leg it starts.
 */
public class MPStopModel {
    private final MPPoint position;
    private final Bitmap icon;
    private final int legIndex;

    public MPStopModel(MPPoint position, Bitmap icon, int legIndex) {
        this.position = position;
        this.icon = icon;
        this.legIndex = legIndex;
    }

    public MPPoint getPosition() {
        return position;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public int getLegIndex() {
        return legIndex;
    }
}
