package com.quadarix.core;

import android.content.Context;

import com.quadarix.core.errors.MIError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Loads the solution's content for QuadaRixInternal: the solution itself, then on each
 * synchronisation the app config, venues, buildings, categories and user roles, and the map data
 * of each synced venue (a MapDataLoader per venue). Every loader reads its cache first and asks
 * the server only when online, so a synchronisation works offline from what an earlier one left.
 * <p>
 * A synchronisation moves QuadaRix to DATA_SYNCHRONIZING and ends in onAllDataReady, which loads
 * the locations and makes QuadaRix READY. An invalid key (error 100) ends it in
 * DATA_SYNCHRONIZATION_ERROR instead.
 */
class QuadaRixLoader {
    private static final String TAG = "QuadaRixLoader";
    /**
     * How often a synchronisation whose venues or buildings failed is tried again.
     */
    private static final int MAX_RETRIES = 2;

    private final QuadaRixInternal internal;
    private SolutionAsyncLoader solutionLoader;
    private AppConfigLoader appConfigLoader;
    private VenueCollectionLoader venueLoader;
    private BuildingCollectionCache buildingLoader;
    private CategoryCache categoryLoader;
    private UserRoleCache userRoleLoader;
    private final LinkedHashMap<String, DataSetLoader> dataSetLoaders = new LinkedHashMap<>();
    private final LinkedHashMap<String, MapDataLoader> venueHandlers = new LinkedHashMap<>();
    private OnResultReadyListener syncListener;
    private int retries;
    private volatile boolean destroyed;

    QuadaRixLoader(QuadaRixInternal internal) {
        this.internal = internal;
    }

    private WeakReference<Context> contextRef() {
        return new WeakReference<>(internal.getApplicationContext());
    }

    private static String language() {
        return LanguageManager.getInstance().getCurrentLanguage();
    }

    /**
     * Loads the solution; the listener gets null once it is there.
     */
    void initSolutionData(OnResultReadyListener listener) {
        if (solutionLoader == null) {
            solutionLoader = new SolutionAsyncLoader(contextRef(), internal.getAPIKey());
        }
        solutionLoader.deliverFromCache((solution, error) ->
                listener.onResultReady(solution != null ? null : (error != null ? error : new MIError(1002))));
    }

    /**
     * Synchronises the content (see the class comment). The listener hears only of a failed
     * synchronisation; a successful one is reported through QuadaRix becoming READY.
     */
    void syncData(OnResultReadyListener listener) {
        if (destroyed) return;
        syncListener = listener;
        internal.setState(QuadaRixState.DATA_SYNCHRONIZING, null);
        createLoaders();

        final List<MIError> errors = Collections.synchronizedList(new ArrayList<>());
        final List<MIError> essentialErrors = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch latch = new CountDownLatch(5);
        appConfigLoader.deliverFromCache((r, e) -> {
            // The solution's log config says whether the SDK's events are logged, unless the app
            // has chosen with disableEventLogging: its choice stands.
            if (r != null && !internal.isEventLoggingSetByApp()) Logger.getInstance().setLoggingConfig(((MPAppConfig) r).getLogConfig());
            record(latch, errors, e);
        });
        categoryLoader.deliverFromCache((r, e) -> record(latch, errors, e));
        userRoleLoader.deliverFromCache((r, e) -> record(latch, errors, e));
        venueLoader.deliverFromCache((r, e) -> record(latch, essentialErrors, e));
        buildingLoader.deliverFromCache((r, e) -> record(latch, essentialErrors, e));
        ThreadUtils.awaitLatch(latch);
        if (destroyed) return;

        errors.addAll(essentialErrors);
        MIError keyError = findKeyError(errors);
        if (keyError != null) {
            internal.setState(QuadaRixState.DATA_SYNCHRONIZATION_ERROR, keyError);
            listener.onResultReady(keyError);
            return;
        }

        if (essentialErrors.isEmpty()) {
            loadVenueHandlers();
        }
        internal.onAllDataReady(new ArrayList<>(essentialErrors));
    }

