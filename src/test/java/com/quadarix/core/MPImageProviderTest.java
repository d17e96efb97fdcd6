package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.quadarix.core.LoadedSdk.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MPImageProviderTest {
    private static final String FILES = "https://cdn.example/quadarix/files/";

    @Before
    public void load() throws Exception {
        LoadedSdk.load();
    }

    private static Result<Bitmap> loadImage(String url) throws InterruptedException {
        return LoadedSdk.await(r -> QuadaRix.getImageProvider().loadImageAsync(url, r::onResult));
    }

    @Test
    public void loadsABatchOfImagesEachWithItsStatus() throws Exception {
        String venueImage = QuadaRix.getAppConfig().getVenueImages().get("hall");
        String pin = FILES + "select-pin.png";
        String missing = FILES + "no-such-image.png";

        HashMap<String, MPImageBatchItem> images = LoadedSdk.<HashMap<String, MPImageBatchItem>>await(r ->
                QuadaRix.getImageProvider().loadImagesAsync(Arrays.asList(venueImage, pin, missing), r::onResult)).value;

        assertEquals(3, images.size());
        for (String url : Arrays.asList(venueImage, pin)) {
            assertEquals(200, images.get(url).getStatus());
            assertEquals(8, images.get(url).getBitmap().getWidth());
        }
        assertEquals(8002, images.get(missing).getStatus());
        assertNull(images.get(missing).getBitmap());
    }

    @Test
    public void offlineImagesComeFromTheDiskCacheOnly() throws Exception {
        String cached = FILES + "placeholder.png";
        String neverLoaded = FILES + "default-marker.png";
        assertNotNull(loadImage(cached).value);
        QuadaRix.setOfflineMode(true);
        try {
            Result<Bitmap> hit = loadImage(cached);
            assertNull(hit.error);
            assertEquals(8, hit.value.getHeight());

            MPImageBatchItem miss = LoadedSdk.<HashMap<String, MPImageBatchItem>>await(r -> QuadaRix.getImageProvider()
                    .loadImagesAsync(Arrays.asList(neverLoaded), r::onResult)).value.get(neverLoaded);
            assertNull(miss.getBitmap());
            assertEquals(11, miss.getStatus());
        } finally {
            QuadaRix.setOfflineMode(false);
        }

        Result<Bitmap> blank = loadImage(" ");
        assertEquals(4000, blank.error.code);
        assertTrue(QuadaRix.isReady());
    }
}
