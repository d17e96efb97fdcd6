/*
 * Loads one JSON resource for a subclass-defined type and keeps the parsed result both in a
 * per-loader memory map and in a file under cacheDir. load() first reads any cached file, which
 * also fills the memory map. When offline it delivers the cached copy; otherwise it sends a
 * download request carrying an If-Modified-Since value taken from the cached file. The response
 * callback picks its path by HTTP status class: 200 parses and stores the body, 304 and most
 * client errors fall back to cached data, and server errors are retried after a half-second pause.
 * Results reach the caller only through the ResultCallback stored by load(), and only while the
 * loader is not cancelled.
 */
package com.quadarix.core;

import android.content.Context;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.quadarix.core.errors.MIError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

/**
 * Abstract base class for loading JSON requests that supports
 * caching mechanism.
 * Subclasses can be implemented for deserialization of specific type
 */
abstract class CachedLoader<T> {

    /**
     * Prefix used in log lines and in the text of the "no data" error.
     */
    public static final String logTag = "k";
    /**
     * buildFilePath and the download destination derive the file name from this field, not from
     * the url argument passed to loadFromNetwork, and loadFallback compares its argument against
     * it.
     */
    protected String url; //Cache url is per derived loader class
    /**
     * load() treats a null reference as having no connection; the referent may already be gone
     * when get() is called.
     */
    protected WeakReference<Context> contextRef;
    protected String cacheDir;
    protected HashMap<String, T> memoryCache = new HashMap<>(1);//key is cacheKey() or cacheDir, cache is per loader
    protected String language;
    /**
     * When false, getCached and putCached key by cacheDir alone, so a single entry serves every
     * language; reset() turns it back on.
     */
    protected boolean useLanguageKey = true; //per derived loader
    /**
     * Reported whenever nothing can be delivered: offline with no file, a fallback that finds no
     * data, or repeated parse failures.
     */
    protected int defaultErrorCode = 11;
    protected String lastError;
    protected int maxRetries = 10;
    /**
     * Counts consecutive server-error and parse-failure retries; retries run only while it is
     * below 5, and it returns to 0 once a result is delivered.
     */
    protected int retryCount = 0;
    protected ResultCallback<T> callback;
    /**
     * File size recorded when a cached read fails; readFromDisk compares it after a short pause to
     * tell a file still being written from a broken one.
     */
    protected long contentLength;
    /**
     * Read and written only inside synchronized methods, so a cancel from one thread is seen by
     * the thread running the response callback.
     */
    private boolean cancelled;


    /**
     * Subclasses must set url themselves, since buildFilePath and load depend on it.
     */
    CachedLoader(WeakReference<Context> contextRef, String cacheDir, String language) {
        this.contextRef = contextRef;
        this.cacheDir = cacheDir;
        this.language = language;

    }

    /**
     * Abstract method to parse InputStream
     */
    protected abstract Object parse(InputStream stream);

    /**
     * Called by parseOrNull only with non-empty text; returning null keeps whatever was already in
     * the memory map.
     */
    protected abstract Object  parseText(String stream);

    /**
     * The memory key includes the language, so entries stored under the previous language stay in
     * the map after a switch.
     */
    protected abstract void setLanguage(String language);

    protected abstract void deliverFromCache(ResultCallback<T> callback);

    /**
     * Checked at the start of every load path and again when the response arrives, because
     * cancel() may run in between.
     */
    protected synchronized boolean isCancelled() {
        return cancelled;
    }


    /**
     * Returns null when no file exists at the path, which callers treat as having no cached copy.
     */
    protected InputStream openCachedStream(String url) {

        if (StorageUtils.fileExists(url, null)) {
            return StorageUtils.openInputStream(url, null);
        }
        return null;
    }

    /**
     * Returns the path of the cached file for the current url, using an "images" sub-folder for image files.
     */
    protected String buildFilePath() {
        // The file name comes from the loader's own url, so every request of this loader shares
        // one cache file.
        String fileName = FileCache.fileNameForUrl(url);
        // For example, a name ending in "_png" is placed in the "images" sub-folder, while one
        // ending in "_json" stays directly in cacheDir.
        if (isImageFile(fileName)) {
            return cacheDir + File.separator + "images" + File.separator + fileName;
        }
        return cacheDir + File.separator + fileName;
    }

    protected String readCachedText() {

        // Without a file there is no date, so loadFromNetwork sends no If-Modified-Since header.
        if (!hasCachedFile()) { return null; }

        // The file's last-modified time, as a string, becomes the If-Modified-Since value of the
        // next request.
        return StorageUtils.getLastModifiedString(StorageUtils.getFile(buildFilePath(), null));
    }

    protected boolean hasCachedFile() {
        return StorageUtils.fileExists(buildFilePath(), null);
    }

