/*
 * Chainable options: each setter returns this, and a map provider reads the values back through
 * the getters in addTileOverlay.
 */
package com.quadarix.core.models;

import com.quadarix.core.MPTileProvider;

/** What a tile overlay is made from: its tiles, its z-index and whether tiles fade in. */
public class MPTileOverlayOptions {
    /**
     * Null until set.
     */
    private MPTileProvider tileProvider;
    /**
     * Defaults to 0, while fadeIn defaults to true.
     */
    private int zIndex;
    private boolean fadeIn = true;

    public MPTileOverlayOptions setTileProvider(MPTileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public MPTileOverlayOptions setZIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MPTileOverlayOptions setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
        return this;
    }

    public MPTileProvider getTileProvider() {
        return tileProvider;
    }

    public int getZIndex() {
        return zIndex;
    }

    public boolean getFadeIn() {
        return fadeIn;
    }
}
