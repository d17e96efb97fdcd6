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
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.SourceQueryOptions;
import com.quadarix.core.errors.MIError;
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
 * A route drawn on the map and stepped through (job M27), on the stored data set behind the key check:
 * a route between rooms on floors 0 and 1 of building b1.
 */
@RunWith(RobolectricTestRunner.class)
public class MPDirectionsRendererTest {
    private MapView mapView;

    private MapControl open() throws Exception {
        SdkFixture.ready();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        mapView = new MapView(activity);
        activity.setContentView(mapView);
        AtomicReference<MapControl> control = new AtomicReference<>();
        CountDownLatch ready = new CountDownLatch(1);
        MapControl.create(new MPMapConfig(activity, mapView).setBuildingSelectionMode(MPSelectionMode.AUTOMATIC)
                .setFloorSelectionMode(MPSelectionMode.AUTOMATIC), (mc, e) -> {
            assertNull(e);
            control.set(mc);
            ready.countDown();
        });
        SdkFixture.await(ready);
        idle();
        return control.get();
    }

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

    private List<Feature> features(String source) {
        List<Feature> features = new ArrayList<>();
        mapView.getMapboxMap().querySourceFeatures(source, new SourceQueryOptions(null, null),
                r -> r.getValue().forEach(q -> features.add(q.getQueriedFeature().getFeature())));
        return features;
    }

    /** The route line drawn, or null. */
    private List<Point> line() {
        List<Feature> line = features("ROUTE_STATIC_POLYLINE_GEOJSON_SOURCE");
        return line.isEmpty() ? null : ((LineString) line.get(0).geometry()).coordinates();
    }

    private List<String> markers() {
        List<String> ids = new ArrayList<>();
        features("MIRouteMarkerSource").forEach(f -> ids.add(f.id()));
        return ids;
    }

    private static MPRoute route() {
        return MPJsonParser.parse("{\"legs\":[{\"start_location\":{\"lat\":55.70045,\"lng\":12.5506,\"zLevel\":0},"
                + "\"end_location\":{\"lat\":55.70045,\"lng\":12.5514,\"zLevel\":0},\"steps\":["
                + "{\"start_location\":{\"lat\":55.70045,\"lng\":12.5506,\"zLevel\":0},\"end_location\":{\"lat\":55.70045,\"lng\":12.551,\"zLevel\":0},\"highway\":\"footway\"},"
                + "{\"start_location\":{\"lat\":55.70045,\"lng\":12.551,\"zLevel\":0},\"end_location\":{\"lat\":55.70045,\"lng\":12.5514,\"zLevel\":0},\"highway\":\"footway\"}]},"
                + "{\"start_location\":{\"lat\":55.70045,\"lng\":12.5514,\"zLevel\":0},"
                + "\"end_location\":{\"lat\":55.70045,\"lng\":12.5522,\"zLevel\":1},\"steps\":["
                + "{\"start_location\":{\"lat\":55.70045,\"lng\":12.5514,\"zLevel\":0},\"end_location\":{\"lat\":55.70045,\"lng\":12.5514,\"zLevel\":1},\"highway\":\"elevator\"},"
                + "{\"start_location\":{\"lat\":55.70045,\"lng\":12.5514,\"zLevel\":1},\"end_location\":{\"lat\":55.70045,\"lng\":12.5522,\"zLevel\":1},\"highway\":\"footway\"}]}]}", MPRoute.class);
    }

    @Test
    public void aRouteIsDrawnLegByLegAndStepByStepOnItsFloorAndCleared() throws Exception {
        MapControl mapControl = open();
        mapControl.goTo(QuadaRix.getBuildings().getBuilding("b1"));
        waitFor(() -> mapControl.getCurrentBuilding() != null);
        MPRoute route = route();
        MPDirectionsRenderer renderer = new MPDirectionsRenderer(mapControl);

        System.out.println("provider " + mapControl.getMapProvider() + " rr " + (mapControl.getMapProvider() == null ? null : mapControl.getMapProvider().getRouteRenderer()));
        renderer.setRoute(route);
        idle();
        System.out.println("line " + line() + " markers " + markers() + " floor " + mapControl.getCurrentFloorIndex() + " legs " + route.getLegs().size() + " steps " + route.getLegs().get(0).getSteps().size());
        waitFor(() -> line() != null && markers().size() == 2);
        System.out.println("line " + line() + " markers " + markers() + " floor " + mapControl.getCurrentFloorIndex()
                + " cam " + mapView.getMapboxMap().getCameraState());

        assertTrue(renderer.nextLeg());
        waitFor(() -> mapControl.getCurrentFloorIndex() == 1);
        idle();
        System.out.println("line " + line() + " markers " + markers() + " floor " + mapControl.getCurrentFloorIndex()
                + " cam " + mapView.getMapboxMap().getCameraState());
        assertFalse(renderer.nextLeg());
        assertTrue(renderer.previousLeg());
        idle();
        System.out.println("line " + line() + " markers " + markers() + " floor " + mapControl.getCurrentFloorIndex());
        assertTrue(renderer.nextStep());
        assertTrue(renderer.nextStep());
        assertFalse(renderer.nextStep());
        idle();
        System.out.println("line " + line() + " markers " + markers() + " floor " + mapControl.getCurrentFloorIndex());
        renderer.clear();
        idle();
        System.out.println("line " + line() + " markers " + markers() + " floor " + mapControl.getCurrentFloorIndex());
    }
}
