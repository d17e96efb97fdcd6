package com.quadarix.core;

import android.util.LruCache;

import java.util.function.Function;

/**
 * An LRU cache of bitmaps sized by the given measure. A miss on an IconLruCacheKey makes the
 * bitmap again through the key.
 */
class IconLruCache<K, V> extends LruCache<K, V> {
    private final Function<V, Integer> sizeOf;

    IconLruCache(int maxSize, Function<V, Integer> sizeOf) {
        super(maxSize);
        this.sizeOf = sizeOf;
    }

    @Override
    protected int sizeOf(K key, V value) {
        return Math.max(1, sizeOf.apply(value));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected V create(K key) {
        return key instanceof IconLruCacheKey ? (V) ((IconLruCacheKey) key).load() : null;
    }
}
