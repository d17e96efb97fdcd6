package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mapbox.geojson.Feature;
import com.mapbox.maps.MapView;
import com.mapbox.maps.SourceQueryOptions;
import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.mapbox.MPMapConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * MapControl with the Mapbox adapter in a host view (jobs M15, M19, M20), on the stored data set
 * behind the key check: building b1 of venue v1 has floors 0 (loc-01…loc-10) and 1 (loc-11…loc-20).
 */
@RunWith(RobolectricTestRunner.class)
public class MapControlTest {
    private MapView mapView;

    private MapControl open() throws Exception {
        SdkFixture.ready();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        mapView = new MapView(activity);
        activity.setContentView(mapView);
        AtomicReference<MapControl> control = new AtomicReference<>();
        AtomicReference<MIError> error = new AtomicReference<>();
        CountDownLatch ready = new CountDownLatch(1);
        MapControl.create(new MPMapConfig(activity, mapView)
                .setBuildingSelectionMode(MPSelectionMode.AUTOMATIC)
                .setFloorSelectionMode(MPSelectionMode.AUTOMATIC), (mc, e) -> {
            control.set(mc);
            error.set(e);
            ready.countDown();
        });
        SdkFixture.await(ready);
        assertNull(error.get());
        assertNotNull(control.get());
        idle();
        return control.get();
    }

    /** Runs the main looper with the clock moving, so layout and camera animations happen. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /** The location ids of the features the map's location source holds. */
    private List<String> drawn() {
        List<String> ids = new ArrayList<>();
        mapView.getMapboxMap().querySourceFeatures("MIGeoJsonSource", new SourceQueryOptions(null, null),
                r -> r.getValue().forEach(q -> {
                    Feature f = q.getQueriedFeature().getFeature();
                    if (f.hasProperty("locationId")) ids.add(f.getStringProperty("locationId"));
                }));
        return ids;
    }

    @Test
    public void showsTheMapAndDrawsTheLocationsOfTheFloorInView() throws Exception {
        MapControl mapControl = open();
        mapControl.goTo(QuadaRix.getBuildings().getBuilding("b1"));
        waitFor(() -> drawn().contains("loc-01"));

        assertEquals(0, mapControl.getCurrentFloorIndex());
        List<String> drawn = drawn();
        assertTrue(drawn.containsAll(List.of("loc-01", "loc-06", "loc-10")));
        assertFalse(drawn.contains("loc-11"));
        assertTrue(mapControl.getCurrentQuadaRixZoom() > 15);
    }

    @Test
    public void selectingAFloorDrawsItsLocationsAndTellsTheFloorListeners() throws Exception {
        MapControl mapControl = open();
        mapControl.goTo(QuadaRix.getBuildings().getBuilding("b1"));
        waitFor(() -> drawn().contains("loc-01"));
        List<Integer> floors = new ArrayList<>();
        mapControl.addOnFloorUpdateListener((building, floorIndex) -> floors.add(floorIndex));

        mapControl.selectFloor(1);
        waitFor(() -> drawn().contains("loc-11"));

        assertEquals(1, mapControl.getCurrentFloorIndex());
        assertFalse(drawn().contains("loc-01"));
        assertTrue(floors.contains(1));
        assertEquals(1, mapControl.getCurrentBuildingFloor().getFloorIndex());
    }

    @Test
    public void theVenueAndBuildingAtTheCameraTargetFollowTheCamera() throws Exception {
        MapControl mapControl = open();
        List<String> venues = new ArrayList<>();
        List<String> buildings = new ArrayList<>();
        mapControl.setOnCurrentVenueChangedListener(v -> venues.add(v == null ? null : v.getId()));
        mapControl.setOnCurrentBuildingChangedListener(b -> buildings.add(b == null ? null : b.getId()));

        mapControl.goTo(QuadaRix.getVenues().getVenue("v1"));
        waitFor(() -> mapControl.getCurrentBuilding() != null);
        assertEquals("v1", mapControl.getCurrentVenue().getId());
        assertEquals("b1", mapControl.getCurrentBuilding().getId());
        assertEquals("v1", venues.get(venues.size() - 1));
        assertEquals("b1", buildings.get(buildings.size() - 1));

        // Far from the venue: nothing is at the camera target any more.
        mapControl.getMapProvider().getCameraOperator().animateCamera(new MPLatLng(55.80, 12.70));
        waitFor(() -> mapControl.getCurrentVenue() == null);
        assertNull(venues.get(venues.size() - 1));
        assertNull(mapControl.getCurrentBuilding());
    }
}
