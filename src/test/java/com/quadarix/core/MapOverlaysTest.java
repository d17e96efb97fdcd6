/*
 * Tests overlays that MapControl draws over the location markers. Overlapping markers are merged
 * into clusters, with adapter or badge icons and a tap listener. The user's position dot is fed by
 * an app position provider, and live-data badges arrive over MQTT from a stub server. open()
 * stores the MapView that the drawn and drawnIds helpers query, and camera points the map at a
 * location. Waits here poll for up to 60 s rather than MapFixture's default. Position and Provider
 * stand in for device positioning; Provider keeps its listeners in a list so the tests can check
 * when the SDK subscribes and unsubscribes.
 */
package com.quadarix.core;

import static com.quadarix.core.MapFixture.features;
import static com.quadarix.core.MapFixture.idle;
import static com.quadarix.core.MapFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.maps.Image;
import com.mapbox.maps.MapView;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPLatLng;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubs.quadarix.QuadarixServer;

/**
 * MapControl in a host view on the stored data set, behind the key check: clusters of location
 * markers, the user's position and live badges.
 */
@RunWith(RobolectricTestRunner.class)
public class MapOverlaysTest {
    /**
     * Set by open() and read by drawn, drawnIds, clusterImage and the source queries.
     */
    private MapView mapView;

    private MapControl open() throws Exception {
        mapView = MapFixture.show();
        // A null building selection mode; MapFixture.open sets floor selection to automatic.
        return MapFixture.open(mapView, null);
    }

    /**
     * Shadows MapFixture's waitFor for this class, raising the limit to 60 s.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        MapFixture.waitFor(60_000, condition);
    }

    /**
     * Returns the first feature of the location source with the given id, or null, which the waits
     * use to tell whether a location is drawn.
     */
    private Feature drawn(String id) {
        for (Feature f : features(mapView, "MIGeoJsonSource")) {
            if (id.equals(f.id())) return f;
        }
        return null;
    }

    /**
     * Unlike the helper in MapControlTest, this lists every feature id, including cluster ids of
     * the form "LocationCluster-…".
     */
    private List<String> drawnIds() {
        List<String> ids = new ArrayList<>();
        for (Feature f : features(mapView, "MIGeoJsonSource")) ids.add(f.id());
        return ids;
    }

    /**
     * Points the camera at the location's point with a 10 ms animation and bearing and tilt of 0.
     */
    private void camera(MapControl mapControl, String locationId, float zoom) {
        MPLatLng target = QuadaRix.getLocationById(locationId).getPoint().getLatLng();
        mapControl.getMapProvider().getCameraOperator().animateCamera(new MPCameraPosition(target, zoom, 0f, 0f), 10, null);
    }

    /**
     * Sorting makes the text independent of the order the locations come in: [loc-25, loc-21]
     * becomes "[loc-21, loc-25]".
     */
    private static String ids(List<MPLocation> locations) {
        List<String> ids = new ArrayList<>();
        for (MPLocation l : locations) ids.add(l.getLocationId());
        Collections.sort(ids);
        return ids.toString();
    }

    /**
     * Kept in sorted order so that its toString equals what ids() gives for the same four
     * locations.
     */
    private static final List<String> BOOTHS = List.of("loc-21", "loc-23", "loc-25", "loc-27");

    /**
     * The exhibitor booths of floor 0 (a row of four, 18 m apart, shown from zoom 13) with the
     * camera on them at zoom 14, where their icons overlap.
     */
    private MapControl clusteredBooths(MPClusterIconAdapter adapter) throws Exception {
        MapControl mapControl = open();
        // The adapter is set before the camera moves, so the clusters drawn at zoom 14 are made
        // with it.
        mapControl.setClusterIconAdapter(adapter);
        camera(mapControl, "loc-23", 14f);
        // The wait needs a cluster feature and also no booth drawn on its own, so all four have
        // been merged.
        waitFor(() -> drawnIds().stream().anyMatch(id -> id.startsWith("LocationCluster-"))
                && drawnIds().stream().noneMatch(BOOTHS::contains));
        return mapControl;
    }

