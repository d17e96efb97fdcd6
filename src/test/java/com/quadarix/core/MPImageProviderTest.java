/*
 * Tests the SDK's image provider on a loaded SDK. A batch load returns a map keyed by URL, with a
 * status and a bitmap or null for each item. Single loads go through a disk cache, which serves
 * the stored file when the server reports the image unchanged or when the SDK is offline. Every
 * test starts from SdkFixture.ready() in the @Before method.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MPImageProviderTest {
    private static final String FILES = "https://cdn.example/quadarix/files/";

    @Before
    public void load() throws Exception {
        SdkFixture.ready();
    }

    /**
     * Turns the callback-based loadImageAsync into a blocking call: Answer.of hands r::onResult as
     * the callback, and the caller reads the value or error afterwards.
     */
    private static Answer<Bitmap> loadImage(String url) throws InterruptedException {
        return Answer.of(r -> QuadaRix.getImageProvider().loadImageAsync(url, r::onResult));
    }

    @Test
    public void loadsABatchOfImagesEachWithItsStatus() throws Exception {
        String venueImage = QuadaRix.getAppConfig().getVenueImages().get("hall");
        String pin = FILES + "select-pin.png";
        String missing = FILES + "no-such-image.png";

        HashMap<String, MPImageBatchItem> images = Answer.<HashMap<String, MPImageBatchItem>>of(r ->
                QuadaRix.getImageProvider().loadImagesAsync(Arrays.asList(venueImage, pin, missing), r::onResult)).value;

        // All three URLs come back as keys, the missing one included, so a failed item is reported
        // rather than dropped.
        assertEquals(3, images.size());
        for (String url : Arrays.asList(venueImage, pin)) {
            assertEquals(200, images.get(url).getStatus());
            // Both server images are 8 px wide, which is what lets the next test tell them from
            // the 16 px file it writes into the cache.
            assertEquals(8, images.get(url).getBitmap().getWidth());
        }
        assertEquals(8002, images.get(missing).getStatus());
        assertNull(images.get(missing).getBitmap());
    }

    @Test
    public void imagesComeFromTheDiskCacheWhenUnchangedOnTheServerOrOffline() throws Exception {
        String cached = FILES + "graphic-label-lightgray.png";
        String neverLoaded = FILES + "default-marker.png";
        // This first load fetches from the server (8 px) and creates the cache file that the
        // following lines overwrite.
        assertEquals(8, loadImage(cached).value.getWidth());

        // A 16 px image in the cache file: it is what the SDK delivers when it comes from there.
        File file = StorageUtils.getFile(SdkFixture.KEY + "/images/" + FileCache.fileNameForUrl(cached), null);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Unchanged on the server since the file was written: 304 to If-Modified-Since, from the cache.
        assertEquals(16, loadImage(cached).value.getWidth());

        // Offline mode is switched back off in the finally block, so the setting is reset even
        // when an assertion fails.
        QuadaRix.setOfflineMode(true);
        try {
            Answer<Bitmap> hit = loadImage(cached);
            assertNull(hit.error);
            assertEquals(16, hit.value.getHeight());
            // Asked for with a query part, the image comes from the file of the same image without it.
            assertEquals(16, loadImage(cached + "?v=2").value.getHeight());

            MPImageBatchItem miss = Answer.<HashMap<String, MPImageBatchItem>>of(r -> QuadaRix.getImageProvider()
                    .loadImagesAsync(Arrays.asList(neverLoaded), r::onResult)).value.get(neverLoaded);
            assertNull(miss.getBitmap());
            // A URL never loaded has no cache file, so offline its item has no bitmap and status
            // 11.
            assertEquals(11, miss.getStatus());
        } finally {
            QuadaRix.setOfflineMode(false);
        }

        // A blank URL is rejected with error code 4000 instead of returning a bitmap.
        Answer<Bitmap> blank = loadImage(" ");
        assertEquals(4000, blank.error.code);
    }
}
