/*
 * Drives the offline data-set cache manager: a data set with the full scope is sized, synchronised
 * twice and removed, then added again with the basic scope and synchronised; a data set under an
 * unknown key is shown to get no size. Sizing and syncing both report through listeners, so each
 * step counts down a latch and SdkFixture.await holds the test until it fires. The synchronise
 * helper registers a sync listener for one run only and removes it afterwards, so later runs do
 * not collect stale listeners.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The offline data-set cache.
 */
@RunWith(RobolectricTestRunner.class)
public class MPDataSetCacheManagerTest {

    @Test
    public void aDataSetCacheIsSizedSynchronisedAndRemoved() throws Exception {
        SdkFixture.ready();
        MPDataSetCacheManager manager = MPDataSetCacheManager.getInstance();
        MPDataSetCache dataSet = manager.getDataSetByID(SdkFixture.KEY);
        // The scope is set before sizing, so the sync size and the tiles fetched cover the full
        // scope.
        dataSet.setScope(MPDataSetCacheScope.FULL);

        CountDownLatch sized = new CountDownLatch(1);
        manager.getSyncSizesForDataSetCaches(Collections.singletonList(dataSet), new MPDataSetCacheManagerSizeListener() {
            public void onGettingSyncSizesWillStart() { }
            public void onDataSetCacheSizeReady(MPDataSetCache cache) { }
            public void onDataSetCacheItemSizeReady(MPDataSetCacheItem item) { }
            public void onGettingSyncSizesDone() { sized.countDown(); }
        });
        SdkFixture.await(sized);
        // A positive sync size is expected before any sync; a positive cache size is checked only
        // after the first sync.
        assertTrue(dataSet.getCacheItem().getSyncSize() > 0);

        synchronise(manager, dataSet);
        assertTrue(dataSet.getCacheItem().getCacheSize() > 0);
        // The full scope brings the venue's map tiles, unpacked from their zip and named for the
        // tiles' version; a second sync keeps those names.
        List<String> tiles = Arrays.asList(StorageUtils.getFilesFolder(SdkFixture.KEY + "/tiles").list());
        assertTrue(tiles.size() > 0 && tiles.stream().allMatch(name -> name.startsWith("v1_")));
        synchronise(manager, dataSet);
        // Compared as sets, so the order in which list() returns the file names does not matter.
        assertEquals(new HashSet<>(tiles), new HashSet<>(Arrays.asList(StorageUtils.getFilesFolder(SdkFixture.KEY + "/tiles").list())));

        manager.removeDataSetCache(dataSet);
        // After removal the key no longer resolves. Adding it back with the basic scope and
        // syncing shows that a removed data set can be cached again.
        assertNull(manager.getDataSetByID(SdkFixture.KEY));
        synchronise(manager, manager.addDataSetWithCachingScope(SdkFixture.KEY, MPDataSetCacheScope.BASIC));
    }

    @Test
    public void aDataSetTheServerRefusesGetsNoSize() throws Exception {
        SdkFixture.ready();
        AtomicBoolean sizeReady = new AtomicBoolean();
        CountDownLatch sized = new CountDownLatch(1);
        // Built directly rather than obtained through the manager, under a key the fixture does
        // not hold.
        MPDataSetCache refused = new MPDataSetCache("unknown-key", null, MPDataSetCacheScope.BASIC);
        MPDataSetCacheManager.getInstance().getSyncSizesForDataSetCaches(Collections.singletonList(refused), new MPDataSetCacheManagerSizeListener() {
            public void onGettingSyncSizesWillStart() { }
            public void onDataSetCacheSizeReady(MPDataSetCache cache) { sizeReady.set(true); }
            public void onDataSetCacheItemSizeReady(MPDataSetCacheItem item) { }
            public void onGettingSyncSizesDone() { sized.countDown(); }
        });
        SdkFixture.await(sized);
        // The done callback still fires, so the latch is released, but no size-ready callback
        // arrives for the refused data set.
        assertFalse(sizeReady.get());
    }

    private static void synchronise(MPDataSetCacheManager manager, MPDataSetCache dataSet) throws Exception {
        CountDownLatch synced = new CountDownLatch(1);
        MPDataSetCacheSyncListener listener = (cache, status) -> {
            // Only status 2 releases the latch; any other status reported during the run is
            // ignored.
            if (status == 2) synced.countDown();
        };
        manager.addMPDataSetCacheSyncListener(listener);
        manager.synchronizeDataSets(Collections.singletonList(dataSet));
        SdkFixture.await(synced);
        // The listener is removed after the wait, so listeners do not pile up on the shared
        // manager across calls.
        manager.removeMPDataSetCacheSyncListener(listener);
    }
}
