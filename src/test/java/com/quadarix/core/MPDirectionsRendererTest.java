package com.quadarix.core;

import static com.quadarix.core.MapFixture.features;
import static com.quadarix.core.MapFixture.idle;
import static com.quadarix.core.MapFixture.tap;
import static com.quadarix.core.MapFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.Image;
import com.mapbox.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A route drawn on the map and stepped through, on the stored data set behind the key check:
 * the directions service's route from a room on floor 0 of building b1 by a stop to a room on floor 1.
 */
@RunWith(RobolectricTestRunner.class)
public class MPDirectionsRendererTest {
    private static final Point STOP = Point.fromLngLat(12.5512, 55.700445);
    private MapView mapView;

    private MapControl open() throws Exception {
        mapView = MapFixture.show();
        return MapFixture.open(mapView, MPSelectionMode.AUTOMATIC);
    }

    /** The route line drawn, or null. */
    private List<Point> line() {
        List<Feature> line = features(mapView, "ROUTE_STATIC_POLYLINE_GEOJSON_SOURCE");
        return line.isEmpty() ? null : ((LineString) line.get(0).geometry()).coordinates();
    }

    private List<String> markers() {
        List<String> ids = new ArrayList<>();
        features(mapView, "MIRouteMarkerSource").forEach(f -> ids.add(f.id()));
        return ids;
    }

    /** The router's route from room loc-02 (floor 0) by a stop on floor 0 to room loc-15 (floor 1). */
    private static MPRoute route() throws InterruptedException {
        AtomicReference<MPRoute> route = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        MPDirectionsService service = new MPDirectionsService();
        service.setRouteResultListener((r, e) -> {
            assertNull(e);
            route.set(r);
            done.countDown();
        });
        service.query(new MPPoint(55.700445, 12.5506, 0), new MPPoint(55.700445, 12.55205, 1),
                List.of(new MPPoint(STOP.latitude(), STOP.longitude(), 0)), false);
        SdkFixture.await(done);
        return route.get();
    }

    @Test
    public void aRouteIsDrawnLegByLegAndStepByStepOnItsFloorAndCleared() throws Exception {
        MapControl mapControl = open();
        mapControl.goTo(QuadaRix.getBuildings().getBuilding("b1"));
        waitFor(() -> mapControl.getCurrentBuilding() != null);
        MPRoute route = route();
        MPDirectionsRenderer renderer = new MPDirectionsRenderer(mapControl);
        List<Integer> stopsTapped = new ArrayList<>();
        renderer.setOnRouteMarkerClickedListener(new MPIRouteRenderer.MPOnRouteMarkerClickedListener() {
            @Override
            public void onRouteMarkerClicked(String markerId) {
            }

            @Override
            public void onStopClicked(int legIndex) {
                stopsTapped.add(legIndex);
            }
        });

        // The first leg, on floor 0 from the room to the stop, whose marker stands at its end.
        renderer.setRoute(route);
        waitFor(() -> line() != null);
        assertEquals(Point.fromLngLat(12.5506, 55.700445), line().get(0));
        assertEquals(STOP, line().get(line().size() - 1));
        assertEquals(List.of("routeStartMarker", "stopId1"), markers());
        assertEquals(0, mapControl.getCurrentFloorIndex());
        waitFor(() -> {
            double lng = mapView.getMapboxMap().getCameraState().getCenter().longitude();
            return lng > 12.5506 && lng < 12.5512;
        });

        // Past either end nothing changes.
        assertFalse(renderer.previousLeg());
        assertFalse(renderer.previousStep());
        assertFalse(renderer.selectStepIndex(route.getLegs().get(0).getSteps().size()));
        assertEquals(0, renderer.getSelectedLegIndex());
        assertEquals(-1, renderer.getSelectedStepIndex());

        // A tap on the stop shows the leg after it, whose steps lead up the stairs to floor 1.
        tap(mapView, STOP);
        waitFor(() -> renderer.getSelectedLegIndex() == 1);
        assertEquals(List.of(1), stopsTapped);
        assertTrue(renderer.nextStep());
        assertTrue(renderer.nextStep());
        assertEquals("steps", route.getLegs().get(1).getSteps().get(1).getHighway());
        assertEquals(0, mapControl.getCurrentFloorIndex());
        Image label = mapView.getMapboxMap().getStyle().getStyleImage("routeEndMarker");
        assertTrue(label.getWidth() > label.getHeight());
        assertFalse(renderer.nextStep());

        // The last leg, on floor 1.
        assertTrue(renderer.nextLeg());
        assertEquals(1, mapControl.getCurrentFloorIndex());
        assertEquals(Point.fromLngLat(12.55205, 55.700445), line().get(line().size() - 1));
        assertFalse(renderer.nextLeg());
        assertEquals(2, renderer.getSelectedLegIndex());

        renderer.clear();
        idle();
        assertNull(line());
        assertTrue(markers().isEmpty());
    }
}
