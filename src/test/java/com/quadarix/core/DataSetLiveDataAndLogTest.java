package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.quadarix.livedata.LiveDataManager;
import com.quadarix.livedata.LiveTopicCriteria;
import com.quadarix.livedata.LiveUpdate;
import com.quadarix.livedata.MPLiveTopic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Jobs M3 (offline data-set cache), M13 (telemetry) and M14 (live data).
 */
@RunWith(RobolectricTestRunner.class)
public class DataSetLiveDataAndLogTest {

    @Test
    public void aDataSetCacheIsSizedSynchronisedAndRemoved() throws Exception {
        SdkFixture.ready();
        MPDataSetCacheManager manager = MPDataSetCacheManager.getInstance();
        MPDataSetCache dataSet = manager.getDataSetByID(SdkFixture.KEY);

        CountDownLatch sized = new CountDownLatch(1);
        manager.getSyncSizesForDataSetCaches(Collections.singletonList(dataSet), new MPDataSetCacheManagerSizeListener() {
            public void onGettingSyncSizesWillStart() { }
            public void onDataSetCacheSizeReady(MPDataSetCache cache) { }
            public void onDataSetCacheItemSizeReady(MPDataSetCacheItem item) { }
            public void onGettingSyncSizesDone() { sized.countDown(); }
        });
        SdkFixture.await(sized);
        assertTrue(dataSet.getCacheItem().getSyncSize() > 0);

        synchronise(manager, dataSet);
        assertTrue(dataSet.getCacheItem().getCacheSize() > 0);

        manager.removeDataSetCache(dataSet);
        assertNull(manager.getDataSetByID(SdkFixture.KEY));
        synchronise(manager, manager.addDataSetWithCachingScope(SdkFixture.KEY, MPDataSetCacheScope.BASIC));
    }

    private static void synchronise(MPDataSetCacheManager manager, MPDataSetCache dataSet) throws Exception {
        CountDownLatch synced = new CountDownLatch(1);
        MPDataSetCacheSyncListener listener = (cache, status) -> {
            if (status == 2) synced.countDown();
        };
        manager.addMPDataSetCacheSyncListener(listener);
        manager.synchronizeDataSets(Collections.singletonList(dataSet));
        SdkFixture.await(synced);
        manager.removeMPDataSetCacheSyncListener(listener);
    }

    @Test
    public void searchEventsReachTheServerAsALogPackage() throws Exception {
        SdkFixture.ready();
        QuadaRix.disableEventLogging(false);
        CountDownLatch searched = new CountDownLatch(1);
        QuadaRix.getLocationsAsync(new MPQuery.Builder().setQuery("cafe").build(), null, (l, e) -> searched.countDown());
        SdkFixture.await(searched);
        QuadaRix.logInfo();
        CountDownLatch received = new CountDownLatch(1);
        new Thread(() -> {
            try {
                while (SdkFixture.server().getLogPackages().isEmpty()) Thread.sleep(20);
            } catch (Exception e) {
                return;
            }
            received.countDown();
        }).start();
        SdkFixture.await(received);
        List<String> packages = SdkFixture.server().getLogPackages();
        assertTrue(packages.get(0).contains("SearchPerformed"));
    }

    @Test
    public void liveUpdatesArriveOverRestAndMqttOnTheLocations() throws Exception {
        SdkFixture.ready();
        LiveDataManager live = LiveDataManager.getInstance();
        assertEquals(SdkFixture.KEY, live.getLiveDataKey());
        CountDownLatch current = new CountDownLatch(1);
        CountDownLatch pushed = new CountDownLatch(1);
        live.setOnReceivedLiveUpdateListener((MPLiveTopic topic, LiveUpdate update) -> {
            int people = update.getOccupancyProperties().getNoOfPeople();
            if (people == 3) current.countDown();
            if (people == 2) pushed.countDown();
        });
        MPLiveTopic topic = LiveTopicCriteria.getBuilder(SdkFixture.KEY).setLocationId("loc-01").setDomainType("occupancy").build();
        live.subscribeTopics(Collections.singletonList(topic));
        SdkFixture.await(current);
        assertEquals(3, QuadaRix.getLocationById("loc-01").getLiveUpdate("occupancy").getOccupancyProperties().getNoOfPeople());

        JsonObject properties = new JsonObject();
        properties.addProperty("nrOfPeople", 2);
        properties.addProperty("capacity", 4);
        // Published until it arrives: the subscription may still be on its way to the broker.
        Thread publisher = new Thread(() -> {
            try {
                while (pushed.getCount() > 0) {
                    SdkFixture.server().updateLiveState("loc-01", "occupancy", properties);
                    Thread.sleep(300);
                }
            } catch (Exception e) {
                // the wait below reports the failure
            }
        });
        publisher.start();
        SdkFixture.await(pushed);
        assertEquals(2, QuadaRix.getLocationById("loc-01").getLiveUpdate("occupancy").getOccupancyProperties().getNoOfPeople());
        live.unsubscribeTopic(topic);
        assertNotNull(topic.topicString());
    }
}