    private static void record(CountDownLatch latch, List<MIError> errors, MIError error) {
        if (error != null) {
            errors.add(error);
        }
        latch.countDown();
    }

    private static MIError findKeyError(List<MIError> errors) {
        synchronized (errors) {
            for (MIError e : errors) {
                if (e.code == 100) return e;
            }
        }
        return null;
    }

    /**
     * Makes a MapDataLoader for each venue to sync (all venues when none were named) and waits
     * until each has its base data.
     */
    private void loadVenueHandlers() {
        List<String> venueIds = new ArrayList<>(internal.getSyncedVenues());
        if (venueIds.isEmpty()) {
            MPVenueCollection venues = getVenues();
            if (venues != null) {
                for (MPVenue v : venues.getVenues()) {
                    venueIds.add(v.getId());
                }
            }
        }
        List<String> missing = new ArrayList<>();
        synchronized (venueHandlers) {
            for (String id : venueIds) {
                // One whose data was cleared (clearDataProvidersCache, on a language change) is made anew.
                MapDataLoader h = venueHandlers.get(id);
                if (h == null || h.getVenues() == null) missing.add(id);
            }
        }
        CountDownLatch latch = new CountDownLatch(missing.size());
        for (String id : missing) {
            removeVenueHandler(id);
            addVenueHandler(id, new MapDataLoader(id, e -> latch.countDown()));
        }
        ThreadUtils.awaitLatch(latch);
    }

    private void createLoaders() {
        String key = internal.getAPIKey();
        String lang = language();
        if (appConfigLoader == null) appConfigLoader = new AppConfigLoader(contextRef(), key, lang);
        if (venueLoader == null) venueLoader = new VenueCollectionLoader(contextRef(), key, lang);
        // Its parameters are (context, solution id, language, venue id); null is every venue.
        if (buildingLoader == null) buildingLoader = new BuildingCollectionCache(contextRef(), key, lang, null);
        if (categoryLoader == null) categoryLoader = new CategoryCache(contextRef(), key, lang);
        if (userRoleLoader == null) userRoleLoader = new UserRoleCache(contextRef(), key, lang);
    }

    /**
     * Tries the synchronisation again; after MAX_RETRIES the failure is reported.
     */
    void retryLoadingData() {
        if (destroyed) return;
        OnResultReadyListener listener = syncListener;
        if (retries < MAX_RETRIES) {
            retries++;
            MPDebugLog.LogW(TAG, "Retrying data synchronization (" + retries + ")");
            ThreadManager.runOnIoThread(() -> syncData(listener));
        } else {
            retries = 0;
            MIError error = new MIError(8001, "QuadaRix has failed initialization due to network issues");
            internal.handleSyncError(error);
        }
    }

    /**
     * Loads what QuadaRix needs only after READY: the data set of the current key.
     */
    void loadAdditionalData() {
        retries = 0;
        String key = internal.getAPIKey();
        DataSetLoader loader;
        synchronized (dataSetLoaders) {
            loader = dataSetLoaders.get(key);
            if (loader == null) {
                loader = new DataSetLoader(contextRef(), key, language(), internal.getSyncedVenues());
                dataSetLoaders.put(key, loader);
            }
        }
        loader.deliverFromCache((r, e) -> {
            if (e != null) MPDebugLog.LogW(TAG, "Data set not loaded: " + e);
        });
    }

    /**
     * True when the solution and its venues are stored on the device.
     */
    boolean checkOfflineDataAvailability() {
        createLoaders();
        if (solutionLoader == null) {
            solutionLoader = new SolutionAsyncLoader(contextRef(), internal.getAPIKey());
        }
        return solutionLoader.hasCachedFile() && venueLoader.hasCachedFile();
    }

    void updateDataProviderUrls(String language) {
        for (CachedLoader<?> l : loaders()) {
            l.setLanguage(language);
        }
        synchronized (venueHandlers) {
            for (MapDataLoader h : venueHandlers.values()) {
                h.setLanguage(language);
            }
        }
    }

