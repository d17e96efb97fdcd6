package com.quadarix.core;

import static com.quadarix.core.MapFixture.features;
import static com.quadarix.core.MapFixture.idle;
import static com.quadarix.core.MapFixture.tap;
import static com.quadarix.core.MapFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.RenderedQueryGeometry;
import com.mapbox.maps.RenderedQueryOptions;
import com.quadarix.core.models.IInfoWindowAdapter;
import com.quadarix.core.models.MPIMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Selecting, filtering and highlighting locations on MapControl with the Mapbox adapter in a host view,
 * on the stored data set behind the key check: building b1 has floors 0 (loc-01…loc-10, the booths loc-21…
 * loc-28) and 1 (loc-11…loc-20); loc-01…06 and loc-11…16 are meeting rooms, loc-09 is the stairs (a point).
 */
@RunWith(RobolectricTestRunner.class)
public class MapSelectionTest {
    /** The fill colour of the SDK's selection rule. */
    private static final String SELECTED_FILL = "#EF6CCE";

    private MapView mapView;

    private MapControl open() throws Exception {
        mapView = MapFixture.show();
        MapControl mapControl = MapFixture.open(mapView, MPSelectionMode.AUTOMATIC);
        mapControl.goTo(QuadaRix.getBuildings().getBuilding("b1"));
        waitFor(() -> drawn().contains("loc-01"));
        return mapControl;
    }

    /** The ids of the locations whose markers are drawn. */
    private List<String> drawn() {
        List<String> ids = new ArrayList<>();
        for (Feature f : features(mapView, "MIGeoJsonSource")) {
            if (f.hasProperty("locationId") && f.hasProperty("isFeature")) ids.add(f.getStringProperty("locationId"));
        }
        return ids;
    }

    /** The fill colour of the drawn area of a location, or null. */
    private String fill(String locationId) {
        for (Feature f : features(mapView, "MIGeoJsonSource")) {
            if ((locationId + "area").equals(f.id())) return f.getStringProperty("fillColor");
        }
        return null;
    }

