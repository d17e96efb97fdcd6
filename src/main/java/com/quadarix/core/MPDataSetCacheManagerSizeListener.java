package com.quadarix.core;

/**
 * Told as the sync sizes of the data-set caches are worked out.
 */
public interface MPDataSetCacheManagerSizeListener {
    void onGettingSyncSizesWillStart();

    void onDataSetCacheSizeReady(MPDataSetCache dataSetCache);

    void onDataSetCacheItemSizeReady(MPDataSetCacheItem dataSetCacheItem);

    void onGettingSyncSizesDone();
}
