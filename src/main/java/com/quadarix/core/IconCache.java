/*
 * Holds icon bitmaps in a size-bounded in-memory LRU cache, finds them by string id through
 * keysById, and writes bitmap-based icons to a DiskLruCache. Each creation path runs on a worker
 * thread from ThreadManager.executeAsync. It renders a bitmap from a resource, drawable, bitmap or
 * URL, derives an id, registers the key, stores the bitmap and then reports the id through
 * notifyResult. Every IconLruCacheKey carries a supplier that renders, fetches or reads its bitmap
 * again. Lookups go from id to key to memoryCache and fall back to built-in default bitmaps on a
 * miss. The disk cache is opened later on an IO thread, so disk reads and writes before that
 * silently do nothing.
 */
package com.quadarix.core;

import com.jakewharton.disklrucache.DiskLruCache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Cache of the icons used by the SDK.
 * Icons are kept in an in-memory IconLruCache and looked up by their id.
 * Icons made from bitmaps are also written to a disk cache.
 * Icons made from bitmaps, drawables and resources get the MD5 hash of their pixels as id.
 */
final class IconCache {

    /**
     * Tag for the messages logged when a disk read fails in readFromDisk.
     */
    static final String LOG_TAG = "i0";
    /**
     * The constructor renders these three resources into the fallback bitmaps: the error icon in
     * developer mode, the marker otherwise, and the patch at fallbackSize.
     */
    static final int errorIconRes = R.drawable.misdk_ic_error_24dp;
    static final int defaultMarkerRes = R.drawable.misdk_default_marker;
    static final int defaultPatchRes = R.drawable.misdk_default_patch;

    /**
     * Created lazily by getInstance and dropped by reset; both are static synchronized, so they
     * share the class monitor.
     */
    private static IconCache instance = null;
    /**
     * Null until initDiskCache has run on the IO thread, and again after a successful reset; every
     * use checks null and isClosed while holding diskLock.
     */
    private DiskLruCache diskCache = null;
    /**
     * Held for the whole of every open, read, write and delete, so a decode cannot overlap a write
     * to the same cache.
     */
    private final Object diskLock = new Object();
    private final Bitmap defaultBitmap;
    private final Bitmap developerBitmap;
    private final Bitmap defaultPatchBitmap;
    /**
     * Weighed in units of 1000 bytes by getBitmapSizeKb against the budget set in the constructor.
     */
    private final IconLruCache<IconLruCacheKey, Bitmap> memoryCache;
    /**
     * Side length in pixels of square icons, converted from the default icon height in dp; icons
     * with no scale are rendered at iconSize by iconSize.
     */
    private final int iconSize = CollectionUtils.dpToPx(DisplayDefaults.DEFAULT_ICON_SIZE.getHeight());
    /**
     * Side length in pixels of the square default patch bitmap.
     */
    private final int fallbackSize = 400;
    /**
     * Maps public ids to the key objects that memoryCache is indexed by; it is read and written
     * only through getKey, putKey and hasKey, plus the clear in reset.
     */
    private final HashMap<String, IconLruCacheKey> keysById;
    /**
     * Ids of URL and dimension requests already started; a repeat request gets the id back at once
     * instead of loading again, and an id leaves this set only when its load returns no bitmap.
     */
    private final HashSet<String> pendingKeys = new HashSet<>(100);
    /**
     * Pixel sizes of bitmaps loaded by requestIconByDimensions, filled only after a successful
     * load.
     */
    private final HashMap<String, MPIconSize> iconSizes = new HashMap<>();

    /**
     * True only when scale is under 20 and a side exceeds 1000 px; for example scale 5 with
     * 1200x800 gives true, while scale 25 or 900x900 gives false.
     */
    static boolean needsDownscale(float scale, int height, int width) {
        return scale < 20f && (height > 1000 || width > 1000);
    }

    private static Integer getBitmapSizeKb(Bitmap bitmap) {
        // Integer division truncates, so a 96x96 ARGB_8888 bitmap (36864 bytes) weighs 36 and any
        // bitmap under 1000 bytes weighs 0.
        return bitmap.getAllocationByteCount() / 1000;
    }

