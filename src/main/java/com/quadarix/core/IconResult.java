package com.quadarix.core;

import android.graphics.Bitmap;

/**
 * A bitmap and the id it is cached under.
 */
class IconResult {
    private final Bitmap icon;
    private final String id;

    IconResult(Bitmap icon, String id) {
        this.icon = icon;
        this.id = id;
    }

    Bitmap getIcon() {
        return icon;
    }

    String getId() {
        return id;
    }
}