    void clearDataProvidersCache() {
        for (CachedLoader<?> l : loaders()) {
            l.clearCache();
        }
        synchronized (venueHandlers) {
            for (MapDataLoader h : venueHandlers.values()) {
                h.cancel();
            }
        }
    }

    void terminateDataProviders() {
        for (CachedLoader<?> l : loaders()) {
            l.cancel();
        }
        synchronized (venueHandlers) {
            for (MapDataLoader h : venueHandlers.values()) {
                h.release();
            }
        }
    }

    void destroy() {
        destroyed = true;
        terminateDataProviders();
        synchronized (venueHandlers) {
            venueHandlers.clear();
        }
    }

    private List<CachedLoader<?>> loaders() {
        List<CachedLoader<?>> list = new ArrayList<>();
        for (CachedLoader<?> l : new CachedLoader<?>[]{solutionLoader, appConfigLoader, venueLoader, buildingLoader, categoryLoader, userRoleLoader}) {
            if (l != null) list.add(l);
        }
        synchronized (dataSetLoaders) {
            for (DataSetLoader l : dataSetLoaders.values()) {
                list.add(l);
            }
        }
        return list;
    }

    MapDataLoader getVenueHandler(String venueId) {
        synchronized (venueHandlers) {
            return venueHandlers.get(venueId);
        }
    }

    void addVenueHandler(String venueId, MapDataLoader handler) {
        synchronized (venueHandlers) {
            venueHandlers.put(venueId, handler);
        }
    }

    void removeVenueHandler(String venueId) {
        MapDataLoader h;
        synchronized (venueHandlers) {
            h = venueHandlers.remove(venueId);
        }
        if (h != null) h.release();
    }

    List<MapDataLoader> getVenueHandlers() {
        synchronized (venueHandlers) {
            return new ArrayList<>(venueHandlers.values());
        }
    }

    MPSolution getSolution() {
        return solutionLoader == null ? null : (MPSolution) solutionLoader.getCached();
    }

    MPAppConfig getAppConfig() {
        return appConfigLoader == null ? null : (MPAppConfig) appConfigLoader.getCached();
    }

    MPVenueCollection getVenues() {
        return venueLoader == null ? null : venueLoader.getCached();
    }

    MPBuildingCollection getBuildings() {
        return buildingLoader == null ? null : (MPBuildingCollection) buildingLoader.getCached();
    }

    MPCategoryCollection getCategories() {
        return categoryLoader == null ? null : categoryLoader.getCached();
    }

    MPUserRoleCollection getUserRoles() {
        return userRoleLoader == null ? null : (MPUserRoleCollection) userRoleLoader.getCached();
    }

    MPDataSet getDataSet(String key) {
        synchronized (dataSetLoaders) {
            DataSetLoader l = dataSetLoaders.get(key);
            return l == null ? null : (MPDataSet) l.getCached();
        }
    }

    /**
     * The route graphs of all synced venues.
     */
    GraphSet getGraphs() {
        List<GraphSet> sets = new ArrayList<>();
        for (MapDataLoader h : getVenueHandlers()) {
            sets.add(h.getVenues());
        }
        return GraphSet.merge(sets);
    }

    GeometryMap getDerivedExtrusions() {
        List<GeometryMap> maps = new ArrayList<>();
        for (MapDataLoader h : getVenueHandlers()) maps.add(h.getExtrusions());
        return GeometryMap.merge(maps, "extrusion");
    }

    GeometryMap getDerivedFloorplans() {
        List<GeometryMap> maps = new ArrayList<>();
        for (MapDataLoader h : getVenueHandlers()) maps.add(h.getFloorPlans());
        return GeometryMap.merge(maps, "floorplan");
    }

    GeometryMap getDerivedWalls() {
        List<GeometryMap> maps = new ArrayList<>();
        for (MapDataLoader h : getVenueHandlers()) maps.add(h.getWalls());
        return GeometryMap.merge(maps, "wall");
    }
}
