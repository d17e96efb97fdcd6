/*
 * Drives a MapControl opened through MapFixture on a Robolectric-hosted MapView and checks what it
 * draws by querying the Mapbox style directly: location ids in the location source, floor plan,
 * extrusion and wall features, visible raster tiles and icon pixels. open() stores the MapView in
 * a field that the query helpers read, so each test calls it first. Drawing and camera moves are
 * asynchronous, so results are awaited with MapFixture.waitFor, which polls a condition while
 * running the main looper. The tests cover floor selection, the venue and building that follow the
 * camera, display rules, hidden features, the floor selector's fade, map styles and padded goTo.
 */
package com.quadarix.core;

import static com.quadarix.core.MapFixture.features;
import static com.quadarix.core.MapFixture.tap;
import static com.quadarix.core.MapFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.mapbox.geojson.Feature;
import com.mapbox.maps.Image;
import com.mapbox.maps.MapView;
import com.mapbox.geojson.Point;
import com.mapbox.maps.ScreenCoordinate;
import com.mapbox.maps.Style;
import com.mapbox.maps.StyleObjectInfo;
import com.mapbox.maps.extension.style.layers.LayerUtils;
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility;
import com.mapbox.maps.extension.style.sources.SourceUtils;
import com.mapbox.maps.extension.style.sources.generated.RasterSource;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPMapStyle;
import com.quadarix.mapbox.MPMapConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MapControl with the Mapbox adapter in a host view, on the stored data set
 * behind the key check: building b1 of venue v1 has floors 0 (loc-01…loc-10) and 1 (loc-11…loc-20).
 */
@RunWith(RobolectricTestRunner.class)
public class MapControlTest {
    /**
     * Set by open() and read by every query helper below; it is null until open() has run.
     */
    private MapView mapView;

    /**
     * Builds a new host Activity and MapView for each test through MapFixture.show, which also
     * loads the SDK, then blocks until MapControl.create reports back with no error.
     */
    private MapControl open() throws Exception {
        mapView = MapFixture.show();
        // README's config: the building and floor selection modes are left to their defaults.
        return MapFixture.open(new MPMapConfig((Activity) mapView.getContext(), mapView));
    }

    /** The location ids of the features the map's location source holds. */
    private List<String> drawn() {
        List<String> ids = new ArrayList<>();
        // The source holds other features too, such as those with an isFeature property. Only
        // features carrying a locationId are listed, so the result is the set of locations drawn.
        for (Feature f : features(mapView, "MIGeoJsonSource")) {
            if (f.hasProperty("locationId")) ids.add(f.getStringProperty("locationId"));
        }
        return ids;
    }

    /** A property of the drawn feature with the given id, or null. */
    private String drawnProperty(String featureId, String property) {
        // Scans the whole source on each call and returns the first feature whose id matches and
        // that has the property. A matching feature without the property gives null, not an
        // exception.
        for (Feature f : features(mapView, "MIGeoJsonSource")) {
            if (featureId.equals(f.id()) && f.hasProperty(property)) return f.getStringProperty(property);
        }
        return null;
    }

    @Test
    public void showsTheMapAndDrawsTheLocationsOfTheFloorInView() throws Exception {
        MapControl mapControl = open();
        mapControl.goTo(QuadaRix.getBuildings().getBuilding("b1"));
        // goTo returns before the floor's features are drawn; checking the source before this wait
        // would see it empty.
        waitFor(() -> drawn().contains("loc-01"));

        assertEquals(0, mapControl.getCurrentFloorIndex());
        List<String> drawn = drawn();
        assertTrue(drawn.containsAll(List.of("loc-01", "loc-06", "loc-10")));
        // loc-11 belongs to floor 1, so its absence shows that only the current floor's locations
        // are drawn.
        assertFalse(drawn.contains("loc-11"));
        // A zoom above 15 shows that goTo brought the camera close to the building, not just over
        // it.
        assertTrue(mapControl.getCurrentQuadaRixZoom() > 15);

        // The floor's plan and the rooms' extrusions and walls are drawn from the locations' derived geometry.
        waitFor(() -> !features(mapView, "floorplanSource").isEmpty()
                && features(mapView, "extrusionSource").stream().anyMatch(f -> "loc-06".equals(f.id()))
                && features(mapView, "wallSource").stream().anyMatch(f -> "loc-06".equals(f.id())));
        // The plan lies flat under the rooms: it is not raised as a wall.
        String floorPlan = features(mapView, "floorplanSource").get(0).id();
        // If the plan's id appeared among the wall features, the plan would be extruded like a
        // room.
        assertTrue(features(mapView, "wallSource").stream().noneMatch(f -> floorPlan.equals(f.id())));
        // The plan and the venue are drawn as areas, with no marker labelled with their names.
        assertTrue(features(mapView, "MIGeoJsonSource").stream().noneMatch(f -> f.hasProperty("isFeature")
                && List.of("Exhibition Hall", "Ground floor").contains(f.getStringProperty("formattedLabel"))));
    }

