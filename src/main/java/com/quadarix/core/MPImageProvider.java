/*
 * Loads bitmaps for one or many URLs by creating an OfflineImageLoader per URL. A dispatch task
 * then runs on a thread pool that is created on first use and reports per-URL results to a
 * listener. The single-URL path calls the batch path and pulls out its own entry. The idle flag
 * and executor are shared: the first batch after construction or terminate() builds a new pool,
 * and terminate() shuts it down and sets idle again so the next batch builds another.
 */
package com.quadarix.core;

import android.graphics.Bitmap;

import com.quadarix.core.errors.MIError;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MPImageProvider implements MPImageProviderInterface {

    private static final String TAG = "MPImageProvider";
    /**
     * True until a batch creates the executor and again after terminate(); dispatchLoads does
     * nothing while this is true.
     */
    private boolean idle = true;
    private ThreadPoolExecutor executor;

    MPImageProvider() {

    }

    private static void deliverSingleResult(String url, OnSingleImageLoadedListener listener, HashMap results, MIError error) {
        // Results are null when the batch call failed on an empty list, so the listener then gets
        // a null bitmap together with that error.
        MPImageBatchItem result = results != null ? (MPImageBatchItem) results.get(url) : null;

        if (result != null && result.getBitmap() != null) {
            listener.onResult(result.getBitmap(), error);
        } else {
            listener.onResult(null, error);
        }
    }

    private static void storeBitmapResult(HashMap<String, MPImageBatchItem> results, Map.Entry<String, CachedLoader<Bitmap>> entry, AtomicInteger count, int expect, OnMultipleImagesLoadedListener listener, Bitmap result, MIError error) {
        if(error != null) {
            MPDebugLog.LogE(TAG, "Got error from DataLoader<Bitmap>");
        } else {
            if(result != null) {
                MPDebugLog.LogI(TAG, "Got image from DataLoader<Bitmap>");
            }
        }

        MPImageBatchItem batchItem;
        if(result != null && error == null) {
            batchItem = new MPImageBatchItem(result, 200);
        } else {
            // A bitmap without an error is stored with code 200; otherwise the error's code is
            // used, or 20 when both bitmap and error are null.
            int errorCode = error != null ? error.code : 20;
            batchItem = new MPImageBatchItem(result, errorCode);
        }

        results.put(entry.getKey(), batchItem);
        // The count starts at results.size(), which is 0 from loadImagesAsync, so with three
        // distinct URLs the listener is called when the third entry is stored.
        if (count.incrementAndGet() >= expect) {
            listener.onResult(results, null);
        }
    }

    @Override
    public void terminate() {
        if (executor != null) {
            executor.shutdownNow();
        }
        idle = true;
    }

    @Override
    public void loadImageAsync(String imageUrl, OnSingleImageLoadedListener listener) {
        // Whitespace-only URLs are rejected here as well as empty ones.
        if(imageUrl == null || imageUrl.isEmpty() || imageUrl.trim().length() == 0) {
            listener.onResult(null, new MIError(4000, "loadImageAsync - Empty or null imageUrl"));
            return;
        }
        loadImagesAsync(Collections.singletonList(imageUrl), ((results, error) -> deliverSingleResult(imageUrl, listener, results, error)));
    }

    private void dispatchLoads(HashMap results, HashMap loaders, int expectedResults, OnMultipleImagesLoadedListener listener){
        if (!idle) {
            AtomicInteger count = new AtomicInteger(results.size());
            final int expect = expectedResults;
            for (Object entryObject : loaders.entrySet()) {
                Map.Entry<String, CachedLoader<Bitmap>> entry = (Map.Entry<String, CachedLoader<Bitmap>>) entryObject;
                // Each loader's callback writes into the same results map and counter.
                entry.getValue().deliverFromCache(((result, error) -> storeBitmapResult(results, entry, count, expect, listener, (Bitmap) result, error))); // NOSONAR java:S1905
            }

            // No loader means no callback would ever advance the count, so results are delivered
            // at once.
            if (loaders.isEmpty()) {
                listener.onResult(results, null);
            }
        }
    }

    @Override
    public void loadImagesAsync(List<String> imageUrlList, OnMultipleImagesLoadedListener listener) {
        if (imageUrlList.isEmpty()) {
            listener.onResult(null, new MIError(4000, "loadImagesAsync - Empty imageUrlList"));
            return;
        }

        HashMap<String, CachedLoader<Bitmap>> loaders = new HashMap<>(imageUrlList.size());
        HashMap<String, MPImageBatchItem> results = new HashMap<>(imageUrlList.size());

        int expectedResults;
        MPDebugLog.LogI(TAG, "Expect " + imageUrlList.size() + " images/errors from DataLoader<Bitmap>");
        for (String url : imageUrlList) {
            loaders.put(url, new OfflineImageLoader(new WeakReference<>(QuadaRix.getAppContext()), url, QuadaRix.getAPIKey()));
        }

        // Duplicate URLs collapse into one map key, so ["a", "b", "a"] gives an expected count of
        // 2, not 3.
        expectedResults = loaders.size() + results.size();

        Runnable loads = () -> this.dispatchLoads(results, loaders, expectedResults, listener);

        // Only the first call after construction or terminate() creates a pool; later calls queue
        // onto the same executor.
        if (idle) {
            BlockingQueue<Runnable> waitQueue = new LinkedBlockingDeque<>();
            executor = new ThreadPoolExecutor(0, ThreadUtils.getPoolSize(), 10L, TimeUnit.MILLISECONDS, waitQueue);
            idle = false;
        }

        if (executor != null) {
            try {
                // A rejected task means this batch's listener is never called.
                executor.execute(loads);
            } catch (RejectedExecutionException e) {
                // Rejected tasks are ignored
            }
        }
    }

    @Override
    public void clearCache() {
        // No cache, do nothing
    }


}
