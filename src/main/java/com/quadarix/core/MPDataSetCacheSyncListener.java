package com.quadarix.core;

/**
 * Told when the synchronisation of a data-set cache changes status.
 */
public interface MPDataSetCacheSyncListener {
    void onDataSetSyncStatusChanged(MPDataSetCache dataSetCache, int status);
}