    @Test
    public void selectingAFloorDrawsItsLocationsAndTellsTheFloorListeners() throws Exception {
        MapControl mapControl = open();
        mapControl.goTo(QuadaRix.getBuildings().getBuilding("b1"));
        waitFor(() -> drawn().contains("loc-01"));
        List<String> floors = new ArrayList<>();
        // Records each update as "buildingId/floorIndex", with the text "null" for no building, so
        // a building and floor pair can be checked with one contains.
        mapControl.addOnFloorUpdateListener((building, floorIndex) -> floors.add((building == null ? null : building.getId()) + "/" + floorIndex));

        mapControl.selectFloor(1);
        waitFor(() -> drawn().contains("loc-11"));

        assertEquals(1, mapControl.getCurrentFloorIndex());
        assertFalse(drawn().contains("loc-01"));
        // The check uses contains, so any other updates the listener hears do not fail it.
        assertTrue(floors.contains("b1/1"));
        assertEquals(1, mapControl.getCurrentBuildingFloor().getFloorIndex());
    }

    @Test
    public void theVenueAndBuildingAtTheCameraTargetFollowTheCamera() throws Exception {
        MapControl mapControl = open();
        List<String> venues = new ArrayList<>();
        List<String> buildings = new ArrayList<>();
        // Both listeners record null when the camera target leaves a venue or building, so the
        // last entry of each list is the latest state.
        mapControl.setOnCurrentVenueChangedListener(v -> venues.add(v == null ? null : v.getId()));
        mapControl.setOnCurrentBuildingChangedListener(b -> buildings.add(b == null ? null : b.getId()));

        mapControl.goTo(QuadaRix.getVenues().getVenue("v1"));
        waitFor(() -> mapControl.getCurrentBuilding() != null);
        assertEquals("v1", mapControl.getCurrentVenue().getId());
        assertEquals("b1", mapControl.getCurrentBuilding().getId());
        // Only the last entries are compared, because the listeners can fire several times while
        // the camera moves.
        assertEquals("v1", venues.get(venues.size() - 1));
        assertEquals("b1", buildings.get(buildings.size() - 1));
        assertEquals(0, mapControl.getCurrentFloorIndex());

        // Far from the venue: nothing is at the camera target any more.
        mapControl.getMapProvider().getCameraOperator().animateCamera(new MPLatLng(55.80, 12.70));
        // Polled, because the current venue is updated only after the camera animation has moved
        // the target.
        waitFor(() -> mapControl.getCurrentVenue() == null);
        assertNull(venues.get(venues.size() - 1));
        // Leaving the venue also clears the current building.
        assertNull(mapControl.getCurrentBuilding());
    }

