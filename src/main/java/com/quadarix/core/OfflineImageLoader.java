/*
 * Loads an image by URL through CachedLoader, choosing between the network and the cached file
 * from connectivity and cache state. load picks the source. loadFromNetwork sends a conditional
 * download into the images folder and passes the reply to handleResponse. handleResponse parses,
 * writes a PNG, caches in memory and reports through onResult, or else retries, falls back to the
 * cache, or reports an error code. readFromDisk parses the cached file and deletes it when parsing
 * yields nothing. imageFileName is set once, so the offline rename in load changes the file that
 * all later reads use.
 */
package com.quadarix.core;

import android.graphics.Bitmap;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.quadarix.core.errors.MIError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Loads a bitmap by URL and caches it on disk as a PNG under imageCacheFolder/images.
 */
class OfflineImageLoader extends CachedLoader < Bitmap > {

    /**
     * The root folder; images sit in its "images" subfolder.
     */
    private final String imageCacheFolder;

    /**
     * Derived from the URL on first use by buildFilePath, and possibly stripped of its query part
     * by load.
     */
    private String imageFileName;


    @Override
    protected Bitmap parse(InputStream stream) {
        return BitmapUtils.decodeStreamMatching(stream, this.url);
    }

    @Override
    protected boolean hasCachedFile() {
        // The path is checked both as given and against the images directory; either one counts as
        // cached.
        String filePath = buildFilePath();
        return StorageUtils.fileExists(filePath, null) || StorageUtils.fileExists(filePath, getImageDir());
    }

    @Override
    protected String buildFilePath() {
        if (imageFileName == null) {
            imageFileName = FileCache.fileNameForUrl(url);
        }
        return imageCacheFolder + File.separator + "images" + File.separator + imageFileName;
    }

    private String getImageDir() {
        return imageCacheFolder + File.separator + "images";
    }

    private void handleResponse(boolean dataInMemory,
                                boolean dataOnDisk,
                                String url,
                                HttpResponse response,
                                InputStream stream,
                                int status,
                                String errorMessage) {
        // If we're cancelled prematurely, just abort early
        if(this.isCancelled())
            return;

        try {
            // we need to keep track of whether or not to deliver the result
            boolean deliverResult = true;
            // we keep track of the result
            Bitmap result = null;
            // An error code to pass along in case something bad happened
            MIError error = null;

            switch(HttpStatusUtils.statusOf(status)) {
                case SUCCESS:
                    // Only status 200 is parsed. Any other success status is reported as error
                    // 8000.
                    if(status == 200) {
                        if(stream != null) {
                            // read the stream
                            result = parse(stream);
                        }

                        if(result != null) {
                            // Cancellation is checked again so a cancelled load writes nothing.
                            if(!this.isCancelled()) {
                                // Write the parsed result to disk, then keep it in memory
                                ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
                                // Always stored as PNG at quality 100, whatever format was
                                // downloaded.
                                result.compress(Bitmap.CompressFormat.PNG, 100, pngStream);
                                byte[] byteArray = pngStream.toByteArray();

                                StorageUtils.writeBytes(buildFilePath(), null, byteArray);

                                putCached(result);
                                // The delivered object is the one read back from the memory cache.
                                result = getCached();
                            }
                        }
                    } else {
                        error = new MIError(8000, status);
                    }
                    break;
                case REDIRECTION:
                    // 304 means the cached copy is current, so it is loaded and nothing is
                    // delivered here.
                    if(status == 304 /* not modified */) {
                        deliverResult = false;
                        loadFallback(this.url, dataInMemory, dataOnDisk);
                    } else {
                        error = new MIError(8000, status);
                    }
                    break;
                case CLIENT_ERROR:
                    // 403 gives error 100; any other client error gives 8002.
                    if(status == 403) {
                        error = new MIError(100, status);
                    }
                    else
                    {
                        error = new MIError(8002, status);
                    }
                    break;
                case SERVER_ERROR:
                    // Up to five retries, each 500 ms apart, with the sleep blocking the thread
                    // that runs this callback. After that the loader falls back to disk, or
                    // reports 8001 when no file exists.
                    if(this.retryCount < 5) {
                        MPDebugLog.LogW(logTag, "Received error: " + status + "\t\t retrying...");

                        // Pause for 500 ms then try again
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        loadFromNetwork(url, dataInMemory, dataOnDisk);
                        deliverResult = false;
                        ++this.retryCount;
                    } else {
                        if(dataOnDisk) {
                            MPDebugLog.LogW(logTag, "Received error: " + status + "\t\t fallback to cached data.");
                            deliverResult = false;
                            loadFallback(this.url, dataInMemory, true);
                        } else {
                            MPDebugLog.LogE(logTag, "Received error: " + status + "\t\t And no cached data found!");
                            error = new MIError(8001, status);
                        }
                    }
                    break;
                default:
                    // All other error codes should be dispatched here
                    error = new MIError(8000, status);
                    break;
            }

            // If we are not going to retry obtaining the data, then notify the caller
            if(deliverResult) {
                onResult(result, error);
                // Reset after delivery, so the next load starts with a full retry budget.
                this.retryCount = 0;
            }
        } catch (RuntimeException e) {
            // Any runtime failure while handling the reply is reported with the default error
            // code.
            MPDebugLog.LogE(CachedLoader.logTag, e.getMessage());
            onResult(null, new MIError(defaultErrorCode));
        }
    }

