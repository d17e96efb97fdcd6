/*
 * Drives a MapProvider bound to a MapView inside a Robolectric activity, with the SDK made ready
 * first and the camera centred on the stairs. Tests feed it location view models through draw(),
 * which blocks until the provider reports the render finished, then read back the result by
 * querying the Mapbox source and rendered layers. Touches are synthesised as a down/up pair at the
 * pixel of a geographic point, so tap routing goes through the view's own touch handling. Camera
 * tests run the main looper for the animation's length and then wait on another thread for the
 * idle event.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.ScreenCoordinate;
import com.mapbox.maps.SourceQueryOptions;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.layers.Layer;
import com.mapbox.maps.extension.style.layers.LayerUtils;
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.mapbox.internal.MapProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The Mapbox map provider in a host view, on the stored data set behind the key check: what it
 * draws from the view models, where a tap goes, and what a camera move reports.
 */
@RunWith(RobolectricTestRunner.class)
public class MapboxAdapterTest {
    /**
     * Both are rebuilt by showMap before every test, so no map state carries over between tests.
     */
    private MapView mapView;
    private MapProvider provider;

    @Before
    public void showMap() throws Exception {
        SdkFixture.ready();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mapView = new MapView(activity);
        activity.setContentView(mapView);
        provider = new MapProvider(activity, mapView);
        // Runs the main looper's queued tasks, so work posted while the view and provider were set
        // up has run before the camera is moved.
        shadowOf(Looper.getMainLooper()).idle();
        MPLatLng target = QuadaRix.getLocationById("loc-09").getPoint().getLatLng();
        // Zoom 20 on the stairs keeps the points drawn later inside the view, so they can be
        // turned into pixels, tapped and queried.
        provider.getCameraOperator().moveCamera(new MPCameraPosition(target, 20f, 0f, 0f));
    }

    /**
     * Each call hands the provider the complete list of models, so ids left out of a later call
     * are expected to disappear; the latch of one is counted down by the provider's completion
     * callback, so the queries that follow see the finished render.
     */
    private void draw(String... ids) throws Exception {
        List<MPViewMaker> models = new ArrayList<>();
        for (String id : ids) {
            MPLocation location = QuadaRix.getLocationById(id);
            models.add(new MPViewMaker(location, QuadaRix.getDisplayRule(location), 20f, 0f));
        }
        CountDownLatch drawn = new CountDownLatch(1);
        provider.setViewModels(models, new MPMapRendererConfig.Builder().build(), drawn::countDown);
        SdkFixture.await(drawn);
    }

    /**
     * A TreeMap keyed by feature id returns the ids sorted, so tests can compare them with a fixed
     * list regardless of draw order; a repeated id keeps the last feature seen. The map is
     * returned right after the query call, so it holds only what the callback has added by then.
     */
    private Map<String, Feature> drawnFeatures() {
        Map<String, Feature> features = new TreeMap<>();
        mapView.getMapboxMap().querySourceFeatures("MIGeoJsonSource", new SourceQueryOptions(null, null),
                result -> result.getValue().forEach(f -> features.put(f.getQueriedFeature().getFeature().id(), f.getQueriedFeature().getFeature())));
        return features;
    }