    @Test
    public void aLocationIsDrawnByItsDisplayRuleAndRedrawnWhenTheRuleChanges() throws Exception {
        MapControl mapControl = open();
        mapControl.goTo(QuadaRix.getBuildings().getBuilding("b1"));
        waitFor(() -> drawn().contains("loc-06"));
        MPLocation room = QuadaRix.getLocationById("loc-06");
        // The rule's label "{{name}}" is drawn as the room's name.
        assertEquals("{{name}}", QuadaRix.getDisplayRule(room).getLabel());
        // The label drawn is the rule's "{{name}}" template filled in with the room's name.
        assertEquals("Fjord room", drawnProperty("loc-06", "formattedLabel"));

        // The building's own rule hides what it is given to.
        MPDisplayRule hidden = QuadaRix.getInternal().getDisplayRuleManager().get().getLocationRule(QuadaRix.getLocationById("b1"));
        // addDisplayRuleForLocation returns true when the rule is taken. refresh() then redraws,
        // so the change reaches the map source.
        assertTrue(QuadaRix.addDisplayRuleForLocation(room, hidden));
        mapControl.refresh();
        waitFor(() -> !drawn().contains("loc-06"));
        // loc-05 is still drawn, so only the room given the hiding rule disappears, not the rest
        // of its floor.
        assertTrue(drawn().contains("loc-05"));

        mapControl.setHiddenFeatures(List.of(MPFeatureType.WALLS_2D));
        assertEquals(List.of(MPFeatureType.WALLS_2D), mapControl.getHiddenFeatures());
        // The 2D walls are the floor's plan (loaded with the solution's 2D walls): no longer shown.
        Style style = mapView.getMapboxMap().getStyle();
        // Both plan layers must reach visibility NONE. The check is polled because the layer
        // change is applied asynchronously.
        waitFor(() -> LayerUtils.getLayer(style, "floorplanLineLayer").getPropertyValue("visibility") == Visibility.NONE
                && LayerUtils.getLayer(style, "floorplanFillLayer").getPropertyValue("visibility") == Visibility.NONE);
        // Passing null clears the list; getHiddenFeatures then returns an empty list, not null.
        mapControl.setHiddenFeatures(null);
        assertTrue(mapControl.getHiddenFeatures().isEmpty());
    }

    @Test
    public void theFloorSelectorFadedOutBelowItsZoomLetsATapThroughToTheMap() throws Exception {
        MapControl mapControl = open();
        mapControl.goTo(QuadaRix.getBuildings().getBuilding("b1"));
        MPLatLng centre = new MPLatLng(55.7005, 12.5515);
        // Zoom 18 over the building with a 10 ms animation, a zoom at which the floor selector is
        // fully shown.
        mapControl.getMapProvider().getCameraOperator().animateCamera(new MPCameraPosition(centre, 18f, 0f, 0f), 10, null);
        View selector = mapControl.getFloorSelector().getView();
        View list = selector.findViewById(R.id.misdk_floor_selector_list);
        // The wait needs both full opacity and a laid-out list, because the list's size and
        // position are used for the tap below.
        waitFor(() -> selector.getAlpha() == 1f && list.getHeight() > 0);
        List<MPLatLng> clicks = new CopyOnWriteArrayList<>();
        mapControl.setOnMapClickListener((point, locations) -> clicks.add(point));

        // Zoom 15 is below the selector's zoom, so the selector fades to alpha 0.
        mapControl.getMapProvider().getCameraOperator().animateCamera(new MPCameraPosition(centre, 15f, 0f, 0f), 10, null);
        waitFor(() -> selector.getAlpha() == 0f);
        // at holds the list's window position and map holds the MapView's. Their difference plus
        // half the list's size gives the list's centre in map pixels. For example, a 100×400 list
        // at (900, 300) in a map at (0, 50) gives pixel (950, 450), which is turned into a
        // coordinate because tap takes a point.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        int[] map = new int[2];
        mapView.getLocationInWindow(map);
        tap(mapView, mapView.getMapboxMap().coordinateForPixel(new ScreenCoordinate(
                at[0] - map[0] + list.getWidth() / 2.0, at[1] - map[1] + list.getHeight() / 2.0)));
        // Exactly one click means the tap on the faded list went through to the map.
        waitFor(() -> clicks.size() == 1);
    }