    private void initDiskCache() {
        synchronized (diskLock) {
            try {
                // Following DiskLruCache's signature, 615 is passed as the app version, each entry
                // holds one value, and the size cap is 500000000 bytes; the library discards
                // existing entries when the app version changes.
                diskCache = DiskLruCache.open(
                        StorageUtils.getCacheFolder("bitmaps"),
                        615, 1, 500000000
                );
            }
            catch (IOException e) {
                // A failed open leaves diskCache null, which turns every later disk read into a
                // miss and every write into a no-op.
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the id map before evicting memory, so no id points at a bitmap that is being evicted;
     * then it deletes the disk cache and drops the singleton, so the next getInstance builds a
     * fresh cache and opens the disk again.
     */
    static synchronized void reset() {
        if (instance != null) {
            if (instance.memoryCache != null) {
                synchronized (instance.keysById) {
                    instance.keysById.clear();
                }
                instance.memoryCache.evictAll();
            }
            synchronized (instance.diskLock) {
                if (instance.diskCache != null && !instance.diskCache.isClosed()) {
                    try {
                        // DiskLruCache.delete closes the cache and removes all its files; the
                        // field is set to null only when that succeeds.
                        instance.diskCache.delete();
                        instance.diskCache = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs even when there was no instance, so reset can be called at any time.
        instance = null;
    }

    /**
     * Drops the bitmaps held in memory; they are made again from their keys when asked for.
     */
    void evictMemory() {
        memoryCache.evictAll();
    }

    /**
     * Check if an icon or bitmap with a specific id exists.
     *
     * @param iconId The unique id assigned to the icon or bitmap.
     * @return true if the icon or bitmap exists, false otherwise.
     */
    public boolean hasIcon(String iconId) {
        // Checks only that the id is registered; the bitmap may have been evicted from memory or
        // may exist only on disk.
        return hasKey(iconId);
    }

    /**
     * Recreates the icon at the given size when it differs from the cached one.
     * Icons from the image endpoint are fetched again, others are scaled from the cached bitmap.
     */
    public void rescaleIcon(String iconId, Float scale, MPIconSize size, StringResultCallback callback) {
        IconLruCacheKey key = getKey(iconId);
        if (key != null) {
            // scale is unboxed here, so it must not be null; a scale of 1 on a density of 2 gives
            // a target of 2.
            Float targetScale = scale * CollectionUtils.getDensity();
            // The callback is never called when the id is unknown, size is null, or both sizes
            // scale up to the same value; for example, a cached 24x24 at scale 2 and a requested
            // 24x24 at target 2 leave nothing to do.
            if (size != null && !key.getSize().scaleUp(key.getScale()).equals(size.scaleUp(targetScale))) {
                // Icons fetched from the image endpoint are requested again at the new size with
                // CONTAIN fit while online; all other icons are resized from the bitmap currently
                // in memory.
                if (key.getUrl() != null && ConnectivityChecker.isOnline() && MPConstants.IMAGE_ENDPOINT.matcher(key.getUrl()).matches()) {
                    requestIconFromUrl(key.getUrl(), size.getWidth(), size.getHeight(), BitmapUtils.ImageFitMode.CONTAIN, targetScale, callback);
                    return;
                }
                createBitmapIconSizedAsync(memoryCache.get(key), size.getWidth(), size.getHeight(), targetScale, callback);
            }
        }
    }

    /**
     * Checks if the bitmap has a valid ID.
     *
     * @param id The ID to check.
     * @return {@code true} if the ID is valid, {@code false} otherwise.
     */
    private boolean isValidId(String id) {
        // An empty id comes from computeHash when the bitmap is null or no MD5 digest was made;
        // such results are reported but never cached. A null id would throw here.
        return !id.isEmpty();
    }

    private IconLruCacheKey getKey(String iconId) {
        // Every access to keysById locks on the map itself, so readers on worker threads see keys
        // put by other workers.
        synchronized (keysById) {
            return keysById.get(iconId);
        }
    }

    private void putKey(String iconId, IconLruCacheKey key) {
        synchronized (keysById) {
            keysById.put(iconId, key);
        }
    }

    private boolean hasKey(String iconId) {
        synchronized (keysById) {
            return keysById.containsKey(iconId);
        }
    }

    private Bitmap loadFromDiskForPatch(String identifier) {
        // These four wrappers all read the disk entry with the given id; each serves as the
        // rebuild supplier for a different creation path.
        return readFromDisk(identifier);
    }

    private Bitmap loadFromDiskForMarker(String identifier) {
        return readFromDisk(identifier);
    }

    private Bitmap loadFromDiskForSize(String identifier) {
        return readFromDisk(identifier);
    }

    private Bitmap loadFromDiskForIcon(String identifier) {
        return readFromDisk(identifier);
    }

    IconResult getCachedIcon(String iconId) {
        // Falls back to the default patch with id "default_patch" both for unknown ids and for
        // registered ids whose bitmap memoryCache no longer returns.
        IconLruCacheKey key = getKey(iconId);
        Bitmap bitmap = key != null ? memoryCache.get(key) : null;
        if (bitmap != null) {
            return new IconResult(bitmap, iconId);
        } else {
            return new IconResult(defaultPatchBitmap, "default_patch");
        }
    }

    private void saveToDisk(String key, Bitmap bitmap) {
        synchronized (diskLock) {
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    // An existing entry is left as is and its snapshot is closed to release its
                    // stream; only a missing entry is written.
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    if (snapshot == null) {
                        DiskLruCache.Editor editor = diskCache.edit(key);
                        writeBitmapToEntry(bitmap, editor);
                    } else {
                        snapshot.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static synchronized IconCache getInstance() {
        // Creating the singleton also renders the three default bitmaps synchronously on the
        // calling thread.
        if (instance == null) {
            instance = new IconCache();
        }

        return instance;
    }

    MPIconSize getIconSize(String iconId) {
        synchronized (iconSizes) {
            // Returns null for ids not made by requestIconByDimensions or whose load has not
            // finished.
            if (iconSizes.containsKey(iconId)) {
                return iconSizes.get(iconId);
            } else {
                return null;
            }
        }
    }

    private Bitmap readFromDisk(String key) {
        synchronized (diskLock) {
            Bitmap bitmap = null;
            if (diskCache != null && !diskCache.isClosed()) {
                try {
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    if (snapshot != null) {
                        // Decodes value 0 of the entry through a 1000000-byte buffer;
                        // BitmapFactory returns null for data it cannot decode.
                        bitmap = BitmapFactory.decodeStream(new BufferedInputStream(snapshot.getInputStream(0), 1000000));
                        snapshot.close();
                    }
                } catch (IOException e) {
                    // An IO error is logged when it has a message and is reported as a miss by
                    // returning null.
                    if (e.getMessage() != null) {
                        MPDebugLog.LogE(LOG_TAG, e.getMessage());
                    }
                    return null;
                }
            }
            return bitmap;
        }
    }
    /**
     * Converts byteArray to an md5Hex string.
     *
     * @param byteArray Input byte array.
     */
    private static String bytesToHex(byte[] byteArray) {
        // Despite its name, this hashes the input first: a 16-byte MD5 digest becomes 32 lowercase
        // hex characters, for example byte -81 formats as "AF" and becomes "af". An empty digest
        // yields an empty id.
        byte[] md5Array = md5(byteArray);
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : md5Array) {
            stringBuilder.append(String.format("%02X", b));
        }
        return stringBuilder.toString().toLowerCase(Locale.ROOT);
    }

    private void writeBitmapToEntry(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
        try (OutputStream out = new BufferedOutputStream(editor.newOutputStream(0), 1000000)) {
            // PNG is lossless, so the quality argument 100 has no effect; the entry is committed
            // while the stream is still open, and the try block closes it afterwards.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            editor.commit();
        } catch (IOException e) {
            // Aborting releases the entry lock, so a later edit of the same key can start.
            editor.abort();
        }
    }

    IconResult getIconOrDefault(String iconId) {
        IconLruCacheKey key = getKey(iconId);
        Bitmap bitmap = key != null ? memoryCache.get(key) : null;
        if (bitmap != null) {
            return new IconResult(bitmap, iconId);
        } else {
            // Used when the id is unknown or its bitmap is not returned from memory; the result
            // carries id "default".
            return new IconResult(getDefaultBitmap(), "default");
        }
    }

    Bitmap getDefaultBitmap() {
        // Developer mode shows the error icon in place of the default marker.
        if (MPDebugLog.isDeveloperMode()) {
            return developerBitmap;
        } else {
            return defaultBitmap;
        }
    }

    Bitmap getBitmapScaled(String iconId, double scale) {
        IconLruCacheKey key = getKey(iconId);
        // Reads from disk rather than memory, so only icons that were saved to disk are found;
        // every other id gets the default bitmap.
        Bitmap bitmap = key != null ? readFromDisk(key.getId()) : null;
        if (bitmap != null) {
            if (needsDownscale((float) scale, bitmap.getHeight(), bitmap.getWidth())) {
                // Quarters both sides with integer division; for example 1200x800 at scale 5
                // becomes 300x200.
                return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, true);
            } else {
                return bitmap;
            }
        } else {
            return getDefaultBitmap();
        }
    }

    void requestIcon(String iconId, OnResultAndDataReadyListener callback) {
        // The caller's thread is checked before going async, because dispatchIcon itself always
        // runs on a worker thread.
        boolean dispatchOnMain = ThreadManager.isOnMainThread();
        ThreadManager.executeAsync(() -> dispatchIcon(iconId, dispatchOnMain, callback));
    }

    private void dispatchIcon(String iconId, boolean dispatchOnMain, OnResultAndDataReadyListener callback) {
        IconLruCacheKey key = getKey(iconId);
        if (key == null) {
            // Main-thread callers get their result posted through runOnDefaultThread; other
            // callers are answered directly on the worker thread.
            if (dispatchOnMain) {
                ThreadManager.runOnDefaultThread(() -> dispatchDefault(callback));
            } else {
                callback.onResult(new IconResult(getDefaultBitmap(), "default"), null);
            }
        } else {
            Bitmap bitmap = memoryCache.get(key);
            if (dispatchOnMain) {
                ThreadManager.runOnDefaultThread(() -> dispatchBitmap(callback, bitmap, iconId));
            } else {
                callback.onResult(new IconResult(bitmap, iconId), null);
            }
        }
    }

    private void dispatchDefault(OnResultAndDataReadyListener callback) {
        callback.onResult(new IconResult(getDefaultBitmap(), "default"), null);
    }

    private static void dispatchBitmap(OnResultAndDataReadyListener callback, Bitmap bitmap, String s) {
        callback.onResult(new IconResult(bitmap, s), null);
    }

    /**
     * @param scale used for scaling of the drawable. Defaults to 1
     */
    void createIconAsync(int size, int bitmapId, Float scale, StringResultCallback callback) {
        // A null scale is treated as 1 by createIcon.
        ThreadManager.executeAsync(() -> createIcon(scale, size, bitmapId, callback));
    }

    private void createIcon(Float scale, int size, int bitmapId, StringResultCallback callback) {
        Bitmap newBitmap;
        // The icon is square: with iconSize 72 and scale 1.5 it is rendered at 108x108.
        if (scale != null && scale != 1) {
            int imageWidth = (int) (iconSize * scale);
            int imageHeight = (int) (iconSize * scale);
            newBitmap = BitmapUtils.createBitmapFromResource(size, bitmapId, imageWidth, imageHeight, true, true);
        } else {
            newBitmap = BitmapUtils.createBitmapFromResource(size, bitmapId, iconSize, iconSize, true, true);
        }
        // The id is the MD5 of the rendered pixels, so identical renders map to one cache entry.
        String key = computeHash(newBitmap);
        // The key records scale as 1 when none is given and the unscaled iconSize; its supplier
        // renders the resource again.
        IconLruCacheKey cacheKey = new IconLruCacheKey(
                key,
                null,
                scale != null ? scale : 1,
                new MPIconSize(iconSize, iconSize),
                () -> renderBitmap(scale, size, bitmapId)
        );
        if (isValidId(key)) {
            // The key is registered before the bitmap is stored, and the callback runs only after
            // both steps.
            putKey(key, cacheKey);
            memoryCache.put(cacheKey, newBitmap);
        }
        notifyResult(key, newBitmap, callback);
    }

    /**
     * Must stay in step with createIcon so that a rebuilt bitmap matches the pixels its id was
     * hashed from.
     */
    private Bitmap renderBitmap(Float scale, int size, int bitmapId) {
        if (scale != null && scale != 1) {
            int imageWidth = (int)(iconSize * scale);
            int imageHeight = (int)(iconSize * scale);
            return BitmapUtils.createBitmapFromResource(size, bitmapId, imageWidth, imageHeight, true, true);
        } else {
            return BitmapUtils.createBitmapFromResource(size, bitmapId, iconSize, iconSize, true, true);
        }
    }

    void createIconFromDrawable(Drawable drawable, int size, Float scale, StringResultCallback callback) {
        ThreadManager.executeAsync(() -> buildIconFromDrawable(scale, drawable, size, callback));
    }

    /**
     * Same flow as createIcon, but the source is a drawable drawn into a bitmap; the supplier
     * holds on to that drawable.
     */
    private void buildIconFromDrawable(Float scale, Drawable drawable, int size, StringResultCallback callback) {
        Bitmap newBitmap;
        if (scale != null && scale != 1) {
            int imageWidth = (int) (iconSize * scale);
            int imageHeight = (int) (iconSize * scale);
            newBitmap = BitmapUtils.drawToBitmap(drawable, size, imageWidth, imageHeight, true, true);
        } else {
            newBitmap = BitmapUtils.drawToBitmap(drawable, size, iconSize, iconSize, true, true);
        }
        String key = computeHash(newBitmap);
        IconLruCacheKey cacheKey = new IconLruCacheKey(
                key,
                null,
                scale != null ? scale : 1,
                new MPIconSize(iconSize, iconSize),
                () -> renderDrawable(scale, drawable, size)
        );
        if (isValidId(key)) {
            putKey(key, cacheKey);
            memoryCache.put(cacheKey, newBitmap);
        }
        notifyResult(key, newBitmap, callback);
    }

    /**
     * Must match the rendering in buildIconFromDrawable, for the same reason as renderBitmap.
     */
    private Bitmap renderDrawable(Float scale, Drawable drawable, int size) {
        if (scale != null && scale != 1) {
            int imageWidth = (int) (iconSize * scale);
            int imageHeight = (int) (iconSize * scale);
            return BitmapUtils.drawToBitmap(drawable, size, imageWidth, imageHeight, true, true);
        } else {
            return BitmapUtils.drawToBitmap(drawable, size, iconSize, iconSize, true, true);
        }
    }

    void requestIconFromUrl(String url, int width, int height, BitmapUtils.ImageFitMode imageFitMode, Float scale, StringResultCallback callback) {
        int imageHeight;
        int imageWidth;
        float usedScale;
        // Sizes are truncated after scaling; for example 20x10 at scale 1.5 becomes 30x15.
        if (scale != null) {
            usedScale = scale;
            imageHeight = (int)(height * usedScale);
            imageWidth = (int)(width * usedScale);
        } else {
            usedScale = 1;
            imageHeight = height;
            imageWidth = width;
        }
        String loadedUrl = CollectionUtils.buildImageUrl(url, imageHeight, imageWidth, imageFitMode);
        // The id is the decimal String.hashCode of the url followed by the scaled height and
        // width; for url "u" with 15 and 30 the hashed text is "u1530".
        String newImageKey = Integer.toString((url + imageHeight + imageWidth).hashCode());
        // A null image URL fails at once with a NETWORK_ERROR and never marks the id as pending.
        if (loadedUrl != null) {
            synchronized (pendingKeys) {
                // A repeat request gets the id back at once, even while the first load is still
                // running and its bitmap is not yet cached.
                if (pendingKeys.contains(newImageKey)) {
                    callback.onStringResult(newImageKey, null);
                    return;
                }
                pendingKeys.add(newImageKey);
            }
            ThreadManager.executeAsync(() -> fetchIconFromUrl(loadedUrl, width, height, usedScale, newImageKey, callback, url));
        } else {
            callback.onStringResult(null, new MIError(
                    MIErrorEnum.NETWORK_ERROR,
                    "Could not fetch image with url: " + url + ", and the given sizes: h:" + height + " w:" + width
            ));
        }
    }

    private void fetchIconFromUrl(String loadedUrl, int width, int height, float usedScale, String newImageKey, StringResultCallback callback, String url) {
        // loadImageScaled applies usedScale again to the unscaled width and height, so the image
        // is resized to the same scaled size that the URL asked for.
        Bitmap bm = loadImageScaled(loadedUrl, width, height, usedScale);
        // When the id is already registered, the callback is notified here and again at the end.
        if (hasKey(newImageKey)) {
            notifyResult(newImageKey, bm, callback);
        }
        // The key records the unscaled size and usedScale, and its supplier downloads the same URL
        // again.
        IconLruCacheKey newKey = new IconLruCacheKey(
                newImageKey,
                url,
                usedScale,
                new MPIconSize(width, height),
                () -> fetchBitmap(loadedUrl, width, height, usedScale)
        );
        if (isValidId(newImageKey) && bm != null) {
            putKey(newImageKey, newKey);
            memoryCache.put(newKey, bm);
        }
        // Only a failed load frees the pending id, so a later request can retry; a successful id
        // stays pending.
        if (bm == null) {
            synchronized (pendingKeys) {
                pendingKeys.remove(newImageKey);
            }
        }
        notifyResult(newImageKey, bm, callback);
    }

    private Bitmap fetchBitmap(String loadedUrl, int width, int height, float usedScale) {
            return loadImageScaled(loadedUrl, width, height, usedScale);

    }

    /**
     * @param scale      used for scaling of the drawable. Defaults to 1
     */
    void createPatchAsync(int resId, int iconRes, int width, int height, Float scale, StringResultCallback callback) {
        ThreadManager.executeAsync(() -> createPatch(scale, height, width, resId, iconRes, callback));
    }

    private void createPatch(Float scale, int height, int width, int resId, int iconRes, StringResultCallback callback) {
        int widthSc = width;
        int heightSc = height;
        // Sizes are scaled and truncated, for example 40x20 at scale 1.5 becomes 60x30; the key
        // keeps the unscaled size and the scale as given, which may be null.
        if (scale != null && scale != 1) {
            heightSc = (int) (height * scale);
            widthSc = (int) (width * scale);
        }
        Bitmap newBitmap = BitmapUtils.createBitmapFromResource(resId, iconRes, widthSc, heightSc, true, false);
        String key = computeHash(newBitmap);
        // Effectively final copies are needed because widthSc and heightSc are reassigned, and a
        // lambda can only capture effectively final locals.
        int scaledWidth = widthSc;
        int scaledHeight = heightSc;
        IconLruCacheKey cacheKey =new IconLruCacheKey(
                    key,
                    null,
                    scale,
                    new MPIconSize(width, height),
                    () -> renderPatch(resId, iconRes, scaledWidth, scaledHeight)
            );
        if (isValidId(key)) {
            putKey(key, cacheKey);
            memoryCache.put(cacheKey, newBitmap);
        }
        notifyResult(key, newBitmap, callback);
    }

    private static Bitmap renderPatch(int resId, int iconRes, int width, int height) {
        return BitmapUtils.createBitmapFromResource(resId, iconRes, width, height, true, false);
    }

    void createDrawableIconAsync(Drawable drawable, int iconRes, int width, int height, Float scale, StringResultCallback callback) {
        ThreadManager.executeAsync(() -> createDrawableIcon(drawable, scale, height, width, iconRes, callback));
    }

    private void createDrawableIcon(Drawable drawable, Float scale, int height, int width, int iconRes, StringResultCallback callback) {
        // Drawable.mutate gives this drawable its own state, so drawing it and keeping it in the
        // supplier does not change other drawables from the same resource.
        Drawable mutableDrawable = drawable.mutate();
        Bitmap newBitmap;
        int widthSc = width;
        int heightSc = height;
        if (scale != null && scale != 1) {
            heightSc = (int) (height * scale);
            widthSc = (int) (width * scale);
        }
        newBitmap = BitmapUtils.drawToBitmap(mutableDrawable, iconRes, widthSc, heightSc, true, false);
        String key = computeHash(newBitmap);
        // Copies that the supplier lambda can capture, as in createPatch.
        int scaledWidth = widthSc;
        int scaledHeight = heightSc;
        IconLruCacheKey cacheKey =new IconLruCacheKey(
                key,
                null,
                scale,
                new MPIconSize(width, height),
                () -> renderDrawablePatch(mutableDrawable, iconRes, scaledWidth, scaledHeight)
        );
        if (isValidId(key)) {
            putKey(key, cacheKey);
            memoryCache.put(cacheKey, newBitmap);
        }
        notifyResult(key, newBitmap, callback);
    }

    private static Bitmap renderDrawablePatch(Drawable drawable, int iconRes, int width, int height) {
        return BitmapUtils.drawToBitmap(drawable, iconRes, width, height, true, false);
    }

    void createBitmapIconAsync(Bitmap bitmap, Float scale, StringResultCallback callback) {
        ThreadManager.executeAsync(() -> createBitmapIcon(scale, bitmap, callback));
    }

    private void createBitmapIcon(Float scale, Bitmap bitmap, StringResultCallback callback) {
        Bitmap newBitmap = bitmap;
        // The scale multiplies the bitmap's own size, for example 100x50 at scale 0.5 becomes
        // 50x25; with no scale the caller's bitmap object itself is hashed and stored.
        if (scale != null && scale != 1) {
            int imageWidth = (int) (bitmap.getWidth() * scale);
            int imageHeight =  (int) (bitmap.getHeight() * scale);
            newBitmap = BitmapUtils.scaleBitmap(bitmap, imageWidth, imageHeight, false);
        }
        String key = computeHash(newBitmap);
        // The key records the source size, and its supplier reads the disk copy written below.
        IconLruCacheKey cacheKey =new IconLruCacheKey(
                key,
                null,
                scale,
                new MPIconSize(bitmap.getWidth(), bitmap.getHeight()),
                () -> loadFromDiskForPatch(key)
        );
        if (isValidId(key)) {
            putKey(key, cacheKey);
            // The bitmap is written to disk before it enters memory, so the supplier's disk read
            // can find it.
            saveToDisk(cacheKey.getId(), newBitmap);
            memoryCache.put(cacheKey, newBitmap);
        }
        notifyResult(key, newBitmap, callback);
    }

    /**
     * @param scale used for the scaling operation. 1 is full size.
     * @param width is used to set width
     * @param height is used to set height
     */
    void createBitmapIconSizedAsync(Bitmap bitmap, int width, int height, Float scale, StringResultCallback callback) {
        ThreadManager.executeAsync(() -> buildBitmapIconSized(scale, bitmap, width, height, callback));
    }

    private void buildBitmapIconSized(Float scale, Bitmap bitmap, int width, int height, StringResultCallback callback) {
        Bitmap newBitmap;
        // Resizes to the requested size, times scale when given, for example 30x20 at scale 2
        // becomes 60x40; the key keeps the unscaled size.
        if (scale != null && scale != 1) {
            int imageWidth = (int) (width * scale);
            int imageHeight = (int) (height * scale);
            newBitmap = BitmapUtils.scaleBitmap(bitmap, imageWidth, imageHeight, false);
        } else {
            newBitmap = BitmapUtils.scaleBitmap(bitmap, width, height, false);
        }
        String key = computeHash(newBitmap);
        IconLruCacheKey cacheKey =new IconLruCacheKey(
                key,
                null,
                scale,
                new MPIconSize(width, height),
                () -> loadFromDiskForMarker(key)
        );
        if (isValidId(key)) {
            putKey(key, cacheKey);
            saveToDisk(cacheKey.getId(), newBitmap);
            memoryCache.put(cacheKey, newBitmap);
        }
        notifyResult(key, newBitmap, callback);
    }

    IconResult cacheBitmap(Bitmap bitmap, String iconId) {
        // Runs on the caller's thread; the returned id is the pixel hash and is empty when hashing
        // failed, in which case nothing was cached.
        String key = computeHash(bitmap);
        IconLruCacheKey cacheKey =new IconLruCacheKey(
                key,
                null,
                1f,
                new MPIconSize(bitmap.getWidth(), bitmap.getHeight()),
                () -> loadFromDiskForIcon(key)
        );
        if (isValidId(key)) {
            putKey(key, cacheKey);
            saveToDisk(cacheKey.getId(), bitmap);
            memoryCache.put(cacheKey, bitmap);
        }
        return new IconResult(bitmap, key);
    }

    /**
     * Reports the key, or an error if the bitmap or its key is missing, to the callback.
     */
    private void notifyResult(String key, Bitmap bmObject, StringResultCallback callback) {
        // Reports one of three outcomes: a null bitmap, an empty id from a failed hash, or success
        // with the id; with a null callback nothing is reported.
        if (bmObject != null) {
            if (!key.isEmpty()) {
                if (callback != null) {
                    callback.onStringResult(key, null);
                }
            } else {
                if (callback != null) {
                    callback.onStringResult(null, new MIError(
                            MIErrorEnum.UNKNOWN_ERROR,
                            "Error computing MD5 hash for bitmap!"
                    ));
                }
            }
        } else {
            if (callback != null) {
                callback.onStringResult(null, new MIError(
                        MIErrorEnum.UNKNOWN_ERROR,
                        "Error! Bitmap was null!"
                ));
            }
        }
    }

    static String computeHash(Bitmap bitmap) {
        if(bitmap == null) return "";
        // The buffer is sized by the allocation byte count, which can exceed the pixel data, so
        // any bytes past the pixels stay zero and are hashed too.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getAllocationByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);
        return bytesToHex(byteBuffer.array());
    }

    /**
     * Hashes a byte array using MD5.
     *
     * @param data the byte array to be hashed.
     */
    private static byte[] md5(byte[] data) {
        // A missing MD5 algorithm yields an empty digest, which ends up as an empty id.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            byte[] byteData = md.digest();
            return byteData;
        } catch (NoSuchAlgorithmException exception) {
            return new byte[0];
        }
    }

    private Bitmap loadImageScaled(String url, int width, int height, Float scale) {
        // The scale multiplies both sides, and the results are truncated to whole pixels.
        if (scale != null && scale != 1) {
            return loadImage(url, (int)(width * scale), (int)(height * scale));
        }
        return loadImage(url, width, height);
    }

    private Bitmap loadImage(String url, int width, int height) {
        // Blocks the calling thread until the image provider calls back; an interrupt restores the
        // flag and gives null.
        CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the callback hand back its bitmap, because captured locals must
        // be effectively final.
        final Bitmap[] bm = new Bitmap[1];
        QuadaRix.getImageProvider().loadImageAsync(url, (bitmap, exception) -> onImageLoaded(width, height, bm, latch, bitmap, exception));
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return bm[0];
    }

    private static void onImageLoaded(int width, int height, Bitmap[] bm, CountDownLatch latch, Bitmap bitmap, MIError exception) {
        // The error argument is ignored; a null bitmap leaves the result null, and the latch is
        // counted down on every path.
        if (bitmap == null) {
            latch.countDown();
            return;
        }
        // A width or height of 0 accepts that side as loaded; for example 200x100 requested and
        // 400x200 received is resized to 200x100.
        if ((bitmap.getWidth() == width || width == 0) && (bitmap.getHeight() == height || height == 0)) {
            bm[0] = bitmap;
        } else {
            bm[0] = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        latch.countDown();
    }

    void requestIconByDimensions(String url, double ratio, StringResultCallback callback, double localWidthInMeter, double localHeightInMeter) {
        String newImageKey = Integer.toString((url + ratio + localWidthInMeter + localHeightInMeter).hashCode());
        synchronized (pendingKeys) {
            if (pendingKeys.contains(newImageKey)) {
                callback.onStringResult(newImageKey, null);
                return;
            }
            pendingKeys.add(newImageKey);
        }
        ThreadManager.executeAsync(() -> buildIconByDimensions(url, ratio, localWidthInMeter, localHeightInMeter, newImageKey, callback));
    }

    private void buildIconByDimensions(String url, double ratio, double localWidthInMeter, double localHeightInMeter, String newImageKey, StringResultCallback callback) {
        Bitmap bm = downloadScaledBitmap(url, ratio, localWidthInMeter, localHeightInMeter);
        // A failed load frees its pending key and reports the error to the callback.
        if (bm == null) {
            synchronized (pendingKeys) {
                pendingKeys.remove(newImageKey);
            }
            notifyResult(newImageKey, null, callback);
            return;
        }
        // The loaded pixel size is recorded for getIconSize even when the id was registered by an
        // earlier load.
        synchronized (iconSizes) {
            iconSizes.put(newImageKey, new MPIconSize(bm.getWidth(), bm.getHeight()));
        }
        // Only the first successful load registers the key and writes the disk entry; this bitmap
        // is never put into memoryCache, and the key's size truncates the metre values to int.
        if (!hasKey(newImageKey)) {
            IconLruCacheKey newKey = new IconLruCacheKey(
                    newImageKey,
                    url,
                    1f,
                    new MPIconSize((int)localWidthInMeter, (int)localHeightInMeter),
                    () -> loadFromDiskForSize(newImageKey)
            );
            if (isValidId(newImageKey)) {
                putKey(newImageKey, newKey);
                saveToDisk(newKey.getId(), bm);
            }
        }
        notifyResult(newImageKey, bm, callback);
    }

    private Bitmap downloadScaledBitmap(String url, double ratio, double localWidthInMeter, double localHeightInMeter) {
        CountDownLatch latch = new CountDownLatch(1);
        final Bitmap[] bitmap = new Bitmap[1];
        // The loader gets a weak reference to the app context and the API key, and it delivers its
        // result through deliverFromCache.
        OfflineImageLoader customImageLoader = new OfflineImageLoader(new WeakReference<>(QuadaRix.getAppContext()), url, QuadaRix.getAPIKey());
        customImageLoader.deliverFromCache((bm, exception) -> onScaledBitmapLoaded(ratio, localHeightInMeter, localWidthInMeter, bitmap, latch, (Bitmap) bm, exception));
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return bitmap[0];
    }

    private static void onScaledBitmapLoaded(double ratio, double localHeightInMeter, double localWidthInMeter, Bitmap[] bitmap, CountDownLatch latch, Bitmap bm, MIError exception) {
        if (bm == null) {
            latch.countDown();
            return;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();
        // baseScale compares the wanted aspect ratio to the bitmap's; with ratio 4 and a 1000x500
        // bitmap it is 4 / 2 = 2.
        double baseScale = ratio / ((double) bm.getWidth() / (double) bm.getHeight());
        // The metre sizes are divided by 0.014 to give pixel limits; for example 7 m becomes 500.
        double localHeightInPixel = localHeightInMeter / 0.014;
        double localWidthInPixel = localWidthInMeter / 0.014;
        double widthRatio = (double) bm.getWidth() / localWidthInPixel;
        double heightRatio = (double) bm.getHeight() / localHeightInPixel;
        // Shrinks along the side that exceeds its limit more, keeping the aspect ratio; for
        // example 1000x500 with limits 500x250 gives ratios 2 and 2 and becomes 500x250. A bitmap
        // within both limits keeps its size.
        if (heightRatio >= widthRatio && heightRatio > 1) {
            height = (int) localHeightInPixel;
            width = (int) ((double) bm.getWidth() / heightRatio);
        } else if (widthRatio > 1) {
            height = (int) ((double) bm.getHeight() / widthRatio);
            width = (int) localWidthInPixel;
        }
        // A baseScale above 1 widens the width and a baseScale below 1 lengthens the height; with
        // baseScale 2 the 500x250 becomes 1000x250.
        if (baseScale > 1) {
            bitmap[0] = Bitmap.createScaledBitmap(bm, (int)(width*baseScale), height, true);
        } else if (baseScale < 1) {
            bitmap[0] = Bitmap.createScaledBitmap(bm, width, (int)(height/baseScale), true);
        } else {
            bitmap[0] = Bitmap.createScaledBitmap(bm, width, height, true);
        }
        latch.countDown();
    }

    private IconCache() {
        // maxMemory is in bytes and is turned into units of 1000 bytes; for example 512000000
        // gives 512000, and an eighth of that, 64000, is the LRU budget.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1000);
        int cacheSize = maxMemory / 8;
        memoryCache = new IconLruCache<>(cacheSize, IconCache::getBitmapSizeKb);
        keysById = new HashMap<>();

        this.defaultBitmap = BitmapUtils.createBitmapFromResource(
                IconCache.defaultMarkerRes, 0, iconSize, iconSize, true, true
        );

        this.developerBitmap = BitmapUtils.createBitmapFromResource(
                IconCache.errorIconRes, 0, iconSize, iconSize, true, true
        );
        this.defaultPatchBitmap = BitmapUtils.createBitmapFromResource(
                IconCache.defaultPatchRes, 0, fallbackSize, fallbackSize, false, false
        );

        // The disk cache is opened last and off this thread, so construction does not wait on disk
        // IO.
        ThreadManager.runOnIoThread(this::initDiskCache);
    }

}
