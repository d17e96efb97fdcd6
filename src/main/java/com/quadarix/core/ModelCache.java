/*
 * Singleton that resolves 3D model URIs to local .glb files in the "model3d" cache folder, and
 * tells callers by key when a model is ready. Local URIs are recorded at once, while http and
 * https URIs are downloaded once per key. Concurrent requests for one key queue their callbacks;
 * the first starts the download on an IO thread, and on completion every queued callback receives
 * the key or an error. clearInstance empties the state, deletes the files of the keys in
 * pendingKeys and drops the singleton.
 */
package com.quadarix.core;

import android.net.Uri;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ModelCache {
    private static final String TAG;
    private static ModelCache instance;
    /**
     * Maps a key to the request whose URL points at the ready model; for a finished download that
     * is the local file URL.
     */
    private final Map models;
    /**
     * Maps a key to the list of callbacks waiting for its download. Lists are changed only while
     * holding pendingKeys.
     */
    private final Map callbacks;
    /**
     * A plain HashSet that also serves as the lock for download bookkeeping. Keys stay here after
     * a successful download and are removed only on failure, so deleteCachedFiles also removes
     * files that finished downloading.
     */
    private final Set pendingKeys;
    private final File modelDir;

    static {
        TAG = "p2";
    }

    private ModelCache() {
        models = new ConcurrentHashMap();
        callbacks = new ConcurrentHashMap();
        pendingKeys = new HashSet();
        modelDir = StorageUtils.getCacheFolder("model3d");
    }

    private void deleteCachedFiles() {
        synchronized (pendingKeys) {
            final Iterator iterator = pendingKeys.iterator();

            while (iterator.hasNext()) {
                new File(filePathFor((String) iterator.next())).delete();
            }
        }
    }

    public static synchronized ModelCache getInstance() {
        if (instance == null) {
            instance = new ModelCache();
        }

        return instance;
    }

    public static synchronized void clearInstance() {
        if (instance != null) {
            if (instance.callbacks != null) {
                instance.callbacks.clear();
            }

            if (instance.models != null) {
                instance.models.clear();
            }

            if (instance.pendingKeys != null) {
                instance.deleteCachedFiles();
                instance.pendingKeys.clear();
            }
        }

        instance = null;
    }

    // Local model3d files keep their file name as key; everything else is keyed by a hash of the URI.
    static String cacheKeyFor(String uri) {
        final Uri parsedUri = Uri.parse(uri);
        final String scheme = parsedUri.getScheme();
        // Drops everything up to and including "://". A URI without "://" gives indexOf -1, so the
        // substring starts at index 2.
        final String strippedOfScheme = uri.substring(uri.indexOf("://") + 3);
        switch (scheme) {
            case "file":
                if (strippedOfScheme.contains("model3d")) {
                    return strippedOfScheme.substring(strippedOfScheme.lastIndexOf("/") + 1, strippedOfScheme.lastIndexOf("."));
                }
                return Integer.toString(strippedOfScheme.hashCode());

            case "http":
            case "asset":
            case "https":
                return Integer.toString(strippedOfScheme.hashCode());

            default:
                return Integer.toString(uri.hashCode());
        }
    }

    String filePathFor(String key) {
        return modelDir + File.separator + key + ".glb";
    }

    String fileUrlFor(String key) {
        // The result becomes the models entry after a download. ModelRequest parses it with scheme
        // "file", so the request is never treated as remote.
        return "file:/" + filePathFor(key);
    }

    public void requestModel(String uri, final StringResultCallback callback) {
        final ModelRequest request = new ModelRequest(uri);
        // A key already known is answered at once with the key and a null error. Callers then find
        // the file through filePathFor or fileUrlFor.
        if (models.containsKey(request.getKey())) {
            callback.onStringResult(request.getKey(), null);
            return;
        }

        if (request.isRemote()) {
            queueDownload(request, callback);
        } else {
            // Any scheme other than http or https is recorded and answered at once, without
            // checking that a file exists.
            models.put(request.getKey(), request);
            callback.onStringResult(request.getKey(), null);
        }
    }

    private void queueDownload(final ModelRequest request, final StringResultCallback callback) {
        synchronized (pendingKeys) {
            // Checked again under the lock, since a download may have finished after the check in
            // requestModel.
            if (models.containsKey(request.getKey())) {
                callback.onStringResult(request.getKey(), null);
                return;
            }

            List pending = (List) callbacks.get(request.getKey());
            if (pending == null) {
                pending = new ArrayList();
            }

            pending.add(callback);
            callbacks.put(request.getKey(), pending);
            // Later requests for a key already downloading only add their callback; only the first
            // one starts a download.
            if (pendingKeys.contains(request.getKey())) {
                return;
            }

            pendingKeys.add(request.getKey());
        }

        // Started outside the lock, so the download never runs while pendingKeys is held.
        ThreadManager.runOnIoThread(() -> downloadModel(request));
    }

    private void downloadModel(final ModelRequest request) {
        final String localUrl = fileUrlFor(request.getKey());
        // The cache file lets HttpClient write the body straight to filePathFor(key) when the
        // request is cacheable.
        HttpClient.dispatch(
            new HttpResponse.HttpRequestBuilder(request.getUrl())
                .setCacheFile(new File(filePathFor(request.getKey()))).build(),
            (response, responseData, statusCode, message) -> onDownloadFinished(
                localUrl,
                request,
                response,
                responseData,
                statusCode,
                message
            )
        );
    }

    private void onDownloadFinished(
        String localUrl,
        ModelRequest request,
        HttpResponse response,
        String responseData,
        int statusCode,
        String message
    ) {
        if (HttpStatusUtils.isSuccessful(statusCode)) {
            ModelRequest fileRequest = new ModelRequest(localUrl);
            List pending;
            synchronized (pendingKeys) {
                // From now on, requestModel answers this URI at once with the key.
                models.put(request.getKey(), fileRequest);
                // Taken under the lock so each waiting callback is called exactly once.
                pending = (List) callbacks.remove(request.getKey());
            }
            // The callbacks run outside the lock, after the list has been taken out of callbacks.
            if (pending != null) {
                Iterator iterator = pending.iterator();
                while (iterator.hasNext()) {
                    StringResultCallback cb = (StringResultCallback) iterator.next();
                    cb.onStringResult(request.getKey(), null);
                }
            }
        } else {
            synchronized (pendingKeys) {
                MPDebugLog.LogW(TAG, "Could not download 3D model from: " + request.getUrl());
                // Removing the key lets a later requestModel for the same URI try the download
                // again.
                pendingKeys.remove(request.getKey());

                List pending = (List) callbacks.remove(request.getKey());
                if (pending != null) {
                    Iterator iterator = pending.iterator();
                    while (iterator.hasNext()) {
                        StringResultCallback cb = (StringResultCallback) iterator.next();
                        // On failure each waiting callback receives a null key and an
                        // unknown-error MIError, called while the lock is still held.
                        cb.onStringResult(
                            null,
                            new MIError(MIErrorEnum.UNKNOWN_ERROR)
                        );
                    }
                }
            }
        }

    }

    private static final class ModelRequest {
        private final String url;
        private final String key;
        private final String scheme;

        ModelRequest(String url) {
            this.url = url;
            key = cacheKeyFor(url);
            scheme = Uri.parse(url).getScheme();
        }

        String getKey() {
            return key;
        }

        String getUrl() {
            return url;
        }

        /**
         * Only http and https count as remote; every other scheme, including asset, is treated as
         * local.
         */
        boolean isRemote() {
            return scheme.equals("https")
                || scheme.equals("http");
        }
    }
}