    @Test
    public void overlappingMarkersOfOneTypeAreDrawnAsAClusterWhoseTapReachesTheListener() throws Exception {
        List<String> iconsMade = new CopyOnWriteArrayList<>();
        // A 30 px bitmap, a width the test can recognise in the style image.
        Bitmap clusterIcon = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // The adapter records the sorted members of each cluster it is asked to draw.
        MapControl mapControl = clusteredBooths(locations -> {
            iconsMade.add(ids(locations));
            return clusterIcon;
        });
        List<String> clusters = drawnIds().stream().filter(id -> id.startsWith("LocationCluster-")).collect(Collectors.toList());
        // A single cluster holds all four booths.
        assertEquals(1, clusters.size());
        Feature cluster = drawn(clusters.get(0));
        assertTrue(iconsMade.contains(BOOTHS.toString()));
        // A style image 30 px wide shows that the cluster is drawn with the adapter's bitmap.
        assertEquals(30, mapView.getMapboxMap().getStyle().getStyleImage(cluster.getStringProperty("iconId")).getWidth());

        List<String> clicked = new CopyOnWriteArrayList<>();
        // The listener returns true and records the sorted members of the tapped cluster.
        mapControl.setOnLocationClusterClickListener((center, locations) -> {
            clicked.add(ids(locations));
            return true;
        });
        // Taps the cluster feature's own point, converted to screen pixels by tap.
        tap(mapView, (Point) cluster.geometry());
        waitFor(() -> !clicked.isEmpty());
        // Exactly one click was heard, and it carried all four booths.
        assertEquals(List.of(BOOTHS.toString()), clicked);
    }

    @Test
    public void clustersSplitIntoTheirLocationsWhenZoomedIn() throws Exception {
        MapControl mapControl = clusteredBooths(null);
        // At zoom 17 the booths, 18 m apart, no longer overlap, so the cluster gives way to the
        // four markers.
        camera(mapControl, "loc-23", 17f);
        waitFor(() -> drawnIds().containsAll(BOOTHS));
        assertTrue(drawnIds().stream().noneMatch(id -> id.startsWith("LocationCluster-")));
    }

    /** The bytes of the image of the cluster drawn. */
    private ByteBuffer clusterImage() {
        // Takes the first cluster drawn; get() throws when there is none, which fails the test.
        String cluster = drawnIds().stream().filter(id -> id.startsWith("LocationCluster-")).findFirst().get();
        // duplicate().rewind() reads the bytes from the start without moving the style image's own
        // buffer.
        return mapView.getMapboxMap().getStyle().getStyleImage(drawn(cluster).getStringProperty("iconId")).getData().getBuffer().duplicate().rewind();
    }

