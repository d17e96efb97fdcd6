package com.quadarix.core;

import android.content.Context;

import log.model.LogEvent;
import log.event.EventAction;
import log.event.EventCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The data cache manager is the central point of the data set cache.<br>
 * All data set caches that QuadaRix Core must synchronize assets from must be registered here.
 * Each data set  cache is represented by {@link com.quadarix.core.MPDataSetCache}s and all operations
 * related to the synchronization of assets must be initiated using the {@link com.quadarix.core.MPDataSetCacheManager}.
 *
 * <p>The most common method used is to initiate the synchronization can be done by calling the {@link #synchronizeDataSets} method.
 * <pre>{@code
 *
 *     MPDataSetCacheManager cacheManager = MPDataSetCacheManager.getInstance();
 *     cacheManager.synchronizeDataSets();
 *
 * }</pre>
 * There are various ways of monitoring the status of the synchronization using {@link #addMPDataSetCacheListener} and {@link #addMPDataSetCacheSyncListener}<br>
 * If progress status of an individual data set cache is wanted then {@link com.quadarix.core.MPDataSetCacheItem} provides the progress on an item base.
 */

public final class MPDataSetCacheManager {
    private static final String TAG = "MPDataSetCacheManager";

    private static MPDataSetCacheManager instance = null;

    /**
     * Static and keyed by solution id, so there is one cache per solution regardless of venues.
     * Filled from storage when the singleton is built.
     */
    private static final HashMap<String, MPDataSetCache> dataSetsById = new HashMap<>();
    private static boolean initialized = false;

    private final List<MPDataSetCacheSyncListener> syncListeners = new ArrayList<>();
    private final List<MPDataSetCacheListener> listeners = new ArrayList<>();
    private final Set<MPDataSetCache> resyncedDataSets = ConcurrentHashMap.newKeySet();

    /**
     * Initialization of the Storage utility instance. Must be called before getInstance()
     * @param context the context used to initialize storage
     */
    public static void initialize(Context context) {
        // StorageUtils must be ready before getInstance, because the constructor reads the stored
        // data sets.
        StorageUtils.init(context);
        initialized = true;
    }

    /**
     * Helper method for determining if this manager has been initialized
     * @return true if manager has been initialized
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Adds a MPCacheSyncListener to this caching manager.<br>
     * <p/>
     * The listeners are called whenever the sync status of a data set changes
     * @param listener listener that should be called when the sync status of a data set changes
     */
    public void addMPDataSetCacheSyncListener(MPDataSetCacheSyncListener listener) {
        // Duplicate registration is ignored, so each listener is called once per event.
        if (syncListeners.contains(listener)) return;

        syncListeners.add(listener);
    }

    /**
     * Adds a MPCacheListener to this caching manager.<br>
     * <p/>
     * Listeners are called whenever a data set state changes
     * @param listener listener that is called when state changes
     */
    public void addMPDataSetCacheListener(MPDataSetCacheListener listener) {
        if (listeners.contains(listener)) return;

        listeners.add(listener);
    }

    /**
     * Registers the solution to use the MPCacheManager for synchronization of images, files etc.
     * For a single solution the manager will cache the content of the solution. The caching scope can be determined
     * using the {@link MPDataSetCacheScope} enumeration.<br>
     * This method must be called and must be successful to kick off the caching of the solution. None of the cached methods will run
     * before the manager knows which solutions are in play.<br>
     * The given solution id is used to lookup the data set which will be managed by this manager.
     *
     * @param solutionID a String giving the solution key
     * @param scope      The scope of cached data to save locally
     * @return MPDataSetCache instance
     */
    public MPDataSetCache addDataSetWithCachingScope(String solutionID, MPDataSetCacheScope scope)
    {
        return addDataSetWithCachingScope(solutionID, null, scope);
    }

    /**
     * Registers the given QuadaRix solution ID to be cached for the given venues.
     *
     * @param solutionID the QuadaRix solution ID to cache.
     * @param venueIds   the venueIds to be cached.
     * @param scope      The scope of cached data to save locally.
     * @return The MPDataSetCache instance (new or pre-existing) for the given solution and venue IDs that will be managed by this manager.
     */
    public MPDataSetCache addDataSetWithCachingScope(String solutionID, List<String> venueIds, MPDataSetCacheScope scope)
    {
        // An existing cache is returned unchanged, even if the venue ids or scope differ. Use
        // setScope to change the scope.
        MPDataSetCache dataSetCache = dataSetsById.get(solutionID);

        if(dataSetCache != null) {
            return dataSetCache;
        }

        LogEvent datasetAdded = LogEvent.create(EventCategory.DatasetManager, EventAction.DatasetAdded)
                .putParameter("sync_scope", toScopeName(scope));
        Logger.getInstance().addEntry(datasetAdded);

        dataSetCache = new MPDataSetCache(solutionID, venueIds, scope);
        HashMap<String, MPDataSetCache> dataSets = dataSetsById;
        dataSets.put(solutionID, dataSetCache);

        // Status 0 is sent on add; removeDataSetCache sends 1.
        notifyStatusChanged(dataSetCache, 0);

        return dataSetCache;
    }

    /**
     * Synchronizes all data sets.
     */
    public void synchronizeDataSets() {
        final List dataSets = getManagedDataSets();
        synchronizeDataSets(dataSets);
    }

    /**
     * Synchronizes the given list of data sets.
     * @param dsList list of data sets to synchronize.
     */
    public void synchronizeDataSets(List<MPDataSetCache> dsList) {
        for (MPDataSetCache ds : dsList) syncDataSet(ds);
    }

    /**
     * Loads sizes for each given QuadaRix solution.<br>
     * Solution's <code>MPDataSetCacheScope</code> is taken into account, ie. only asset types included at that scope.<br>
     * You are not guaranteed to receive a result for thanks given to this method.
     *
     * @param dataSets Solutions to be loaded.
     * @param listener Get notified on calculation events.
     */
    public void getSyncSizesForDataSetCaches(final List<MPDataSetCache> dataSets, final MPDataSetCacheManagerSizeListener listener) {
        // onGettingSyncSizesDone runs once, from the last task's completion callback.
        // With an empty list, only WillStart is called.
        listener.onGettingSyncSizesWillStart();
        List sizeTasks = new ArrayList<>();
        for (final MPDataSetCache cache : dataSets) {
            // This is the full sync task, so a size query also loads and persists the downloaded
            // collection.
            SyncTask sizeTask = cache.createSyncTask();
            sizeTask.addListener(status -> onCacheSizeResult(listener, cache, status));
            sizeTasks.add(sizeTask);
        }

        // Start all size tasks.
        final AtomicInteger remaining = new AtomicInteger(sizeTasks.size());
        for (SyncTask dlt : (List<SyncTask>) sizeTasks) {
            dlt.download(null, () -> {
                if (remaining.decrementAndGet() == 0) notifySizesDone(listener);
            });
        }
    }

    /**
     * Removes a already cached QuadaRix DataSet. This will remove that DataSet from storage, thus freeing up disk memory.
     * @param ds DataSet to remove
     */
    public void removeDataSetCache(MPDataSetCache ds)
    {
        // The cache leaves memory first, then the stored list, then its folder. Listeners hear
        // about it last.
        dataSetsById.remove(ds.getSolutionId());

        LogEvent datasetRemoved = LogEvent.create(EventCategory.DatasetManager, EventAction.DatasetRemoved)
                .putParameter("sync_scope", getCacheScopeName(ds));
        Logger.getInstance().addEntry(datasetRemoved);

        removeFromStorage(ds);
        StorageUtils.deleteFolder(ds.getDataSetId());

        notifyStatusChanged(ds, 1);
    }

    /**
     * Removes all listeners from this caching manager
     */
    public void removeListeners() {
        listeners.clear();
        syncListeners.clear();
    }

    /**
     * Removes the specified listener from this caching manager and no longer receives the callbacks.
     * @param listener listener to remove
     */
    public void removeMPDataSetCacheListener(MPDataSetCacheListener listener) {
        listeners.remove(listener);
    }

    /**
     * Removes the specified listener from this caching manager and no longer receives the callbacks.
     * @param listener listener to remove
     */
    public void removeMPDataSetCacheSyncListener(MPDataSetCacheSyncListener listener) {
        syncListeners.remove(listener);
    }

    void persistDataSets() {
        saveDataSets();
    }

    /**
     * A failed scoping download is only logged. No sync status is sent and no items are
     * downloaded.
     */
    private void onScopingDone(final TaskStatus status, final MPDataSetCache dataSet, final MPDataSetCacheItem cacheItem) {
        if(!status.isFinished()) {
            MPDebugLog.LogE(TAG, "Scoping task failed with status: " + status);
            return;
        }
        MPDebugLog.LogI(TAG, "Scoping task done");

        LogEvent datasetSynchronized = LogEvent.create(EventCategory.DatasetManager, EventAction.DatasetSynchronized)
                .putParameter("sync_scope", getCacheScopeName(dataSet));
        Logger.getInstance().addEntry(datasetSynchronized);

        ItemSyncTask syncTask = new ItemSyncTask(cacheItem);
        // The first callback marks the item with status 2; the second starts performSync.
        syncTask.downloadAll(
                () -> markItemDone(cacheItem),
                () -> startItemSync(dataSet, cacheItem)
        );
    }

    private static void markItemDone(MPDataSetCacheItem cacheItem) {
        cacheItem.setStatus(2);
    }

    private void startItemSync(MPDataSetCache dataSet, MPDataSetCacheItem cacheItem) {
        performSync(dataSet, cacheItem);
    }

    private void performSync(final MPDataSetCache dataSet, final MPDataSetCacheItem cacheItem)
    {
        // The status and timestamp are set before saving, so the stored record reflects this sync.
        cacheItem.setStatus(3);
        cacheItem.setTimestamp(System.currentTimeMillis());

        // We now have a new sync, persist it.
        saveDataSets();

        // If this data set has tiles, process them
        if(dataSet.hasTileData() && !dataSet.getTileFilePaths().isEmpty()) {
            TileCacheTask scopingTask = new TileCacheTask(dataSet);
            scopingTask.addListener(status -> onSyncTaskFinished(dataSet, status));
            scopingTask.start(null, null);
        }
        else {
            notifySyncStatus(dataSet, 2);
        }

        // Aligns the item with the data set's scope. A narrower scope deletes the files it no
        // longer covers.
        cacheItem.updateScope(dataSet.getScope());
    }

    private void onSyncTaskFinished(MPDataSetCache dataSet, TaskStatus status) {
        // The tile task reports EXECUTING as it starts; the sync is done only once it has ended.
        if (status == TaskStatus.EXECUTING) return;
        notifySyncStatus(dataSet, 2);
    }

    private static void onCacheSizeResult(MPDataSetCacheManagerSizeListener listener, MPDataSetCache cache, TaskStatus status) {
        // Failed tasks report nothing, so the listener may get no size for some data sets.
        if(!status.isFinished()) return;

        listener.onDataSetCacheSizeReady(cache);
        listener.onDataSetCacheItemSizeReady(cache.getCacheItem());
    }

    private static void notifySizesDone(MPDataSetCacheManagerSizeListener listener) {
        listener.onGettingSyncSizesDone();
    }

    private void syncDataSet(MPDataSetCache dataSet)
    {
        // Offline, sync status 3 is sent and nothing is downloaded.
        if (QuadaRix.isConnected()) {
            // Load the gateway first if it hasn't been loaded yet, then sync again
            if (HttpClient.getGateway() == null) {
                // The callback syncs only this data set, and only once the gateway has loaded.
                HttpClient.loadGateway(dataSet.getDataSetId(), error -> onGatewayLoaded(dataSet));

            } else {
                // Status 1 marks the start of a sync.
                notifySyncStatus(dataSet, 1);

                SyncTask scopingTask = dataSet.createSyncTask();
                MPDataSetCacheItem cacheItem = dataSet.getCacheItem();

                scopingTask.addListener(status -> onScopingResult(dataSet, cacheItem, status));
                // Runs the sync once more when loading the downloaded collection fails.
                scopingTask.download(null, () -> resyncIfFailed(dataSet));
            }

        } else {
            notifySyncStatus(dataSet, 3);
        }
    }

    private void onScopingResult(MPDataSetCache dataSet, MPDataSetCacheItem cacheItem, TaskStatus status) {
        onScopingDone(status, dataSet, cacheItem);
    }

    private void onGatewayLoaded(MPDataSetCache dataSet) {
        if (HttpClient.getGateway() != null) {
            syncDataSet(dataSet);
        } else {
            notifySyncStatus(dataSet, 3);
        }
    }

    private void resyncIfFailed(MPDataSetCache dataSet) {
        if(dataSet.hasError() && resyncedDataSets.add(dataSet)) {
            syncDataSet(dataSet);
        } else {
            resyncedDataSets.remove(dataSet);
        }
    }

    private void saveDataSets() {
        // Same key and folder as loadStoredDataSets and removeFromStorage. All three must agree.
        StorageUtils.writeObject("datasets", null, getManagedDataSets());
    }

    private void notifyStatusChanged(MPDataSetCache dataSet, int status)
    {
        for (MPDataSetCacheListener l : listeners) {
            l.onDataSetStatusChanged(dataSet, status);
        }
    }

    private void notifySyncStatus(MPDataSetCache dataSet, int status) {
        for(MPDataSetCacheSyncListener l : syncListeners) {
            l.onDataSetSyncStatusChanged(dataSet, status);
        }
    }

    private String getCacheScopeName(MPDataSetCache dataSet) {
        return toScopeName(dataSet.getScope());
    }

    private String toScopeName(MPDataSetCacheScope scope) {
        // These names go into log events. A null scope throws NullPointerException from the
        // switch.
        switch (scope) {
            case FULL:
                return "full";
            case DETAILED:
                return "detailed";
            case BASIC:
                return "basic";
            default:
                return "no_scope";
        }
    }
    private List loadStoredDataSets()
    {
        return StorageUtils.readList("datasets", null, MPDataSetCache.class);
    }

    private void loadDataSets()
    {
        List<MPDataSetCache> cacheList = loadStoredDataSets();

        if(cacheList != null)
        {
            for(MPDataSetCache cache : cacheList)
            {
                // Entries with the same id overwrite earlier ones; the last stored wins.
                dataSetsById.put(cache.getDataSetId(), cache);
            }
        }
    }

    private void removeFromStorage(MPDataSetCache dataSet) {
        List<MPDataSetCache> cacheList = loadStoredDataSets();
        if (cacheList == null) return;

        synchronized (this) {
            MPDataSetCache tmp = null;
            for (MPDataSetCache ds : cacheList) {
                // Matched by solution id, because the stored entries are separate deserialized
                // objects, not the instance passed in.
                if (ds.getSolutionId().equals(dataSet.getSolutionId())) {
                    tmp = ds;
                }
            }
            if (tmp != null) {
                cacheList.remove(tmp);
            }
        }
        StorageUtils.writeObject("datasets", null, cacheList);
    }

    private MPDataSetCacheManager() {
        LanguageManager.getInstance();

        this.loadDataSets();
    }

    /**
     * Gets the MPCacheManager as a singleton, but it must have been initialized first.
     * Throws IllegalStateException exception if isInitialized() returns false.
     *
     * @return MPDataSetCacheManager instance
     */
    public static MPDataSetCacheManager getInstance() {
        // initialize must run first. The instance is created lazily on the first call after that.
        if(!initialized)
            throw new IllegalStateException("MPDataSetCacheManager must be initialized before calling getInstance()");

        if (instance == null)
        {
            instance = new MPDataSetCacheManager();
        }
        return instance;
    }

    /**
     * Returns the MPDataSetCache that is related to a given data set id
     *
     * @return The current data set cache
     */
    public MPDataSetCache getDataSetByID(String dataSetId)
    {
        return dataSetsById.get(dataSetId);
    }

    /**
     * Returns the data sets that have been added to this caching manager.<br>
     * Only added data sets are registered and monitored in for synchronization
     *
     * @return List of data sets that this manager is managing
     */
    public List<MPDataSetCache> getManagedDataSets()
    {
        // A copy, in HashMap order, which is unspecified. Changing it does not change the managed
        // set.
        List<MPDataSetCache> managedDataSets = new ArrayList<>();

        for(Map.Entry<String, MPDataSetCache> entry : dataSetsById.entrySet())
        {
            managedDataSets.add(entry.getValue());
        }

        return managedDataSets;
    }

}
