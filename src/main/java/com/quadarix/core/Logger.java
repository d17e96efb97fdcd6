/*
 * Collects log events into batches, posts them as JSON to a per-key log endpoint, and keeps
 * batches on disk under the API key's logs folder when they cannot be sent. getInstance builds a
 * single instance. init must run first to set the session metadata, the open batch and the URL.
 * suspend closes the open batch, and addEntry then ignores events until init runs again. Batches
 * awaiting a reply or a write sit in pendingBatches, guarded by locking on that list. Whenever the
 * logging config is null or disabled, stored logs are deleted instead of sent.
 */
package com.quadarix.core;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import log.model.PlatformData;
import log.model.LogPackage;
import log.model.LogEvent;
import log.model.SessionData;

public final class Logger {
    private final static String TAG = Logger.class.getSimpleName();
    private final static String sdkVersion = MPSDKVersion.getSDKVersion();

    private static String customComponentVersion = null;
    private static String customComponentName;

    private String logUrl = null;

    private static Logger instance = null;

    /**
     * Holds batches handed off for sending or saving but not yet confirmed. The list is raw typed,
     * so items are cast back to LogPackage, and suspend may add a null.
     */
    private final List pendingBatches = new ArrayList(1);

    /**
     * Starts as a fresh config. setLoggingConfig may replace it with null, which every sending
     * path treats as logging disabled.
     */
    private EventLoggingConfig config = new EventLoggingConfig();
    private LogPackage currentBatch;
    private SessionData logMetadata;

    private Logger() {
    }

    static Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    /**
     * A null context leaves all state as it was. On a first call, currentBatch therefore stays
     * null and addEntry drops events.
     */
    void init(Context context) {
        if (context == null) return;

        PlatformData clientInfo = new PlatformData("android",
                String.valueOf(Build.VERSION.SDK_INT),
                context.getPackageName(),
                Build.MANUFACTURER,
                Build.DEVICE,
                CollectionUtils.isTablet(context) ? "tablet" : "mobile",
                getComponentName());

        // The component name and version fall back to their defaults unless setCustomComponent ran
        // before this call.
        logMetadata = SessionData.create(clientInfo, getComponentVersion());
        logMetadata.refreshSession();

        currentBatch = new LogPackage(logMetadata, QuadaRix.getAPIKey());
        logUrl = UrlBuilder.logPackageUrl(QuadaRix.getAPIKey());

        // Stored batches are resent only when at least one file belongs to the current API key.
        // sendSavedLogs then posts every file that reads as a batch.
        if (hasPendingLogs()) {
            sendSavedLogs();
        }
    }

    /**
     * The open batch goes to the pending list, the list is written to disk, and all stored files
     * are posted. currentBatch is nulled last, so addEntry stops collecting.
     */
    void suspend() {
        synchronized (pendingBatches) {
            pendingBatches.add(currentBatch);
        }
        clearSentBatches();
        sendSavedLogs();
        currentBatch = null;
    }

