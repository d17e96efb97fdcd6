/*
 * Loads the "qdemo" solution with a data set already cached for the key, subscribes the live data
 * manager to occupancy criteria for loc-01's building and floor, and checks that a sensor change
 * reaches the location. The current state comes over REST first; a later change published by the
 * server arrives over the broker, updates the location's live data and is reported both to a
 * locations observer and to the manager's update listener. until idles the main looper between
 * checks, because the SDK posts its callbacks there.
 */
package com.quadarix.livedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quadarix.core.MPBuilding;
import com.quadarix.core.MPDataSetCacheManager;
import com.quadarix.core.MPDataSetCacheScope;
import com.quadarix.core.MPLocation;
import com.quadarix.core.MPLocationSource;
import com.quadarix.core.MPLocationSourceStatus;
import com.quadarix.core.MPLocationsObserver;
import com.quadarix.core.QuadaRix;
import com.quadarix.core.errors.MIError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.quadarix.QuadarixServer;
import stubs.quadarix.StandIns;

/** A sensor's change reaches a location's live data through the broker and the SDK. */
@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {

    /** Runs the main looper, where the SDK posts its callbacks, until the condition holds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Gives each wait 20 seconds, idling the main looper and sleeping 20 ms between checks,
        // then asserts so a timeout fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void sensorUpdateReachesTheLocationsLiveData() throws Exception {
        QuadarixServer server = StandIns.server();
        StandIns.broker();
        Application app = RuntimeEnvironment.getApplication();
        // The key check refuses every key: loading goes on for a data set cached for the key.
        MPDataSetCacheManager.initialize(app);
        // The key check refuses every key, so without a data set cached for "qdemo" the load would
        // not continue.
        if (MPDataSetCacheManager.getInstance().getDataSetByID("qdemo") == null) {
            MPDataSetCacheManager.getInstance().addDataSetWithCachingScope("qdemo", MPDataSetCacheScope.BASIC);
        }
        CountDownLatch ready = new CountDownLatch(1);
        AtomicReference<MIError> error = new AtomicReference<>();
        QuadaRix.load(app, "qdemo", e -> {
            error.set(e);
            ready.countDown();
        });
        // The load callback is posted to the main looper, so it only runs while until idles it.
        until(() -> ready.getCount() == 0);
        assertNull(error.get());

        List<MPLocation> heard = Collections.synchronizedList(new ArrayList<>());
        // Collects every location the SDK reports as updated, so the test can check that a live
        // change also reaches location observers.
        QuadaRix.getQuadaRixLocationSource().addLocationsObserver(new MPLocationsObserver() {
            public void onLocationsUpdated(List<MPLocation> locations, MPLocationSource source) { heard.addAll(locations); }
            public void onLocationsDeleted(List<MPLocation> locations, MPLocationSource source) { }
            public void onStatusChanged(MPLocationSourceStatus status, MPLocationSource source) { }
        });
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        LiveDataManager live = LiveDataManager.getInstance();
        // Records "<domain type> <location id>", e.g. "occupancy loc-01".
        live.setOnReceivedLiveUpdateListener((topic, update) -> received.add(topic.getDomainType() + " " + update.getId()));
        MPLocation room = QuadaRix.getLocationById("loc-01");
        // Building-wide, by building and floor ids, as the map's live badges subscribe.
        MPBuilding building = QuadaRix.getBuildings().getBuildingByAdminId(room.getBuildingName());
        live.subscribeTopics(Collections.singletonList(LiveTopicCriteria.getBuilder("qdemo").setBuildingId(building.getId())
                .setFloorId(building.getFloorByIndex(room.getFloorIndex()).getFloorId()).setDomainType("occupancy").build()));
        // The current state comes over REST first.
        until(() -> room.getLiveUpdate("occupancy") != null);
        // The REST state for loc-01 reports 3 people.
        assertEquals(3, room.getLiveUpdate("occupancy").getOccupancyProperties().getNoOfPeople());

        JsonObject people = new JsonObject();
        people.addProperty("nrOfPeople", 7);
        people.addProperty("capacity", 9);
        // Cleared so that only locations updated by the coming change count.
        heard.clear();
        long end = System.currentTimeMillis() + 20000;
        // Repeated until the reading arrives: the broker may not have the SDK's subscription yet,
        // and each change is a new reading.
        while (room.getLiveUpdate("occupancy").getOccupancyProperties().getNoOfPeople() != 7
                && System.currentTimeMillis() < end) {
            server.updateLiveState("loc-01", "occupancy", people);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        // The loop may stop as the reading lands; this last wait also runs the looper so the
        // callbacks from that reading are delivered.
        until(() -> room.getLiveUpdate("occupancy").getOccupancyProperties().getNoOfPeople() == 7);
        // Capacity 9 comes from the same reading as the 7 people, so both fields were taken from
        // one update.
        assertEquals(9, room.getLiveUpdate("occupancy").getOccupancyProperties().getCapacity());
        assertTrue(heard.contains(room));
        assertTrue(received.toString(), received.contains("occupancy loc-01"));
        // Only occupancy was subscribed, so the room holds no temperature live data.
        assertNull(room.getLiveUpdate("temperature"));
    }
}
