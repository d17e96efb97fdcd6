package com.quadarix.core;

/**
 * Told when a data-set cache changes status.
 */
public interface MPDataSetCacheListener {
    void onDataSetStatusChanged(MPDataSetCache dataSetCache, int status);
}