    /**
     * With no image from an adapter, a cluster shows its locations' icon, the marker of a booth alone, with the
     * cluster's size on a badge.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aClusterIconAdapterThatGivesNoImageLeavesTheBadgeWithTheClustersSize() throws Exception {
        MapControl mapControl = clusteredBooths(null);
        // Read before zooming in, while a cluster feature is still drawn for clusterImage to find.
        ByteBuffer sizeBadge = clusterImage();
        camera(mapControl, "loc-23", 17f);
        waitFor(() -> drawnIds().containsAll(BOOTHS));
        Image marker = mapView.getMapboxMap().getStyle().getStyleImage(drawn("loc-23").getStringProperty("iconId"));
        Bitmap booth = Bitmap.createBitmap(marker.getWidth(), marker.getHeight(), Bitmap.Config.ARGB_8888);
        booth.copyPixelsFromBuffer(marker.getData().getBuffer().duplicate().rewind());
        // The expected image is the single booth marker with a badge for 4, the cluster's size.
        Bitmap badged = BadgeRenderer2.renderBadge(booth, BOOTHS.size());
        ByteBuffer expected = ByteBuffer.allocate(badged.getByteCount());
        // copyPixelsToBuffer leaves the position at the end, so the buffer is rewound before the
        // comparison. ByteBuffer.equals compares the remaining bytes.
        badged.copyPixelsToBuffer(expected);
        assertEquals(expected.rewind(), sizeBadge);

        // Opens a new map whose adapter returns null for every cluster; the bytes must match those
        // drawn with no adapter at all.
        clusteredBooths(locations -> null);
        assertEquals(sizeBadge, clusterImage());
    }

    @Test
    public void aClustersMarkerStandsOnItsMembersFloorToTakeInTheMarkersItOverlaps() throws Exception {
        // Only the SDK's data is needed here; no map is opened.
        SdkFixture.ready();
        // loc-22 and loc-24 lie on floor 1, so the cluster's representative must report floor 1.
        LocationCluster upstairs = new LocationCluster(List.of(QuadaRix.getLocationById("loc-22"), QuadaRix.getLocationById("loc-24")), null);
        assertEquals(1, upstairs.getRepresentative().getFloorIndex());
    }

    /** A position a position provider of the app reports. */
    private static final class Position implements MPPositionResultInterface {
        private final MPPoint point;
        private final float accuracy;
        private final float bearing;

        Position(MPPoint point, float accuracy, float bearing) {
            this.point = point;
            this.accuracy = accuracy;
            this.bearing = bearing;
        }

        public MPPoint getPoint() { return point; }
        /**
         * Every position from this stub has a floor, the one its point carries, cast to int.
         */
        public boolean hasFloor() { return true; }
        public int getFloorIndex() { return (int) point.getFloorIndex(); }
        public float getAccuracy() { return accuracy; }
        public float getBearing() { return bearing; }
    }

    /** The app's position provider, as a device's positioning would feed it. */
    private static final class Provider implements MPPositionProvider {
        /**
         * A CopyOnWriteArrayList lets a listener be added or removed while report iterates,
         * without a ConcurrentModificationException. The tests also read the list directly.
         */
        private final List<OnPositionUpdateListener> listeners = new CopyOnWriteArrayList<>();
        private MPPositionResultInterface latest;

        public void addOnPositionUpdateListener(OnPositionUpdateListener listener) { listeners.add(listener); }
        public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) { listeners.remove(listener); }
        public MPPositionResultInterface getLatestPosition() { return latest; }