    /** The colour in the middle of a location's drawn icon. */
    private int middle(String locationId) {
        // Looks up the style image named by the feature's iconId. When there is none it returns 0,
        // which never equals Color.RED, so a wait on it keeps polling.
        Image icon = mapView.getMapboxMap().getStyle().getStyleImage(drawnProperty(locationId, "iconId"));
        if (icon == null) return 0;
        Bitmap pixels = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        // duplicate() gives a buffer with its own position over the same bytes, so rewinding it
        // leaves the image buffer's position untouched.
        pixels.copyPixelsFromBuffer(icon.getData().getBuffer().duplicate().rewind());
        return pixels.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    /**
     * Native graphics mode makes Robolectric rasterise drawables into real pixels, which the
     * colour check in middle needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLocationsMarkerShowsTheIconOfItsRule() throws Exception {
        MapControl mapControl = open();
        mapControl.goTo(QuadaRix.getBuildings().getBuilding("b1"));
        waitFor(() -> drawn().contains("loc-09"));

        // Gives loc-09's rule a circle icon with the colour red. refresh() redraws the marker, and
        // the wait ends once the icon's centre pixel is red.
        QuadaRix.getDisplayRule(QuadaRix.getLocationById("loc-09")).setIcon(R.drawable.misdk_ic_circle, Color.RED);
        mapControl.refresh();
        waitFor(() -> middle("loc-09") == Color.RED);
    }

    /** The tile URL templates of the tile overlays the map shows. */
    private List<String> shownTiles() {
        // Lists each raster layer whose visibility is not NONE. Its tile templates are read from
        // the source stored under the layer's own id.
        Style style = mapView.getMapboxMap().getStyle();
        List<String> tiles = new ArrayList<>();
        for (StyleObjectInfo info : style.getStyleLayers()) {
            if (info.getType().equals("raster") && LayerUtils.getLayer(style, info.getId()).getPropertyValue("visibility") != Visibility.NONE) {
                tiles.addAll(((RasterSource) SourceUtils.getSource(style, info.getId())).getTiles());
            }
        }
        return tiles;
    }

    @Test
    public void theVenuesMapStyleShowsItsTilesOfTheCurrentFloor() throws Exception {
        MapControl mapControl = open();
        mapControl.goTo(QuadaRix.getBuildings().getBuilding("b1"));
        // %d is the floor index: floor 1 gives .../default/1/{z}/{x}/{y}.png.
        String tiles = "https://cdn.example/quadarix/tiles/v1/default/%d/{z}/{x}/{y}.png";
        // Comparing with a one-element list requires exactly one visible raster layer, the current
        // floor's.
        waitFor(() -> shownTiles().equals(List.of(String.format(tiles, 0))));
        assertEquals("default", mapControl.getMapStyle().getFolder());

        mapControl.selectFloor(1);
        waitFor(() -> shownTiles().equals(List.of(String.format(tiles, 1))));
        // A style taken from the venue's list is read back as an equal object.
        mapControl.setMapStyle(QuadaRix.getMapStyles().get(0));
        assertEquals(QuadaRix.getMapStyles().get(0), mapControl.getMapStyle());
        // A style the app builds, of the folder and name of the venue's second one, is taken.
        mapControl.setMapStyle(new MPMapStyle("dark", "Dark"));
        // Floor 1 stays selected, so the app-built "dark" style shows dark/1 tiles in place of
        // default/1.
        waitFor(() -> shownTiles().equals(List.of(String.format(tiles.replace("default", "dark"), 1))));
    }

    @Test
    public void goToCentresTheEntityInThePaddedMapAndTheCameraListenersHearTheMove() throws Exception {
        MapControl mapControl = open();
        List<MPCameraEvent> events = new CopyOnWriteArrayList<>();
        // Registered before the padding and goTo, so the IDLE event at the end of the move is
        // heard.
        mapControl.addOnCameraEventListener(events::add);
        // The second argument is the top padding, as getMapViewPaddingTop confirms with 200.
        mapControl.setMapPadding(0, 200, 0, 0);
        assertEquals(200, mapControl.getMapViewPaddingTop());

        MPLocation booth = QuadaRix.getLocationById("loc-21");
        mapControl.goTo(booth);
        waitFor(() -> events.contains(MPCameraEvent.IDLE));
        MPPoint at = booth.getPosition();
        // The booth must sit at the centre of the area below the 200 px top padding: x = width/2
        // and y = 200 + (height − 200)/2. For example, a height of 800 gives y = 500. A tolerance
        // of 2 px is allowed.
        waitFor(() -> {
            ScreenCoordinate pixel = mapView.getMapboxMap().pixelForCoordinate(Point.fromLngLat(at.getLng(), at.getLat()));
            return Math.abs(pixel.getX() - mapView.getWidth() / 2.0) < 2
                    && Math.abs(pixel.getY() - (200 + (mapView.getHeight() - 200) / 2.0)) < 2;
        });
        // A zoom above 17 shows that goTo zooms closer for a single location than the test above
        // saw for a building.
        assertTrue(mapControl.getCurrentQuadaRixZoom() > 17);
    }
}