    /**
     * The pixel comes from the current camera, so it depends on the position set in showMap. Down
     * and up share the pixel and the down time, 50 ms apart, with no move between them.
     */
    private void tap(Point point) {
        ScreenCoordinate pixel = mapView.getMapboxMap().pixelForCoordinate(point);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) pixel.getX(), (float) pixel.getY(), 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (float) pixel.getX(), (float) pixel.getY(), 0));
    }

    @Test
    public void drawsTheViewModelsWithTheirIconsAndDropsThoseNoLongerGiven() throws Exception {
        draw("loc-01", "loc-09");
        Map<String, Feature> features = drawnFeatures();
        assertEquals(Arrays.asList("loc-01", "loc-09"), new ArrayList<>(features.keySet()));
        Feature stairs = features.get("loc-09");
        assertEquals("Stairs", stairs.getStringProperty("formattedLabel"));
        Style style = provider.style();
        assertTrue(style.hasStyleImage(stairs.getStringProperty("iconId")));
        assertTrue(layersAt((Point) stairs.geometry()).contains("poiLayer"));

        // Drawing only the stairs again checks that loc-01 is removed from the source, not just
        // left in place.
        draw("loc-09");
        assertEquals(Arrays.asList("loc-09"), new ArrayList<>(drawnFeatures().keySet()));
    }

    /**
     * A null layer list in the options queries every rendered layer at the pixel; the raw List
     * cast lets the layer id list be added as strings.
     */
    private List<String> layersAt(Point point) {
        List<String> layers = new ArrayList<>();
        mapView.getMapboxMap().queryRenderedFeatures(
                new com.mapbox.maps.RenderedQueryGeometry(mapView.getMapboxMap().pixelForCoordinate(point)),
                new com.mapbox.maps.RenderedQueryOptions(null, null),
                result -> result.getValue().forEach(f -> layers.addAll((List) f.getLayers())));
        return layers;
    }

    @Test
    public void aTapOnAMarkerReachesTheMarkerListenerAndElsewhereTheMapListener() throws Exception {
        draw("loc-09");
        List<String> markers = new CopyOnWriteArrayList<>();
        List<MPLatLng> mapClicks = new CopyOnWriteArrayList<>();
        // Counts down once for the marker tap and once for the map tap. The marker listener
        // returns true, and the asserts expect the first tap to reach only it: a single map click,
        // the one away from the marker.
        CountDownLatch clicked = new CountDownLatch(2);
        provider.setOnMarkerClickListener(marker -> {
            markers.add(marker.getId());
            clicked.countDown();
            return true;
        });
        provider.setOnMapClickListener(point -> {
            mapClicks.add(point);
            clicked.countDown();
        });
        Point stairs = (Point) drawnFeatures().get("loc-09").geometry();
        tap(stairs);
        // Shifted 0.001 degrees of longitude east, away from the marker but on the same latitude.
        Point away = Point.fromLngLat(stairs.longitude() + 0.001, stairs.latitude());
        tap(away);
        SdkFixture.await(clicked);
        assertEquals(Arrays.asList("loc-09"), markers);
        assertEquals(1, mapClicks.size());
        // Compared to 1e-6 because the point travels through a pixel and back into coordinates.
        assertEquals(away.longitude(), mapClicks.get(0).getLng(), 1e-6);
    }

    @Test
    public void anAnimatedMoveReportsStartFinishThenIdleAndTheBasemapGivesWay() throws Exception {
        List<MPCameraEvent> events = new CopyOnWriteArrayList<>();
        List<MPCameraEvent> moveEvents = new CopyOnWriteArrayList<>();
        provider.setOnCameraEventListener(events::add);
        MPLatLng entrance = QuadaRix.getLocationById("loc-31").getPoint().getLatLng();
        // The third argument receives only the move's outcome, while the provider's camera
        // listener gets the whole sequence of events.
        provider.getCameraOperator().animateCamera(new MPCameraPosition(entrance, 19f, 0f, 0f), 500, moveEvents::add);
        // Advances the looper 100 ms past the 500 ms animation, so its frames and its end are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        CountDownLatch idle = new CountDownLatch(1);
        // The IDLE event is polled every 10 ms on a separate thread; the loop has no exit other
        // than IDLE showing up.
        new Thread(() -> {
            while (!events.contains(MPCameraEvent.IDLE)) SystemClock.sleep(10);
            idle.countDown();
        }).start();
        SdkFixture.await(idle);

        assertEquals(MPCameraEvent.MOVE_STARTED_API_ANIMATION, events.get(0));
        assertTrue(events.indexOf(MPCameraEvent.FINISHED) < events.indexOf(MPCameraEvent.IDLE));
        assertEquals(Arrays.asList(MPCameraEvent.FINISHED), moveEvents);
        MPCameraPosition position = provider.getCameraOperator().getCameraPosition();
        assertEquals(19f, position.getZoom(), 1e-6);
        assertEquals(entrance.getLat(), position.getTarget().getLat(), 1e-9);
        // Above the transition level the basemap's buildings are hidden under the indoor map.
        assertEquals(0L, provider.style().getStyleImportConfigProperty("basemap", "buildingsOpacity").getValue().getValue().getContents());
        // The projection must map the view's top-left pixel to a coordinate once the camera has
        // settled.
        assertNotNull(provider.getCameraOperator().getProjection().fromScreenLocation(new android.graphics.Point(0, 0)));
    }

    @Test
    public void hiddenFeatureTypesHideTheLayersThatDrawThem() {
        // Only the listed types' layers are hidden: extrusionLayer belongs to a type not in the
        // list and stays visible.
        provider.setHiddenFeatures(Arrays.asList(MPFeatureType.WALLS_3D, MPFeatureType.MODEL_3D));
        assertEquals(Visibility.NONE, layer("wallLayer").getPropertyValue("visibility"));
        assertEquals(Visibility.NONE, layer("model3DLayer").getPropertyValue("visibility"));
        assertEquals(Visibility.VISIBLE, layer("extrusionLayer").getPropertyValue("visibility"));
        // An empty list makes the previously hidden layers visible again.
        provider.setHiddenFeatures(Arrays.asList());
        assertEquals(Visibility.VISIBLE, layer("wallLayer").getPropertyValue("visibility"));
    }

    private Layer layer(String id) {
        return LayerUtils.getLayer(provider.style(), id);
    }
}