    @Override
    protected void deliverFromCache(ResultCallback<Bitmap> callback) {
        // Runs the full load again, so connectivity and cache state are re-evaluated.
        this.load(this.url, callback);
    }

    @Override
    protected void setLanguage(String language) {
        // not used here
    }

    private String getImageFilePath() {
        return getImageDir() + File.separator + imageFileName;
    }

    @Override
    protected Bitmap parseText(String text) {
        // Images have no text form.
        return null;
    }

    @Override
    protected void load(String url, ResultCallback<Bitmap> callback ) {

        if(this.isCancelled()) {
            // return early
            return;
        }

        this.callback = callback;


        boolean dataOnDisk = this.hasCachedFile();
        // dataInMemory checks the memory cache and dataOnDisk the file; together they decide
        // between fallback and network.
        boolean dataInMemory = this.getCached() != null;
        boolean connected = ConnectivityChecker.isOnline();

        // Offline without a cached file: tries again under the name with everything from the first
        // '?' removed, so a name ending in ?v_2 loses that suffix.
        if(!dataOnDisk && CollectionUtils.hasQueryParameters(url) && !ConnectivityChecker.isOnline()) {
            // In any offline case we want to rid of eventual query parameters in the filename
            this.imageFileName = FileCache.fileNameForUrl(this.url).replaceAll("(\\?.*)", "").trim();
            dataOnDisk = hasCachedFile();
        }

        if(connected) {
            // Online with the image both on disk and in memory, the cached copy is used and no
            // request is made.
            if(dataOnDisk && dataInMemory) {
                loadFallback(url, true, true);
            } else {
                loadFromNetwork(url, dataInMemory, dataOnDisk);
            }
        } else if(dataOnDisk) {
            // Offline, the cached file is used even when the memory copy is missing.
            loadFallback(url, dataInMemory, true);
        } else {
            MPDebugLog.LogE(CachedLoader.logTag, "No offline data available and no connection");
            // notify the caller and we're done
            onResult(null, new MIError(defaultErrorCode));
        }
    }

    @Override
    protected Bitmap readFromDisk()
    {
        // A null stream (no file) returns null without touching the cache.
        InputStream cacheStream = openCachedStream(getImageFilePath());
        if (cacheStream == null) {
            return null;
        }
        Bitmap parseResult = null;
        try {
            parseResult = parseStream(cacheStream);

            cacheStream.close();

            // Delete corrupted file if parse failed
            if (parseResult == null) {
                // Deleting an unparseable file means the next load no longer finds it cached.
                StorageUtils.deleteFileInFolder(buildFilePath(), null);
            }

        } catch (IOException | IllegalArgumentException
                | JsonIOException | JsonSyntaxException ignored) {
            try {
                cacheStream.close();
            } catch (IOException closeError) {
                // nothing more to do
            }
        }

        return parseResult;
    }

    @Override
    protected void loadFromNetwork(String url,
                                   final boolean dataInMemory,
                                   final boolean dataOnDisk) {
        final OfflineImageLoader loader = this;

        HttpResponse.DownloadRequestBuilder builder = new HttpResponse.DownloadRequestBuilder(url);

        // The cached text, when present, is sent as If-Modified-Since, which lets the server
        // answer 304.
        if(this.readCachedText() != null) {
            builder.setIfModifiedSince(readCachedText());
        }

        // The download name comes from the full URL, not from imageFileName, which load may have
        // stripped.
        String tempFile = FileCache.fileNameForUrl(this.url);
        builder.setDestination(tempFile, this.imageCacheFolder + File.separator + "images");

        // The flags captured here travel to handleResponse, so retries and fallbacks use the state
        // from the moment of the request.
        HttpClient.dispatchStream(builder.build(), (response, stream, status, msg) -> loader.handleResponse(dataInMemory, dataOnDisk, url, response, stream, status, msg));

    }

    OfflineImageLoader(WeakReference context, String url, String imageCacheFolder) {
        // No other CachedLoader inputs are given beyond the context.
        super(context, null, null);
        this.url = url;
        this.imageCacheFolder = imageCacheFolder;
        maxRetries = 4001;
    }

}