        void report(MPPositionResultInterface position) {
            // The position is stored before the listeners run, so getLatestPosition already
            // returns it inside their callbacks.
            latest = position;
            for (OnPositionUpdateListener l : listeners) l.onPositionUpdate(position);
        }
    }

    @Test
    public void theUsersPositionIsDrawnWithItsAccuracyAndHeadingWhileShown() throws Exception {
        MapControl mapControl = open();
        mapControl.goTo(QuadaRix.getBuildings().getBuilding("b1"));
        waitFor(() -> drawn("loc-09") != null);
        Provider gps = new Provider();
        // The provider is set on the SDK before the dot is shown, so showUserPosition can
        // subscribe to it.
        QuadaRix.setPositionProvider(gps);
        mapControl.showUserPosition(true);
        assertTrue(mapControl.isUserPositionShown());

        MPPoint stairs = QuadaRix.getLocationById("loc-09").getPosition();
        // Floor 0 at the stairs' position, with an accuracy of 4 m and a bearing of 90°.
        gps.report(new Position(new MPPoint(stairs.getLat(), stairs.getLng(), 0), 4f, 90f));
        waitFor(() -> !features(mapView, "CIRCLE_CENTER_SOURCE_ID").isEmpty());
        Feature dot = features(mapView, "CIRCLE_CENTER_SOURCE_ID").get(0);
        assertEquals(stairs.getLat(), ((Point) dot.geometry()).latitude(), 1e-9);
        assertEquals(90.0, dot.getNumberProperty("bearing").doubleValue(), 0);
        // The fill circle's radius is the reported accuracy, 4.
        assertEquals(4.0, features(mapView, "CIRCLE_FILL_SOURCE_ID").get(0).getNumberProperty("circleRadius").doubleValue(), 0);
        // The floor selector shows the user's floor in bold.
        ListView floors = mapControl.getFloorSelector().getView().findViewById(R.id.misdk_floor_selector_list);
        waitFor(() -> bold(floors, QuadaRix.getBuildings().getBuilding("b1").getFloorByIndex(0).getName()));

        mapControl.showUserPosition(false);
        // Hiding the dot empties both the centre source and the fill source.
        waitFor(() -> features(mapView, "CIRCLE_CENTER_SOURCE_ID").isEmpty() && features(mapView, "CIRCLE_FILL_SOURCE_ID").isEmpty());
        mapControl.showUserPosition(true);
        // No new position is reported before this line, so the dot drawn again comes from the
        // position already known.
        waitFor(() -> !features(mapView, "CIRCLE_CENTER_SOURCE_ID").isEmpty());
        // Clears the provider set on the SDK, which unsubscribes it.
        QuadaRix.setPositionProvider(null);
    }

    @Test
    public void aReplacedOrRemovedPositionProviderNoLongerReachesTheDot() throws Exception {
        MapControl mapControl = open();
        Provider first = new Provider();
        Provider second = new Provider();
        QuadaRix.setPositionProvider(first);
        mapControl.showUserPosition(true);
        // Showing the position subscribes to the first provider; replacing it moves the
        // subscription to the second one, and null removes it.
        assertFalse(first.listeners.isEmpty());
        QuadaRix.setPositionProvider(second);
        assertTrue(first.listeners.isEmpty());
        assertFalse(second.listeners.isEmpty());
        QuadaRix.setPositionProvider(null);
        assertTrue(second.listeners.isEmpty());
    }

    /** Whether the floor selector's row of the named floor is drawn in bold. */
    private static boolean bold(ListView list, String floor) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter with no view to reuse, then its text is
            // matched against the floor's name.
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.mapspeople_floor_selector_btn);
            // Bold means the typeface's style has the Typeface.BOLD bit set. The method gives
            // false when no row has the floor's name.
            if (row.getText().toString().equals(floor)) return row.getTypeface() != null && (row.getTypeface().getStyle() & Typeface.BOLD) != 0;
        }
        return false;
    }

    /**
     * An occupancy payload with a capacity of 10; the tests use 3 people, below it, and 12, above
     * it.
     */
    private static JsonObject people(int count) {
        JsonObject people = new JsonObject();
        people.addProperty("nrOfPeople", count);
        people.addProperty("capacity", 10);
        return people;
    }

    /** Moves the camera a little, as a user does, until the condition holds. */
    private void panUntil(MapControl mapControl, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Zoom alternates between 18 and 18.01, so every call is a real camera move rather
            // than a move to where the camera already is.
            camera(mapControl, "loc-01", 18f + (i % 2) * 0.01f);
            // Held still longer than the 100 ms (real time) after which the map reports an idle
            // camera, so each pan ends in the idle event that subscribes the visible topics.
            for (int j = 0; j < 5; j++) {
                idle();
                Thread.sleep(150);
            }
        }
    }

    @Test
    public void aLiveUpdateChangesTheLocationsBadgeAndDisablingLiveDataRemovesIt() throws Exception {
        QuadarixServer server = SdkFixture.server();
        // The live state is set on the server before the SDK is ready.
        server.updateLiveState("loc-01", "occupancy", people(3));
        // The rule's icon made first: until it is, the map draws the marker with the icon the rule falls back on.
        SdkFixture.ready();
        MPDisplayRule rule = QuadaRix.getDisplayRule(QuadaRix.getLocationById("loc-01"));
        waitFor(() -> rule.getIconId() != null);
        MapControl mapControl = open();
        camera(mapControl, "loc-01", 18f);
        waitFor(() -> drawn("loc-01") != null);
        // The icon id of the marker before live data is enabled, which the last wait expects to
        // come back.
        String plain = drawn("loc-01").getStringProperty("iconId");
        // Read now: an image that no feature names any more leaves the style.
        int plainWidth = mapView.getMapboxMap().getStyle().getStyleImage(plain).getWidth();

        mapControl.enableLiveData("occupancy");
        // Panning repeats until the marker's icon id changes, once the topic has been subscribed
        // and the badge drawn.
        panUntil(mapControl, () -> !plain.equals(drawn("loc-01").getStringProperty("iconId")));
        String three = drawn("loc-01").getStringProperty("iconId");
        // The badge sits on the icon, which grows to hold it.
        assertTrue(mapView.getMapboxMap().getStyle().getStyleImage(three).getWidth() > plainWidth);

        long end = System.currentTimeMillis() + 60_000;
        // Pushes 12 people on every pass until the drawn icon id differs from the 3-people one.
        while (three.equals(drawn("loc-01").getStringProperty("iconId"))) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            server.updateLiveState("loc-01", "occupancy", people(12));
            idle();
            Thread.sleep(200);
        }
        // The new icon still differs from the plain one, so the badge is replaced rather than
        // removed.
        assertNotEquals(plain, drawn("loc-01").getStringProperty("iconId"));

        mapControl.disableLiveData("occupancy");
        // Disabling the domain brings the marker back to its plain icon id.
        waitFor(() -> plain.equals(drawn("loc-01").getStringProperty("iconId")));
    }

    @Test
    public void aLiveUpdateForAnUnknownLocationIsDroppedAndTheNextOneArrives() throws Exception {
        QuadarixServer server = SdkFixture.server();
        MapControl mapControl = open();
        camera(mapControl, "loc-01", 18f);
        waitFor(() -> drawn("loc-01") != null);
        List<String> heard = new CopyOnWriteArrayList<>();
        // The listener records the id of each location whose live update is delivered.
        mapControl.enableLiveData("occupancy", location -> heard.add(location.getLocationId()));

        // On loc-01's own topic, so it is delivered, but for a location the data set does not hold.
        JsonObject unknown = new JsonObject();
        unknown.addProperty("id", "loc-99");
        // The payload names loc-99 but is sent on loc-01's topic, so it reaches the subscription.
        unknown.addProperty("topic", server.topicOf("loc-01", "occupancy"));
        unknown.addProperty("domainType", "occupancy");
        unknown.add("properties", people(5));
        unknown.addProperty("timestamp", Instant.now().toString());
        // The broker address comes from the quadarix.mqtt system property. MemoryPersistence keeps
        // the client's state in memory only.
        MqttClient publisher = new MqttClient(System.getProperty("quadarix.mqtt"), MqttClient.generateClientId(), new MemoryPersistence());
        publisher.connect();
        panUntil(mapControl, () -> {
            try {
                // Published with QoS 1, not retained.
                publisher.publish(server.topicOf("loc-01", "occupancy"), unknown.toString().getBytes(StandardCharsets.UTF_8), 1, false);
                // A real update for loc-01 follows the unknown one, so hearing loc-01 shows that
                // delivery carried on after the dropped message.
                server.updateLiveState("loc-01", "occupancy", people(6));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return heard.contains("loc-01");
        });
        publisher.disconnect();
        publisher.close();
        // As a set, the ids heard are loc-01 alone: loc-99 never reached the listener.
        assertEquals(Collections.singleton("loc-01"), new java.util.HashSet<>(heard));
        assertNull(QuadaRix.getLocationById("loc-99"));
        // 6 is the value from the last real update for loc-01.
        assertEquals(6, QuadaRix.getLocationById("loc-01").getLiveUpdate("occupancy").getOccupancyProperties().getNoOfPeople());
    }
}