    /** The text of the default info window shown over the map, or null. */
    private String infoWindow() {
        TextView title = mapView.findViewById(R.id.info_title);
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void selectingALocationOnAnotherFloorShowsItsFloorInfoWindowAndSelectionRule() throws Exception {
        MapControl mapControl = open();
        List<String> selected = new CopyOnWriteArrayList<>();
        List<String> closed = new CopyOnWriteArrayList<>();
        mapControl.setOnLocationSelectedListener(l -> selected.add(l.getLocationId()));
        mapControl.setOnMarkerInfoWindowCloseListener(m -> closed.add(m.getId()));

        mapControl.selectLocation("loc-16", new MPSelectionBehavior.Builder().build());
        waitFor(() -> SELECTED_FILL.equals(fill("loc-16")));
        assertEquals(List.of("loc-16"), selected);
        assertEquals(1, mapControl.getCurrentFloorIndex());
        assertFalse(drawn().contains("loc-06"));
        waitFor(() -> "Fjord room".equals(infoWindow()));

        mapControl.deSelectLocation();
        waitFor(() -> infoWindow() == null);
        // The room's own rule draws no area.
        waitFor(() -> fill("loc-16") == null);
        assertEquals(List.of("loc-16"), closed);
    }

    @Test
    public void theInfoWindowShowsOnceTheSelectionIsDrawnAndTheNextSelectionClosesIt() throws Exception {
        MapControl mapControl = open();
        List<String> closed = new CopyOnWriteArrayList<>();
        mapControl.setOnMarkerInfoWindowCloseListener(m -> closed.add(m.getId()));
        MPSelectionBehavior still = new MPSelectionBehavior.Builder().setMoveCamera(false).build();

        // Each on a floor not shown when it is selected: no camera move redraws the map.
        mapControl.selectLocation("loc-16", still);
        waitFor(() -> "Fjord room".equals(infoWindow()));
        mapControl.selectLocation("loc-01", still);
        waitFor(() -> "Aurora room".equals(infoWindow()));
        assertEquals(List.of("loc-16"), closed);
    }

    @Test
    public void theSelectionBehaviourDecidesFloorCameraAndInfoWindow() throws Exception {
        MapControl mapControl = open();
        Point before = mapView.getMapboxMap().getCameraState().getCenter();

        // Neither floor change nor camera move nor info window: the selection is only drawn, on its floor.
        mapControl.selectLocation(QuadaRix.getLocationById("loc-16"), new MPSelectionBehavior.Builder()
                .setAllowFloorChange(false).setMoveCamera(false).setShowInfoWindow(false).build());
        idle();
        assertEquals(0, mapControl.getCurrentFloorIndex());
        assertEquals(before, mapView.getMapboxMap().getCameraState().getCenter());
        assertNull(infoWindow());

        // On the floor shown: the camera goes to the location, whose rule turns to the selection's.
        MPLocation booth = QuadaRix.getLocationById("loc-21");
        mapControl.selectLocation(booth, new MPSelectionBehavior.Builder().setAnimationDuration(0).build());
        waitFor(() -> SELECTED_FILL.equals(fill("loc-21")));
        waitFor(() -> "Acme Robotics".equals(infoWindow()));
        Point center = mapView.getMapboxMap().getCameraState().getCenter();
        assertEquals(booth.getPosition().getLat(), center.latitude(), 1e-4);
        assertEquals(booth.getPosition().getLng(), center.longitude(), 1e-4);

        // The room selected before is drawn by its own rule again.
        mapControl.selectFloor(1);
        waitFor(() -> drawn().contains("loc-16"));
        assertNull(fill("loc-16"));
    }

    @Test
    public void aTapOnARoomSelectsItAndATapOnNothingDeselects() throws Exception {
        MapControl mapControl = open();
        // The room is tapped on its floor: a tap on its raised extrusion is a feature click of its own.
        mapControl.setHiddenFeatures(List.of(MPFeatureType.EXTRUSION_3D));
        idle();
        List<Integer> clicks = new CopyOnWriteArrayList<>();
        mapControl.setOnMapClickListener((point, locations) -> {
            clicks.add(locations.size());
            return false;
        });

        // Inside Aurora room (loc-01), off its marker.
        tap(mapView, Point.fromLngLat(12.55054, 55.70024));
        waitFor(() -> SELECTED_FILL.equals(fill("loc-01")));
        waitFor(() -> "Aurora room".equals(infoWindow()));
        assertEquals(List.of(1), clicks);

        // Far from the building: nothing is hit, the selection goes.
        tap(mapView, Point.fromLngLat(12.54990, 55.69990));
        waitFor(() -> infoWindow() == null);
        waitFor(() -> !SELECTED_FILL.equals(fill("loc-01")));
        assertEquals(List.of(1, 0), clicks);
    }

    @Test
    public void aTapOnAMarkerSelectsItsLocationAndTheInfoWindowAdapterShowsIt() throws Exception {
        MapControl mapControl = open();
        List<String> markers = new CopyOnWriteArrayList<>();
        List<String> infoClicks = new CopyOnWriteArrayList<>();
        mapControl.setOnMarkerClickListener(m -> {
            markers.add(m.getId());
            return false;
        });
        mapControl.setOnMarkerInfoWindowClickListener(m -> infoClicks.add(m.getId()));
        mapControl.setInfoWindowAdapter(new IInfoWindowAdapter(mapView.getContext()) {
            @Override
            public View getInfoWindow(MPIMarker marker) {
                return null;
            }

            @Override
            public View getInfoContents(MPIMarker marker) {
                Button button = new Button(getContext());
                button.setText("Open " + QuadaRix.getLocationById(marker.getId()).getName());
                return button;
            }
        });

        MPPoint stairs = QuadaRix.getLocationById("loc-09").getPosition();
        tap(mapView, Point.fromLngLat(stairs.getLng(), stairs.getLat()));
        waitFor(() -> markers.contains("loc-09"));
        // Its floating label is drawn once: not also as a graphic label.
        List<String> layers = new ArrayList<>();
        mapView.getMapboxMap().queryRenderedFeatures(new RenderedQueryGeometry(mapView.getMapboxMap().pixelForCoordinate(
                        Point.fromLngLat(stairs.getLng(), stairs.getLat()))),
                new RenderedQueryOptions(List.of("poiLayer", "poiNoCollisionLayer", "graphicLabelLayer", "graphicLabelNoCollisionLayer"), null),
                r -> r.getValue().forEach(q -> {
                    if ("loc-09".equals(q.getQueriedFeature().getFeature().id())) layers.addAll(q.getLayers());
                }));
        assertEquals(1, layers.size());
        AtomicReference<Button> shown = new AtomicReference<>();
        waitFor(() -> {
            for (int i = 0; i < mapView.getChildCount(); i++) {
                if (mapView.getChildAt(i) instanceof Button) shown.set((Button) mapView.getChildAt(i));
            }
            return shown.get() != null;
        });
        assertEquals("Open Stairs", shown.get().getText().toString());
        shown.get().performClick();
        assertEquals(List.of("loc-09"), infoClicks);

        // With the info window off for clicked locations, a tap selects without one.
        mapControl.showInfoWindowOnClickedLocation(false);
        MPPoint entrance = QuadaRix.getLocationById("loc-31").getPosition();
        tap(mapView, Point.fromLngLat(entrance.getLng(), entrance.getLat()));
        waitFor(() -> markers.contains("loc-31"));
        waitFor(() -> shown.get().getParent() == null);
        idle();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            assertFalse(mapView.getChildAt(i) instanceof Button);
        }
    }

