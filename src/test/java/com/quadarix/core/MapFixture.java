package com.quadarix.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.quadarix.core.errors.MIError;
import com.quadarix.mapbox.MPMapConfig;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Test helper: MapControl with the Mapbox adapter in a MapView of a host Activity, on the SDK that
 * SdkFixture loads, and the waits, queries and taps the map tests drive it with.
 */
final class MapFixture {
    private MapFixture() {
    }

    /** A MapView shown as the content of a new Activity, once the SDK is loaded. */
    static MapView show() throws Exception {
        SdkFixture.ready();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        MapView mapView = new MapView(activity);
        activity.setContentView(mapView);
        return mapView;
    }

    /** MapControl created on the view, the floor selected automatically and the building by the given mode. */
    static MapControl open(MapView mapView, MPSelectionMode buildingSelectionMode) throws Exception {
        return open(new MPMapConfig((Activity) mapView.getContext(), mapView)
                .setBuildingSelectionMode(buildingSelectionMode)
                .setFloorSelectionMode(MPSelectionMode.AUTOMATIC));
    }

    /** MapControl created with the given config. */
    static MapControl open(MPMapConfig config) throws Exception {
        AtomicReference<MapControl> control = new AtomicReference<>();
        AtomicReference<MIError> error = new AtomicReference<>();
        CountDownLatch ready = new CountDownLatch(1);
        MapControl.create(config, (mc, e) -> {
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
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(20_000, condition);
    }

    static void waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /** The features of a source of the map's style. */
    static List<Feature> features(MapView mapView, String source) {
        List<Feature> features = new ArrayList<>();
        mapView.getMapboxMap().querySourceFeatures(source, new SourceQueryOptions(null, null),
                r -> r.getValue().forEach(q -> features.add(q.getQueriedFeature().getFeature())));
        return features;
    }

    static void tap(MapView mapView, Point point) {
        ScreenCoordinate pixel = mapView.getMapboxMap().pixelForCoordinate(point);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) pixel.getX(), (float) pixel.getY(), 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (float) pixel.getX(), (float) pixel.getY(), 0));
    }
}
