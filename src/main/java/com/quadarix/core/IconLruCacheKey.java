package com.quadarix.core;

import android.graphics.Bitmap;

import java.util.function.Supplier;

/**
 * The memory-cache key of an icon: its id, the URL it came from (if any), its scale and unscaled
 * size, and how to make the bitmap again once the cache has dropped it.
 */
class IconLruCacheKey {
    private final String id;
    private final String url;
    private final float scale;
    private final MPIconSize size;
    private final Supplier<Bitmap> loader;

    IconLruCacheKey(String id, String url, float scale, MPIconSize size, Supplier<Bitmap> loader) {
        this.id = id;
        this.url = url;
        this.scale = scale;
        this.size = size;
        this.loader = loader;
    }

    String getId() {
        return id;
    }

    String getUrl() {
        return url;
    }

    float getScale() {
        return scale;
    }

    MPIconSize getSize() {
        return size;
    }

    boolean isEmpty() {
        return id == null || id.isEmpty();
    }

    Bitmap load() {
        return loader != null ? loader.get() : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IconLruCacheKey && id != null && id.equals(((IconLruCacheKey) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
