package com.quadarix.core;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Frees the SDK's memory caches when the system runs low on memory: the icon bitmaps held in
 * memory are dropped (the disk cache keeps them).
 */
class MemoryManager implements ComponentCallbacks2 {
    @Override
    public void onTrimMemory(int level) {
        trimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        trimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    }

    void trimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            IconCache.getInstance().evictMemory();
        }
    }
}
