package com.quadarix.core;

import static org.junit.Assert.*;

import android.app.Activity;
import com.mapbox.geojson.Feature;
import com.mapbox.maps.MapView;
import com.mapbox.maps.SourceQueryOptions;
import com.mapbox.maps.StyleObjectInfo;
import com.quadarix.mapbox.internal.MapProvider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapboxSmokeTest {
    @Test
    public void smoke() throws Exception {
        SdkFixture.ready();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mapView = new MapView(activity);
        activity.setContentView(mapView);
        MapProvider provider = new MapProvider(activity, mapView);
        SdkFixture.await(new CountDownLatch(0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(provider.style());
        List<String> ids = new ArrayList<>();
        for (StyleObjectInfo i : provider.style().getStyleLayers()) ids.add(i.getId());
        System.out.println("LAYERS " + ids);
        MPLocation loc = QuadaRix.getLocationById("loc-01");
        MPViewMaker vm = new MPViewMaker(loc, QuadaRix.getDisplayRule(loc), 20f, 0f);
        CountDownLatch drawn = new CountDownLatch(1);
        provider.setViewModels(Collections.singletonList(vm), new MPMapRendererConfig.Builder().build(), drawn::countDown);
        SdkFixture.await(drawn);
        List<Feature> got = new ArrayList<>();
        mapView.getMapboxMap().querySourceFeatures("MIGeoJsonSource", new SourceQueryOptions(null, null), r -> r.getValue().forEach(q -> got.add(q.getQueriedFeature().getFeature())));
        System.out.println("FEATURES " + got);
        System.out.println("W/H " + mapView.getWidth() + " " + mapView.getHeight());
    }
}