    /**
     * Scans the log folder and deletes files that fail to parse or read as null. It returns true
     * at the first batch whose key matches the current API key, so files after that match are not
     * checked.
     */
    private static boolean hasPendingLogs() {
        File dir = StorageUtils.getFilesFolder(getLogDirectory());
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File f : files) {
            LogPackage batch;
            try {
                batch = (LogPackage) StorageUtils.readObject(f.getName(),
                        getLogDirectory(),
                        LogPackage.class);
            } catch (JsonSyntaxException ex) {
                // Remove invalid log batches
                StorageUtils.deleteFileInFolder(f.getName(), getLogDirectory());
                continue;
            }
            if (batch == null) {
                StorageUtils.deleteFileInFolder(f.getName(), getLogDirectory());
            } else if (QuadaRix.getAPIKey().equals(batch.getApiKey())) {
                return true;
            }
        }
        return false;
    }

    void addEntry(LogEvent entry) {
        if (currentBatch == null) return;

        currentBatch.addEvent(entry);

        // The batch moves to pending before it is sent. A reply can then remove it, and a suspend
        // in between can still write it to disk.
        if (!currentBatch.shouldFlush()) return;

        synchronized (pendingBatches) {
            pendingBatches.add(currentBatch);
        }

        sendBatch(currentBatch);
        // A fresh batch with the same session metadata replaces the one being sent, so later
        // events do not join it.
        currentBatch = new LogPackage(logMetadata, QuadaRix.getAPIKey());
    }

    void clearSentBatches() {
        if (config == null || !config.getEventLoggingEnabled()) {
            return;
        }
        // The list is emptied only when every package in it was written (a suspend with none open
        // adds a null). If one write fails, all of them stay pending and are rewritten next time.
        int count = 0;
        int saved = 0;

        synchronized (pendingBatches) {
            for (Object logObj : pendingBatches) {
                LogPackage batch = (LogPackage) logObj;
                if (batch == null) continue;
                count++;

                File file = StorageUtils.writeObject(batch.getFileName(),
                        getLogDirectory(),
                        batch);
                // A write counts only if writeObject returned a file that exists.
                if (file != null && file.exists()) {
                    saved++;
                }
            }
        }

        if (saved == count) {
            synchronized (pendingBatches) {
                pendingBatches.clear();
            }
        }
    }

    private void sendBatch(LogPackage batch) {

        // When logging is disabled, stored files are purged and nothing is sent. The batch stays
        // in pendingBatches.
        boolean isAllowed = config != null && config.getEventLoggingEnabled();

        if (!isAllowed) {
            purgeLogs();
            return;
        }

        // Without a URL from init, nothing is sent and the batch remains pending.
        if (logUrl == null || logUrl.isEmpty()) {
            return;
        }

        HttpResponse.HttpRequestBuilder builder
                = new HttpResponse.HttpRequestBuilder(logUrl);

        builder.setMethod(HttpResponse.HttpMethod.POST);
        builder.setContentType(HttpResponse.ContentType.JSON);
        builder.setBody(batch.toJson());

        HttpResponse req = builder.build();

        // onBatchSent receives the same batch object, which is how it finds the batch in the
        // pending list.
        HttpClient.dispatch(req, (resp, body, statusCode, statusText) -> onBatchSent(batch, resp, body, statusCode, statusText));
    }

    /**
     * Setting null, or a config that disables logging, deletes all stored log files at once.
     */
    void setLoggingConfig(EventLoggingConfig config) {
        this.config = config;
        if (this.config == null) {
            MPDebugLog.LogW(TAG, "New LoggingConfig is null - assuming logging not allowed");
            Logger.purgeLogs();
        } else if (!this.config.getEventLoggingEnabled()) {
            MPDebugLog.LogI(TAG, "New LoggingConfig does not allow logging, purging logs");
            Logger.purgeLogs();
        }
    }

    private static void purgeLogs() {
        File dir = StorageUtils.getFilesFolder(getLogDirectory());
        File[] files = dir.listFiles();
        if (files == null) return;

        // Deletes each file in the API key's logs folder. If the folder cannot be listed, nothing
        // is deleted.
        for (File file : files) {
            StorageUtils.deleteFileInFolder(file.getName(),
                    getLogDirectory());
        }
    }

    private void sendSavedLogs() {
        if (config == null || !config.getEventLoggingEnabled()) {
            MPDebugLog.LogI(TAG, "Logging is not enabled, purging logs");
            Logger.purgeLogs();
            return;
        }

        File dir = StorageUtils.getFilesFolder(getLogDirectory());
        File[] files = dir.listFiles();
        if (files == null) return;

        // Each file is posted in its own request. Files that read as null are skipped and left in
        // place.
        for (File file : files) {
            LogPackage batch = (LogPackage) StorageUtils.readObject(file.getName(),
                    getLogDirectory(),
                    LogPackage.class);
            if (batch == null) continue;

            HttpResponse.HttpRequestBuilder builder = new HttpResponse.HttpRequestBuilder(logUrl);

            builder.setMethod(HttpResponse.HttpMethod.POST);
            builder.setContentType(HttpResponse.ContentType.JSON);
            builder.setBody(batch.toJson());

            HttpResponse req = builder.build();

            HttpClient.dispatch(req, (resp, body, statusCode, statusText) -> onLogFileSent(file, resp, body, statusCode, statusText));
        }
    }

    private static void onLogFileSent(File file,
                                      @SuppressWarnings("unused") HttpResponse response,
                                      @SuppressWarnings("unused") String body,
                                      int statusCode,
                                      @SuppressWarnings("unused") String statusText) {
        // A 200 deletes only the file that was sent, and a 403 deletes the whole folder. Any other
        // status keeps the file for a later resend.
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                StorageUtils.deleteFileInFolder(file.getName(),
                        getLogDirectory());
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                purgeLogs();
                break;
            default:
                break;
        }
    }

    // Stores the batch on disk and drops it from the pending list once written
    private void removeSavedBatch(LogPackage batch) {
        if (config == null || !config.getEventLoggingEnabled()) {
            return;
        }
        File file = StorageUtils.writeObject(batch.getFileName(),
                getLogDirectory(),
                batch);

        // If the write did not produce a file, the batch stays pending, and the next
        // clearSentBatches writes it again.
        if (file == null || !file.exists()) {
            return;
        }
        synchronized (pendingBatches) {
            pendingBatches.remove(batch);
        }
    }

    private void onBatchSent(LogPackage batch, @SuppressWarnings("unused") HttpResponse response, @SuppressWarnings("unused") String body, int statusCode, @SuppressWarnings("unused") String statusText) {
        // 200 drops the batch from the pending list. 412 and 451 also purge the log folder, as 403
        // does. Any other status writes the batch to disk instead.
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                synchronized (pendingBatches) {
                    pendingBatches.remove(batch);
                }
                return;
            case HttpURLConnection.HTTP_PRECON_FAILED:
            case 451: // Unavailable For Legal Reasons
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                synchronized (pendingBatches) {
                    pendingBatches.remove(batch);
                }

                purgeLogs();
                return;
            default:
                // Keep the batch on disk so it can be sent again later
                removeSavedBatch(batch);
                return;
        }
        // Reached only from the 412 and 451 cases after their break.
        synchronized (pendingBatches) {
            pendingBatches.remove(batch);
        }

        purgeLogs();
    }

    private static String getLogDirectory() {
        // Builds a relative folder from the API key, so key abc gives abc/logs with a slash
        // separator. Every StorageUtils read, write and delete here uses it.
        return QuadaRix.getAPIKey() + File.separator + "logs";
    }

    private static String getComponentName() {
        if (customComponentName != null) {
            return customComponentName;
        }
        return "android SDK";
    }

    private static String getComponentVersion() {
        if (customComponentVersion != null) {
            return customComponentVersion;
        }
        return sdkVersion;
    }

    /**
     * Both values are read only when init builds the session metadata, so they take effect at the
     * next init.
     */
    public static void setCustomComponent(String name, String version) {
        customComponentName = name;
        customComponentVersion = version;
    }

    boolean hasCurrentBatch() {
        return currentBatch != null;
    }
}