    /** A listener that notes each result it is told in the list. */
    private static MPSuccessListener noting(List<String> results) {
        return new MPSuccessListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        };
    }

    @Test
    public void aFilterDrawsOnlyItsLocationsAndFitsTheCamera() throws Exception {
        MapControl mapControl = open();
        List<String> results = new CopyOnWriteArrayList<>();
        mapControl.setFilter(new MPFilter.Builder().setCategories(List.of("meeting")).setFloorIndex(0).build(),
                new MPFilterBehavior.Builder().setAnimationDuration(0).build(), noting(results));
        waitFor(() -> !drawn().contains("loc-09"));
        assertEquals(List.of("success"), results);
        List<String> drawn = drawn();
        assertTrue(drawn.containsAll(List.of("loc-01", "loc-06")));
        assertFalse(drawn.contains("loc-07"));
        assertFalse(drawn.contains("loc-21"));
        // The camera frames the six rooms: their middle is in the centre of the view.
        Point center = mapView.getMapboxMap().getCameraState().getCenter();
        assertEquals(55.70045, center.latitude(), 1e-4);
        assertEquals(12.55085, center.longitude(), 1e-4);

        mapControl.clearFilter();
        waitFor(() -> drawn().contains("loc-09"));
        assertTrue(drawn().contains("loc-21"));
    }

    @Test
    public void aListFilterAndAHighlightMarkTheirLocations() throws Exception {
        MapControl mapControl = open();
        MPLocation aurora = QuadaRix.getLocationById("loc-01");
        MPLocation borealis = QuadaRix.getLocationById("loc-02");
        // The rooms' own rules draw no area: both get one that does, under their own rule's parent, which the
        // manager keeps (a rule holds its parent weakly, and the replaced rule is let go).
        String blue = "#3366CC";
        DisplayRuleManager rules = QuadaRix.getInternal().getDisplayRuleManager().get();
        for (MPLocation room : List.of(aurora, borealis)) {
            assertTrue(QuadaRix.addDisplayRuleForLocation(room, new MPDisplayRule(new MPImmutableDisplayRule.Builder("area")
                    .setPolygonDisplayRule(new ShapeStyle.Builder().setVisible(true).setFillColor(blue).setFillOpacity(1f)
                            .setZoomFrom(0f).setZoomTo(999f).build()).build(), rules.getLocationRule(room).getParentReference())));
        }
        Point before = mapView.getMapboxMap().getCameraState().getCenter();

        assertTrue(mapControl.setFilter(new ArrayList<>(List.of(aurora, borealis)), new MPFilterBehavior.Builder().setMoveCamera(false).build()));
        waitFor(() -> !drawn().contains("loc-03") && blue.equals(fill("loc-02")));
        assertTrue(drawn().containsAll(List.of("loc-01", "loc-02")));
        assertFalse(drawn().contains("loc-09"));
        assertEquals(before, mapView.getMapboxMap().getCameraState().getCenter());

        // The highlight darkens the room's area (lightness -0.1) and the camera frames it. A pass drawn while the camera
        // eases in, with both rooms out of view, leaves them out for a moment: the wait is for the darker colour.
        mapControl.setHighlight(List.of(borealis), new MPHighlightBehavior.Builder().setAnimationDuration(0).build());
        waitFor(() -> "#2E5CB8".equals(fill("loc-02")));
        assertEquals(blue, fill("loc-01"));
        Point center = mapView.getMapboxMap().getCameraState().getCenter();
        assertEquals(borealis.getPosition().getLat(), center.latitude(), 1e-4);
        assertEquals(borealis.getPosition().getLng(), center.longitude(), 1e-4);

        mapControl.clearHighlight();
        waitFor(() -> blue.equals(fill("loc-02")));
        assertFalse(drawn().contains("loc-03"));
    }

    @Test
    public void aFilterThatFindsNothingReportsSuccessAndLeavesTheMapUnfiltered() throws Exception {
        MapControl mapControl = open();
        mapControl.selectLocation("loc-01", new MPSelectionBehavior.Builder().setMoveCamera(false).build());
        waitFor(() -> SELECTED_FILL.equals(fill("loc-01")));
        Point before = mapView.getMapboxMap().getCameraState().getCenter();
        List<String> results = new CopyOnWriteArrayList<>();
        mapControl.setFilter(new MPFilter.Builder().setCategories(List.of("no-such-category")).build(),
                new MPFilterBehavior.Builder().build(), noting(results));
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("success"), results);
        // The selection goes; no camera move; every location of the floor is drawn.
        waitFor(() -> !SELECTED_FILL.equals(fill("loc-01")));
        assertEquals(before, mapView.getMapboxMap().getCameraState().getCenter());
        assertTrue(drawn().containsAll(List.of("loc-01", "loc-09", "loc-21")));
        assertNotEquals(SELECTED_FILL, fill("loc-01"));
    }

    @Test
    public void aHighlightWithoutACameraMoveIsDrawnAtOnce() throws Exception {
        MapControl mapControl = open();
        MPLocation borealis = QuadaRix.getLocationById("loc-02");
        String blue = "#3366CC";
        DisplayRuleManager rules = QuadaRix.getInternal().getDisplayRuleManager().get();
        assertTrue(QuadaRix.addDisplayRuleForLocation(borealis, new MPDisplayRule(new MPImmutableDisplayRule.Builder("area")
                .setPolygonDisplayRule(new ShapeStyle.Builder().setVisible(true).setFillColor(blue).setFillOpacity(1f)
                        .setZoomFrom(0f).setZoomTo(999f).build()).build(), rules.getLocationRule(borealis).getParentReference())));
        mapControl.goTo(borealis);
        waitFor(() -> blue.equals(fill("loc-02")));
        // The camera comes to rest: no move is left to redraw the map.
        for (int i = 0; i < 15; i++) {
            idle();
            Thread.sleep(50);
        }

        mapControl.setHighlight(List.of(borealis), new MPHighlightBehavior.Builder().setMoveCamera(false).build());
        waitFor(() -> !blue.equals(fill("loc-02")));
        assertNotNull(fill("loc-02"));
    }
}