    /**
     * Checks if the file name ends with a file type typically associated with images
     *
     * @param fileName
     * @return
     */
    private boolean isImageFile(String fileName) {
        // The split is on "_", not ".", so "floor_plan_PNG" yields "PNG", which lowercases to
        // "png" and counts as an image, while "map.png" yields the whole name and does not.
        String name_parts[] = fileName.split("_");

        // A name made only of underscores splits into an empty array, which this check turns into
        // false.
        if (name_parts.length > 0) {
            // Locale.ROOT keeps the lowercasing the same on every device locale.
            switch (name_parts[name_parts.length - 1].toLowerCase(Locale.ROOT)) {
                case "png":
                case "gif":
                case "tiff":
                case "tif":
                case "jpg":
                case "jpeg":
                case "bmp":
                    return true;
                default:
                    return false;
            }
        }

        return false;
    }

    /**
     * Sends one request and handles its reply asynchronously; inMemory and inFile say which cached
     * copies exist, and they decide which error statuses may fall back to cached data.
     */
    protected void loadFromNetwork(final String url, final boolean inMemory, final boolean inFile) {
        if (isCancelled()) { return; }

        final String loadedOn = url;

        HttpResponse.DownloadRequestBuilder builder = new HttpResponse.DownloadRequestBuilder(loadedOn);

        // The conditional header is sent only when both a memory entry and a cached file exist;
        // otherwise the full body is requested.
        if (getCached() != null && readCachedText() != null) {
            // request builder, in order to know if there is a previous copy
            builder.setIfModifiedSince(readCachedText());
        }
        // The response is written to the cache file derived from this.url inside cacheDir.
        builder.setDestination(FileCache.fileNameForUrl(this.url), cacheDir);
        HttpClient.dispatch(builder.build(), new LiveUpdateCallback() {
            @Override
            public void onUpdate(HttpResponse response, String responseString, int statusCode, String statusMessage) {

                // The reply may arrive after cancel(), so it is dropped here.
                if (isCancelled()) { return; }
                try {
                    boolean doCallback = true;
                    int errorCode = statusCode;
                    Object result = null;
                    MIError error = null;

                    switch (HttpStatusUtils.statusOf(errorCode)) {
                        case SUCCESS:
                            // Only 200 parses the body; any other 2xx status becomes an error
                            // carrying the status code.
                            if (errorCode == 200) {

                                Object obj = null;
                                if (responseString != null) {
                                    obj = parseOrNull(responseString);
                                }

                                // A body that parses to null leaves the earlier memory entry in
                                // place, so the result below may be the previous data.
                                if (obj != null) {
                                    putCached(obj);
                                }

                                // The result is read back from the memory map, so the caller
                                // receives the same entry that later cache reads will return.
                                result = getCached();
                                if (result == null) {
                                    error = new MIError(20,
                                            logTag + " successfully loaded and parsed request, but no data is available");
                                }
                            } else {
                                error = new MIError(8000, statusCode);
                            }
                            break;
                        case REDIRECTION:
                            // 304 means the cached copy is current, so loadFallback delivers it;
                            // the return skips the shared delivery below.
                            if (errorCode == 304) {
                                loadFallback(CachedLoader.this.url, inMemory, inFile);
                                return;
                            }
                            error = new MIError(8000, statusCode);
                            break;
                        case CLIENT_ERROR:
                            // 403 is reported as an error even when cached data exists; every
                            // other 4xx status falls back whenever either flag is set.
                            if (errorCode == 403) {
                                error = new MIError(100, statusCode);
                            } else {

                                // Fall back when data is available in memory or as a file
                                if (inMemory || inFile) {

                                    loadFallback(CachedLoader.this.url, inMemory, inFile);
                                    return;
                                } else {
                                    error = new MIError(8002, statusCode);
                                }
                            }
                            break;
                        case SERVER_ERROR:

                            // While the counter is below 5, the handler waits 500 ms on the
                            // callback thread, sends the same request again and delivers nothing
                            // for this reply.
                            if (retryCount < 5) {
                                MPDebugLog.LogE(logTag, "Received error: " + errorCode + "\t\t retrying...");

                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                loadFromNetwork(url, inMemory, inFile);
                                retryCount++;
                                doCallback = false;
                            } else {

                                // After the retries run out, only a cached file allows a fallback;
                                // a memory-only copy is not used here.
                                if (inFile) {//We have a cached file from local file storage
                                    MPDebugLog.LogE(logTag, "Received error: " + errorCode + "\t\t fallback to cached data.");
                                    loadFallback(CachedLoader.this.url, inMemory, inFile);
                                    return;
                                }

                                MPDebugLog.LogE(logTag, "Received error: " + errorCode + "\t\t And no cached data found!");
                                error = new MIError(8001, statusCode);
                            }

                            break;
                        default:
                            error = new MIError(8000, statusCode);
                            break;
                    }

                    // This is the single delivery point for the switch above; resetting the
                    // counter lets the next load start with a full set of retries.
                    if (doCallback) {
                        onResult(result, error);
                        retryCount = 0;
                    }
                } catch (JsonIOException | JsonSyntaxException e) {
                    e.printStackTrace();
                    if (retryCount < 5) {
                        retryCount++;
                        loadFromNetwork(url, false, false);
                    } else {
                        retryCount = 0;
                        onResult(null, new MIError(defaultErrorCode));
                    }
                }
            }
        });

    }

    protected Object parseOrNull(String responseString) {
        // An empty body returns null without calling the subclass parser.
        if (ResponseUtils.Text.isEmpty(responseString)) {
            return null;
        }
        return parseText(responseString);
    }

    protected void onResult(Object result, MIError error) {
        // Delivery is suppressed once the loader is cancelled or reset, because both leave the
        // callback null or the flag set.
        if (!isCancelled() && this.callback != null) {
            this.callback.onResult((T) result, error);
        }
    }

    protected void clearCache() {
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }

    protected T getCached() {
        // Must choose the key exactly as putCached does, or reads would miss stored entries.
        String key = this.useLanguageKey ? this.cacheKey() : cacheDir;
        return memoryCache.get(key);
    }

    /**
     * Parses the cached file and stores the result in memory; a file that parses to null, or that
     * fails to parse and has stopped growing, is deleted so later loads do not reuse it.
     */
    protected Object readFromDisk() {
        String filePath = buildFilePath();
        InputStream stream = openCachedStream(filePath);
        if (stream != null) {
            try {
                Object result = parseStream(stream);
                stream.close();
                if (result == null) {
                    StorageUtils.deleteFileInFolder(filePath, null);
                } else {
                    putCached(result);
                }
                return result;
            } catch (IOException | IllegalArgumentException | JsonIOException | JsonSyntaxException e2) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
                // On failure the size is taken, and after 10 ms it is compared again: for example,
                // 4096 then 8192 bytes means the download is still writing, so the read is
                // retried.
                contentLength = StorageUtils.getFile(filePath, null).length();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // If the pause is interrupted, the read is retried at once without the size
                    // comparison.
                    return readFromDisk(); //Retry
                }

                if (contentLength < StorageUtils.getFile(filePath, null).length()) {
                    return readFromDisk(); // File is still growing, retry the read
                } else {
                    // A size that did not grow means the file is complete but unreadable, so it is
                    // removed.
                    StorageUtils.deleteFileInFolder(filePath, null);
                }

                return null;
            }
        } else {
            return null;
        }
    }

    protected T parseStream(InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }
        // Unchecked cast: the subclass parser must return an instance of T.
        T result = (T) parse(stream);
        stream.close();
        return result;
    }

    /**
     * Delivers cached data instead of network data, reading the file when memory holds nothing or
     * holds a LocationCollection.
     */
    protected void loadFallback(String url, boolean inMemory, boolean inFile) {
        if (isCancelled()) { return; }

        Object result = getCached();
        if (result == null || result instanceof LocationCollection) {
            //Nothing in memory yet, or only a LocationCollection: read from disk
            result = readFromDisk();
            if (result != null) {
                putCached(result);
            }
        }

        // Calls from the response handler pass this.url, so they always deliver; only a caller
        // with a different url whose own url contains "appUserRoleIds" is sent to the network
        // instead.
        if (!url.equals(this.url)) {
            if (this.url.contains("appUserRoleIds")) {
                loadFromNetwork(this.url, inMemory, inFile);
                return;
            }
        }

        // A missing result is reported with the loader's default error code.
        onResult(result, (result != null) ? null : new MIError(this.defaultErrorCode));
    }

    /**
     * Stores the result in the memory cache
     *
     * @param result Object to store in memory
     */
    protected void putCached(Object result) {
        // Same key rule as getCached; the cast to T is unchecked, so callers must pass the
        // loader's own type.
        String key = this.useLanguageKey ? this.cacheKey() : cacheDir;
        memoryCache.put(key, (T) result);
    }

    /**
     * The callback is stored before any work starts, because every delivery path reads it from the
     * field.
     */
    protected void load(String urlStr, ResultCallback<T> c) {
        if (isCancelled()) { return; }
        boolean inFile;
        boolean inMemory;
        this.callback = c;

        //get stuff from diskcache
        Object dc = readFromDisk();

        inFile = (dc != null);
        // readFromDisk already stored a parsed file in memory, so inMemory is true whenever inFile
        // is; it can also be true from an earlier load.
        inMemory = (getCached() != null);

        // If there's no connection
        if (contextRef == null || !ConnectivityChecker.isOnline(contextRef.get())) {
            if (inFile) {
                loadFallback(urlStr, inMemory, inFile);
            } else {
                MPDebugLog.LogE(logTag, "No offline data available and no connection");
                onResult(null, new MIError(defaultErrorCode));
            }
            return;
        }

        loadFromNetwork(urlStr, inMemory, inFile);
    }

    String cacheKey() {
        // For example, cacheDir "abc" with language "en" gives "abc_en".
        return cacheDir + "_" + language;
    }

    protected synchronized void cancel() {
        // reset() clears the flag, so cancelled must be set after it; both run under the same
        // lock.
        reset();
        this.cancelled = true;
    }

    /**
     * Also clears cancelled, so calling reset() alone lets the loader deliver results again, and
     * it empties the memory map.
     */
    protected void reset() {
        this.callback = null;
        this.lastError = null;
        this.useLanguageKey = true;
        this.contentLength = 0;
        this.cancelled = false;
        this.memoryCache.clear();
    }
}
