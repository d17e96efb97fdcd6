/*
 * Holds the SDK-wide state for QuadaRix. It loads a solution for an API key, tracks a
 * QuadaRixState machine, and passes data, sync, position, location and venue events to registered
 * listeners and map controls. A load call checks the context, stores the key, then on the default
 * thread validates the key, opens the data set cache, resolves the gateway and asks QuadaRixLoader
 * for solution data. onAllDataReady merges venue graphs, registers location sources and ends in
 * READY through setState, which fires the ready listeners. Termination raises a flag in stateFlags
 * that makes most getters return null, and destroy replays a load requested meanwhile.
 */
package com.quadarix.core

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.quadarix.core.errors.MIError
import com.quadarix.core.errors.MIErrorEnum
import com.quadarix.core.errors.QuadaRixException
import com.quadarix.core.models.MPGeoCodeResult
import com.quadarix.core.models.MPLatLng
import com.quadarix.core.models.MPMapStyle
import com.quadarix.livedata.LiveDataManager
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import log.model.LogEvent
import log.event.EventAction
import log.event.EventCategory

/**
 * The application context is kept only through the WeakReference in applicationContextRef; the
 * lint suppression covers the class as a whole.
 */
@SuppressLint("StaticFieldLeak")
internal class QuadaRixInternal {

    companion object {
        const val ERROR_MSG_CALLED_BEFORE_INITIALIZED = "Must be called AFTER calling QuadaRix.initialize()"
        const val ERROR_MSG_SDK_NOT_INITIALIZED = "QuadaRix not initialized"
        val TAG: String = QuadaRixInternal::class.java.simpleName
        val ERROR_MSG_API_KEY_NOT_SET: String

        /**
         * The companion initializer runs on first use of the class, so the default shared library
         * is loaded before any instance exists; ERROR_MSG_API_KEY_NOT_SET is assigned here rather
         * than as a const because it is built from QuadaRix.TAG.
         */
        init {
            SharedLibraryLoader.loadDefaultLibrary()
            ERROR_MSG_API_KEY_NOT_SET = "${QuadaRix.TAG} Error: QuadaRix API Key hasn't been set!"
        }
    }

    /**
     * Only setAuthToken writes this, and it ignores empty strings, so an empty token leaves the
     * previous value in place.
     */
    private var authToken: String? = null

    private var applicationContextRef: WeakReference<Context>? = null

    /**
     * Nullable because releaseLocationService sets it to null; getLocationsAsync, loadLocationData
     * and registerLocationSources create a new index on demand, while getLocationService returns
     * an unstored one.
     */
    private var locationService: LocationIndex? = LocationIndex()

    /**
     * startLoading replaces this with a new loader on every load; the instance built here only
     * serves calls made before the first load.
     */
    private var dataLoader: QuadaRixLoader = QuadaRixLoader(this)

    /**
     * A synchronized list, but invokeOnQuadaRixReadyListeners still locks it while iterating,
     * since iteration of such a list is not atomic by itself.
     */
    private val readyListeners = Collections.synchronizedList(ArrayList<OnQuadaRixReadyListener>(2))
    /**
     * Runs on the IO thread and starts a data sync only for action value 2 on the data set
     * currently in use, and only while syncRequested is false. Setting syncRequested first stops
     * repeated cache notifications from starting overlapping syncs; continueSynchronizeContent
     * sets it as well.
     */
    private val dataSetCacheSyncListener: MPDataSetCacheSyncListener = MPDataSetCacheSyncListener { dataSetCache, action ->
        ThreadManager.runOnIoThread {
            if (action == 2
                && currentDataSetCache != null
                && dataSetCache.dataSetId == currentDataSetCache?.dataSetId
                && !syncRequested
            ) {
                syncRequested = true
                dataLoader.syncData { invokeOnQuadaRixReadyListeners(it, true) }
            }
        }
    }
    /**
     * Registered with LanguageManager by registerLanguageListeners once solution data has been
     * initialized.
     */
    private val languageWillChangeListener: LanguageChangeListener = InternalLanguageWillChangeListener()
    private val languageDidChangeListener: LanguageDidChangeListener = InternalLanguageDidChangeListener()

    private var onReadyListener: OnQuadaRixReadyListener? = null
    /**
     * One-shot: setState calls it when the state first becomes READY and then sets it to null; a
     * later setInternalOnQuadaRixReadyListener replaces any unfired listener.
     */
    private var internalOnReadyListener: OnQuadaRixReadyListener? = null
    /**
     * Stored when a sync is requested during gateway resolution; InternalStateChangedListener
     * hands it to continueSynchronizeContent once the state reaches NO_DATA_SYNCHRONIZED.
     */
    private var pendingSyncListener: OnSyncDataReadyListener? = null
    /**
     * Fired once on the main thread by onAllDataReady and then set to null.
     */
    private var venueAndBuildingListener: OnSyncDataReadyListener? = null

    private var venueStatusListeners = ArrayList<MPVenueStatusListener>(2)
    private var locationSourceStatusListeners = ArrayList<MPLocationSourceOnStatusChangedListener>(2)
    private var locationsUpdatedListeners = ArrayList<LocationDataListener>(2)
    private var positionUpdateListeners = ArrayList<OnPositionUpdateListener>(2)
    private var syncDataListeners = ArrayList<OnSyncDataReadyListener>(2)
    private var stateChangedListeners = ArrayList<OnInternalStateChangedListener>(2)
    /**
     * Set to null by clearOnInternalStateChangedListener, after which synchronizeContent no longer
     * re-registers it during gateway resolution.
     */
    private var internalStateListener: OnInternalStateChangedListener? = InternalStateChangedListener()

    /**
     * Both are built by createDefaultQueryAndFilter during loadSdkData;
     * getLocationsOverlappingRect overwrites defaultFilter and needs defaultQuery to be non-null.
     */
    private var defaultQuery: MPQuery? = null
    private var defaultFilter: MPFilter? = null

    /**
     * Holds the key lowercased with Locale.ROOT by setApiKeyInternal.
     */
    private var apiKey: String? = null

    /**
     * Set by initDataSetCache; the cache sync listener compares its dataSetId with the data set
     * that changed.
     */
    private var currentDataSetCache: MPDataSetCache? = null

    private var imageProvider: MPImageProvider? = null
    private var displayRuleManager: DisplayRuleManager? = null
    private var positionProvider: MPPositionProvider? = null
    /**
     * Registered as component callbacks on the application context in loadSdkData and unregistered
     * in onApplicationTerminate.
     */
    private var memoryManager: MemoryManager? = null

    /**
     * Read without a lock by the getters and status checks; setState writes it under stateLock,
     * while onApplicationTerminate assigns NOT_INITIALIZED directly and so notifies no listener.
     */
    @Volatile
    private var state: QuadaRixState = QuadaRixState.NOT_INITIALIZED

    /**
     * Index 0 is treated as the active map control by getActiveMapControlInstance.
     */
    private var mapControls = ArrayList<MapControl>(1)

    /**
     * Set to true by the venue-list load and by addVenuesToSync, and never set back to false in
     * this class.
     */
    private var specificVenueLoaded = false
    /**
     * Null means no venue list was given; initDataSetCache then creates a data set without venue
     * ids. An empty but non-null set makes registerLocationSources report its result at once, and
     * removeVenuesFromSync turns an emptied set back into null.
     */
    private var syncedVenueIds: MutableSet<String>? = null
    private var syncRequested: Boolean = false
    /**
     * True only while destroy runs onApplicationTerminate; load calls made meanwhile are stored in
     * pendingStart instead of running.
     */
    private var destroying = false
    /**
     * Only the most recent deferred load is kept; an earlier one is overwritten.
     */
    private var pendingStart: Runnable? = null
    /**
     * Set by the will-change listener and cleared by the did-change listener only when a previous
     * language exists; while true, external synchronizeContent calls are deferred.
     */
    private var languageChanging: Boolean = false
    /** Set once the app chooses with disableEventLogging; the solution's log config then no longer applies. */
    var isEventLoggingSetByApp: Boolean = false
        private set
    /**
     * Replays a deferred external synchronizeContent call; the did-change listener invokes it when
     * its own sync completes.
     */
    private var pendingSyncCallback: OnResultReadyListener? = null

    /**
     * Created once by registerLocationSources and reused afterwards, so it keeps the result
     * listener it was created with.
     */
    private var locationsObserver: MPLocationsObserver? = null
    /**
     * The wrapper that applyLocationSources registered while the SDK was initializing; the wrapper
     * clears this field when it runs, so it acts at most once.
     */
    private var pendingRolesListener: OnInternalStateChangedListener? = null
    /**
     * Bits used here: mask 3 records source kinds, 64 is cleared when a sync continues, 128 is set
     * while a position provider is present, and 512 marks termination for isTerminating.
     */
    private val stateFlags: FlagSet = FlagSet()
    /**
     * stateLock serializes setState; venueStatusLock guards venueStatusListeners.
     */
    private val stateLock: Any = Any()
    private val venueStatusLock: Any = Any()

    /**
     * Unlike load, no check that the context is an Application is made here.
     */
    fun setContext(context: Context) {
        applicationContextRef = WeakReference<Context>(context)
    }

    /**
     * The state drops to NOT_INITIALIZED without notifying anyone, listener lists are emptied and
     * the terminating flag is raised before providers, the location service and map controls are
     * released. From then on, getters that test isTerminating return null.
     */
    fun onApplicationTerminate() {
        MPDebugLog.LogI(TAG, "EXTERNAL EVENT - iOnApplicationTerminate - ( BEGIN )")
        state = QuadaRixState.NOT_INITIALIZED
        // Only the sync, location-update and position lists are emptied; the ready, state-change
        // and venue-status listeners stay registered.
        clearAllListeners()
        setAsTerminating()
        releaseLocationService()
        // Goes through setPositionProvider, so it does nothing when SdkPreconditions.ensureReady
        // returns false.
        clearPositionProvider()
        destroyMapControls()
        dataLoader.destroy()
        // HTTP client release is posted to the IO thread instead of running inline.
        ThreadManager.runOnIoThread { HttpClient.release() }
        imageProvider?.terminate()
        if (this.isInitialized()) {
            // force = true skips the state check in clearCachedData; that method ends by setting
            // the state to NO_DATA_SYNCHRONIZED through setState.
            this.clearCachedData(true)
        }
        locationsObserver = null
        LanguageManager.reset()
        // Unregisters the memory manager registered in loadSdkData, provided the context has not
        // been collected.
        if (applicationContextRef != null) {
            applicationContextRef!!.get()?.unregisterComponentCallbacks(memoryManager)
        }

        val mapControlInstance = getActiveMapControlInstance()
        if (mapControlInstance != null) {
            // onDestroy is posted to the default thread, so it runs after this method has moved
            // on.
            ThreadManager.runOnDefaultThread { mapControlInstance.onDestroy() }
        }
        displayRuleManager = null
        IconCache.reset()
        ModelCache.clearInstance()
                MPDebugLog.LogI(TAG, "EXTERNAL EVENT - iOnApplicationTerminate - ( END )")
        ThreadManager.getInstance().shutdown()
        // The sync listener is removed only when the cache manager reports that it is initialized.
        if (MPDataSetCacheManager.isInitialized()) {
            MPDataSetCacheManager.getInstance()
                .removeMPDataSetCacheSyncListener(dataSetCacheSyncListener)
        }
        // Clears the graph and transit data that onAllDataReady and the venue methods pushed into
        // the directions service.
        MPDirectionsService.setGraphSet(null)
        MPDirectionsService.setTransitData(null)
    }

    /**
     * Only logs; no state changes on configuration changes.
     */
    fun onConfigurationChanged(newConfig: Configuration?) {
        MPDebugLog.LogI(TAG, "EXTERNAL EVENT - onApplicationConfigurationChanged: $newConfig")
    }

    fun destroy() {
        // The flag is raised before terminating so that a load triggered during tear-down is
        // deferred, not interleaved. Example: a load called from a listener during
        // onApplicationTerminate goes into pendingStart and runs on the next lines, after
        // destroying is false again.
        destroying = true
        onApplicationTerminate()
        destroying = false
        // A load requested while terminating is run now
        val start = pendingStart
        pendingStart = null
        start?.run()
    }

    private fun scheduleApplySolutionTypes() {
        // Runs on the location thread; the type names reach the location service only when both
        // the solution and its types are non-null.
        ThreadManager.runOnLocationThread {
            val solution = getSolution()
            if (solution != null) {
                if (solution.getTypes() != null) {
                    locationService?.updatePoiTypeNames(solution.getTypes())
                }
            }
        }
    }

    /**
     * Releases and cleans up the locationService.
     */
    private fun releaseLocationService() {
        // Data providers are stopped before the location service is terminated and set to null.
        dataLoader.terminateDataProviders()
        if (locationService != null) {
            locationService!!.terminate()
            locationService = null
        }
    }

    private fun destroyMapControls() {
        if (!mapControls.isEmpty()) {
            // Iterates over a copy so that removals from mapControls during onDestroy, for example
            // through unregisterMapControlInstance, cannot break the loop.
            for (mc in ArrayList<MapControl>(mapControls)) {
                mc.onDestroy()
            }
        }

        // Also discards map control configurations that were not yet applied, even when no map
        // control is registered.
        MapControl.destroyPendingConfigs()
    }

    private fun clearPositionProvider() {
        setPositionProvider(null)
    }

    /**
     * Does nothing when the state is unchanged. Otherwise, under stateLock, it stores the state,
     * notifies listeners and map controls unless told not to, and then branches: READY logs the
     * load event, fires the internal and public one-shot listeners and runs every ready listener
     * on its own thread before clearing them. NO_DATA_SYNCHRONIZED starts a sync when offline, and
     * when online only if there is no active map control or the active one is started. Example:
     * online with an unstarted map control, nothing further happens.
     */
    @JvmOverloads
    fun setState(newState: QuadaRixState, miError: MIError?, notifyStateChanged: Boolean = true) {
        synchronized(stateLock) {
            val oldState = this.state
            if (oldState != newState) {
                this.state = newState
                if (notifyStateChanged) {
                    // Listeners hear about the new state before the READY callbacks below run, and
                    // while stateLock is still held.
                    notifyStateChanged(newState, oldState)
                }
                if (newState == QuadaRixState.READY) {
                    Logger.getInstance().addEntry(LogEvent.create(EventCategory.AppLifeTime, EventAction.SdkLoaded))
                    if (internalOnReadyListener != null) {
                        internalOnReadyListener!!.onQuadaRixReady(miError)
                        internalOnReadyListener = null
                    }
                    if (onReadyListener != null) {
                        onReadyListener!!.onQuadaRixReady(miError)
                        onReadyListener = null
                    }
                    invokeOnQuadaRixReadyListeners(miError, true)
                } else if (newState != QuadaRixState.NO_DATA_SYNCHRONIZED || ConnectivityChecker.isOnline()) {
                    if (newState == QuadaRixState.NO_DATA_SYNCHRONIZED) {
                        if (getActiveMapControlInstance() != null) {
                            val activeMapControlInstance = getActiveMapControlInstance()
                            if (activeMapControlInstance != null && activeMapControlInstance.isStarted()) {
                                continueSynchronizeContent(newState, null)
                            }
                        } else {
                            continueSynchronizeContent(newState, null)
                        }
                    }
                } else {
                    // Reached only for NO_DATA_SYNCHRONIZED while offline, where the sync is
                    // started without checking the map control.
                    continueSynchronizeContent(newState, null)
                }
            }
        }
    }

    /**
     * Replaces any listener set earlier that has not fired yet.
     */
    fun setInternalOnQuadaRixReadyListener(listener: OnQuadaRixReadyListener) {
        this.internalOnReadyListener = listener
    }

    /**
     * The context must be an Application, otherwise QuadaRixException is thrown. Order matters:
     * the context is stored, the state moves to INITIALIZING (notifying listeners), the key is
     * stored and the listener queued, and only then is the heavy loading posted to the default
     * thread.
     */
    fun load(applicationContext: Context, apiKey: String, onQuadaRixReadyListener: OnQuadaRixReadyListener?) {
        if (applicationContext !is Application) {
            throw QuadaRixException("Provided context was not an application context!")
        }
        if (destroying) {
            // Deferred while destroy runs; destroy replays this exact call afterwards.
            pendingStart = Runnable { this.load(applicationContext, apiKey, onQuadaRixReadyListener) }
            return
        }
        applicationContextRef = WeakReference<Context>(applicationContext)
        Logger.getInstance()
        setState(QuadaRixState.INITIALIZING, null)

        setApiKeyInternal(apiKey)

        if (onQuadaRixReadyListener != null) {
            // Added to the shared list, so it fires with the first READY or with an invalid-key
            // error from startLoading.
            addOnQuadaRixReadyListener(onQuadaRixReadyListener)
        }

        ThreadManager.getInstance()
        ThreadManager.runOnDefaultThread { startLoading(applicationContext, apiKey) }
    }

    /**
     * Same flow as the other load, but it first restricts the data set to the given venues. The
     * list is copied into a LinkedHashSet, so order is kept and duplicates dropped, for example
     * [a, b, a] gives {a, b}; an empty list gives an empty, non-null set.
     */
    fun load(
        applicationContext: Context,
        apiKey: String,
        venueIds: List<String>,
        onQuadaRixReadyListener: OnQuadaRixReadyListener?
    ) {
        if (applicationContext !is Application) {
            throw QuadaRixException("Provided context was not an application context!")
        }

        if (destroying) {
            pendingStart = Runnable { this.load(applicationContext, apiKey, venueIds, onQuadaRixReadyListener) }
            return
        }

        applicationContextRef = WeakReference<Context>(applicationContext)
        this.specificVenueLoaded = true
        this.syncedVenueIds = LinkedHashSet(venueIds)

        setState(QuadaRixState.INITIALIZING, null)
        setApiKeyInternal(apiKey)

        if (onQuadaRixReadyListener != null) {
            addOnQuadaRixReadyListener(onQuadaRixReadyListener)
        }

        ThreadManager.getInstance()
        ThreadManager.runOnDefaultThread { startLoading(applicationContext, apiKey) }
    }

    private fun finishSynchronization(errors: List<MIError>) {
        // Every collected error is wrapped into one MIError with code 1000; with no errors the
        // listeners receive null.
        val error = if (errors.isNotEmpty()) MIError(1000, errors) else null
        // READY is set first so ready listeners run before map controls recover and sync listeners
        // are told.
        setState(QuadaRixState.READY, error)
        notifyListenerErrors(error)
        invokeOnSyncDataReadyListener(error)
    }

    private fun notifyListenerErrors(error: MIError?) {
        // Each map control is asked to recover its state, and LiveDataManager is told the
        // application state changed to true when it has been initialized.
        for (mc in mapControls) {
            mc.recoverInvalidState()
        }
        if (LiveDataManager.isInitialized()) {
            LiveDataManager.getInstance().onApplicationStateChanged(true)
        }
    }

    private fun buildParameterString(query: MPQuery, filter: MPFilter): String {
        // Joins the filter and query strings with a comma when both are non-empty, otherwise
        // returns whichever is non-empty, filter first. Example: filter "floor" and query "coffee"
        // give "floor,coffee"; filter "" and query "coffee" give "coffee".
        val sb = StringBuilder()
        val q = query.queryUsedString
        val f = filter.filtersUsedString

        if (f.length > 0) {
            if (q.length > 0) {
                sb.append(f + "," + q)
                return sb.toString()
            }
        }

        if (f.length > 0) {
            sb.append(f)
        } else {
            sb.append(q)
        }
        return sb.toString()
    }

    private fun startLoading(context: Context, apiKey: String) {
        // Runs on the default thread. Offline, the data is loaded without validating the key.
        // Online, the key is validated first; a failed check still loads when a cached data set
        // exists under this key, otherwise ready listeners get the error.
        checkGooglePlayServices(context)
        MPDataSetCacheManager.initialize(context)
        // A new loader per load, so state from an earlier solution is not reused.
        dataLoader = QuadaRixLoader(this@QuadaRixInternal)

        if (!ConnectivityChecker.isOnline(context)) {
            loadSdkData(context, apiKey)
        } else {
            MPApiKeyValidator.checkAPIKeyValidity(apiKey) { error ->
                if (error == null) {
                    loadSdkData(context, apiKey)
                } else if (MPDataSetCacheManager.getInstance().getDataSetByID(apiKey) != null) {
                    // Fall back to the data cached for this API key
                    loadSdkData(context, apiKey)
                } else {
                    // clear is false, so the listeners stay registered and are called again by a
                    // later READY or error.
                    invokeOnQuadaRixReadyListeners(error, false)
                    MPDebugLog.LogE(TAG, "Invalid QuadaRix API key")
                }
            }
        }
    }

    private fun checkGooglePlayServices(ctx: Context) {
        try {
            // Updates the security provider through Google Play Services; a repairable failure is
            // ignored and a missing service is only logged, so neither stops loading.
            ProviderInstaller.installIfNeeded(ctx)
        } catch (e: GooglePlayServicesRepairableException) {
            // Repairable failures are ignored
        } catch (e: GooglePlayServicesNotAvailableException) {
            MPDebugLog.LogE("SecurityException", "Google Play Services not available.")
        }
    }

    fun getDisplayRule(location: MPLocation): MPDisplayRule? {
        // An excluded location that has a type takes the rule registered under its type name; any
        // other location uses its own rule or the manager's default.
        return if (!SdkPreconditions.requireInitialized()) {
            null
        } else if (location.excluded && location.type != null) {
            location.type?.let { getDisplayRule(it) }
        } else if (displayRuleManager != null) {
            displayRuleManager!!.getLocationRuleOrDefault(location)
        } else {
            null
        }
    }

    fun getDisplayRule(name: String): MPDisplayRule? {
        // Looks up a rule by name; null when uninitialized or when no display rule manager has
        // been created yet.
        return if (!SdkPreconditions.requireInitialized()) {
            null
        } else if (displayRuleManager != null) displayRuleManager!!.findRule(name) else null
    }

    fun getDisplayRule(solutionDisplayRule: MPSolutionDisplayRule): MPDisplayRule? {
        return if (!SdkPreconditions.requireInitialized()) {
            null
        } else if (displayRuleManager != null) displayRuleManager!!.getSystemRule(solutionDisplayRule) else null
    }

    fun synchronizeContent(onSyncDataReadyListener: OnSyncDataReadyListener?): Boolean {
        // Public entry point: treated as an external call, so it can be deferred during a language
        // change.
        if (!SdkPreconditions.requireInitialized()) return false
        MPDebugLog.LogI(TAG, "synchronizeContent()")
        return synchronizeContent(false, onSyncDataReadyListener)
    }

    /**
     * Synchronizes data with the QuadaRix web-service.
     */
    fun synchronizeContent(isInternalCall: Boolean, onSyncDataReadyListener: OnSyncDataReadyListener?): Boolean {
        // The state is read once into a local so every check below sees the same value even if
        // another thread changes it. NOT_INITIALIZED, DATA_SYNCHRONIZING and
        // DATA_SYNCHRONIZATION_ERROR reject the call with an error passed to the listener and
        // return false. The initializing states only log and go on. Example: a second call during
        // DATA_SYNCHRONIZING receives code 20 and false.
        val state = this.state

        var error: MIError?
        var event: String? = null

        if (state == QuadaRixState.NOT_INITIALIZED) {
            error = MIError(
                20,
                TAG + ".synchronizeContent() was called before calling QuadaRix.initialize() or after QuadaRix.onApplicationTerminate() was called"
            )
            event =
                "synchronizeContent: QuadaRix hasn't been initialized yet (state = STATE_NOT_INITIALIZED)"
        } else if (state == QuadaRixState.INITIALIZING || state == QuadaRixState.INITIALIZING_RESOLVING_GATEWAY || state == QuadaRixState.INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING) {
            event =
                "synchronizeContent: QuadaRix is still initializing, setting up a listener for when it's done..."
            error = null
        } else if (state == QuadaRixState.DATA_SYNCHRONIZING) {
            error = MIError(
                20,
                TAG + ".synchronizeContent() called while the previous call to synchronizeContent() didn't finish"
            )
            event =
                "synchronizeContent: QuadaRix is still synchronizing (state = STATE_DATA_SYNCHRONIZING)"
        } else if (state == QuadaRixState.DATA_SYNCHRONIZATION_ERROR) {
            error = MIError(
                100,
                TAG + ".synchronizedContent() called with invalid API key"
            )
            event =
                "synchronizeContent: QuadaRix has failed initialization with the current API key (state = STATE_DATA_SYNCHRONIZATION_ERROR)"
        } else {
            error = null
        }

        // Both values must be set to reject; the initializing states set only the event, so they
        // pass.
        if (event != null && error != null) {
            MPDebugLog.LogW(TAG, event)
            onSyncDataReadyListener?.onSyncReady(error)
            return false
        }

        if (!isInternalCall && languageChanging) {
            // During a language change the request is parked and true is returned; the did-change
            // listener replays it once its own sync finishes, with a later call replacing an
            // earlier one.
            pendingSyncCallback = OnResultReadyListener {
                this.synchronizeContent(false, onSyncDataReadyListener)
                pendingSyncCallback = null
            }
            return true
        }

        if (state == QuadaRixState.INITIALIZING_RESOLVING_GATEWAY || state == QuadaRixState.INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING) {
            // Moves to the syncing variant of gateway resolution without notifying, so no state
            // listener runs here.
            setState(QuadaRixState.INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING, null, false)
            pendingSyncListener = onSyncDataReadyListener
            if (internalStateListener != null) {
                // Removing before adding keeps a single registration; the listener then starts the
                // sync with pendingSyncListener once the state reaches NO_DATA_SYNCHRONIZED.
                removeOnInternalStateChangedListener(internalStateListener!!)
                addOnInternalStateChangedListener(internalStateListener!!)
            }
        } else if (!isInternalCall) {
            // External calls reinitialize solution data first and continue with the state captured
            // above; internal calls skip that step.
            dataLoader.initSolutionData { e -> continueSynchronizeContent(state, onSyncDataReadyListener) }
        } else {
            continueSynchronizeContent(state, onSyncDataReadyListener)
        }

        return true
    }

    fun addVenuesToSync(venueIds: List<String>) {
        // The union keeps existing ids in order and appends new ones, for example {a, b} plus [b,
        // c] gives {a, b, c}; the logged count is the size of the list passed in.
        specificVenueLoaded = true
        syncedVenueIds = LinkedHashSet(syncedVenueIds?.union(venueIds) ?: venueIds)
        val event = LogEvent.create(EventCategory.VenueSync, EventAction.VenuesAdded)
            .putParameter("venue_count", venueIds.size.toString())
        Logger.getInstance().addEntry(event)
        for (venueId in venueIds) {
            // A MapDataLoader is created only for venues that have no handler yet, so repeated ids
            // do not start a second load.
            if (dataLoader.getVenueHandler(venueId) == null) {
                val venueHandler = MapDataLoader(venueId) { error -> onVenueDataReady(venueId, error) }
                dataLoader.addVenueHandler(venueId, venueHandler)
            }
        }
    }

    private fun onVenueDataReady(venueId: String, error: MIError?) {
        // Refreshes venue, building and category groups first, then points the location service at
        // this venue's source.
        refreshLocationsFromCollections()
        locationService?.setQuadaRixSourceIds(listOf(venueId))
        val solutionGraphs = ArrayList<GraphSet?>()
        // Graph and route sets are rebuilt from all handlers because setGraphSet and setTransitData
        // replace the whole set.
        dataLoader.getVenueHandlers().forEach { handler ->
            solutionGraphs.add(handler.getVenues())
        }
        val solutionRouteLists = ArrayList<RouteList?>()
        dataLoader.getVenueHandlers().forEach { handler ->
            solutionRouteLists.add(handler.getSpaces())
        }
        MPDirectionsService.setGraphSet(GraphSet.merge(solutionGraphs))
        MPDirectionsService.setTransitData(RouteList.merge(solutionRouteLists))
    }

    private fun refreshLocationsFromCollections() {
        val venues = getVenues()
        val buildings = getBuildings()
        val categories = getCategories()
        // All three collections are needed; each getter returns null before initialization or
        // while terminating, so nothing is pushed then.
        if (venues != null && buildings != null && categories != null) {
            pushVenueData(venues.getVenues(), buildings.getBuildings(), categories.getCategories())
        }
    }

    fun applyUserRoles(userRoles: List<MPUserRole>?) {
        // Offline the roles are not even stored; the call only logs.
        if (!ConnectivityChecker.isOnline()) {
            MPDebugLog.LogE(TAG, "applyUserRoles is not available offline.")
            return
        }

        // The roles are stored before any state check, so they are kept even when the call later
        // throws or is deferred.
        UserRoleCache2.getInstance().setAppliedUserRoles(userRoles)

        // Outside a sync the SDK must be READY or a QuadaRixException is thrown. During a sync the
        // call is re-run by the internal ready listener, but only when
        // hasSynchronizeContentBeenCalled is true. Example: calling during DATA_SYNCHRONIZING
        // queues a retry that runs when READY is reached.
        if (!isSynchronizingContent() && state != QuadaRixState.APPUSERROLES_SYNCHRONIZING) {
            if (state != QuadaRixState.READY) {
                throw QuadaRixException("QuadaRix is not ready yet. Use the onReadyListener on the QuadaRix to see and apply the user roles")
            }

            // The state changes without notifying anyone. It returns to READY here only if the
            // location service is not waiting for a response and no sync was started; otherwise it stays
            // APPUSERROLES_SYNCHRONIZING.
            setState(QuadaRixState.APPUSERROLES_SYNCHRONIZING, null, false)

            // The deselect is posted to the default thread, while the source refresh runs on the
            // async worker.
            ThreadManager.executeAsync {
                val mapControlInstance = getActiveMapControlInstance()
                if (mapControlInstance != null) {
                    ThreadManager.runOnDefaultThread {
                        mapControlInstance.deSelectLocation()
                    }
                }
                // The location sources take the roles into their URLs; a changed URL starts a sync, which ends READY.
                val reloading = locationService?.refreshLiveSources() == true
                // When the location service is null the state stays APPUSERROLES_SYNCHRONIZING
                // here.
                if (!reloading && locationService != null && !locationService!!.isWaitingForResponse()) {
                    setState(QuadaRixState.READY, null, false)
                }
            }
        } else {
            if (hasSynchronizeContentBeenCalled()) {
                // Applies the roles again once QuadaRix is ready
                QuadaRix.setInternalReadyListener { error ->
                    applyUserRoles(userRoles)
                }
            }
        }
    }

    fun getLocationsAsync(
        query: MPQuery?,
        filter: MPFilter?,
        listener: OnLocationsReadyListener?
    ) {
        if (!SdkPreconditions.requireInitialized()) return
        // The local copy is taken before a missing index is replaced, and the field is read again
        // below, so a query made after releaseLocationService still reaches the new index.
        val locationService = locationService
        if (locationService == null) {
            this.locationService = LocationIndex()
        }

        val event =
            LogEvent.create(
                EventCategory.Search,
                if (ConnectivityChecker.isOnline()) EventAction.SearchPerformed else EventAction.OfflineSearchPerformed
            )
        // The search event records filter and query together when both are given, otherwise
        // whichever is present; with neither, no parameter is added.
        if (filter != null && query != null) {
            event.putParameter("parameters_used", buildParameterString(query, filter))
        } else if (query != null) {
            event.putParameter("parameters_used", query.queryUsedString)
        } else if (filter != null) {
            event.putParameter("parameters_used", filter.filtersUsedString)
        }
        Logger.getInstance().addEntry(event)

        if (listener != null) {
            // Without a listener the search is only logged, not run.
            if (this.locationService != null) {
                this.locationService!!.getLocationsAsync(query, filter, listener)
            }
        }
    }

    fun getLocationsByExternalIds(externalIds: List<String>): List<MPLocation> {
        // A mutable empty list is returned before initialization; a missing location service
        // throws in developer mode and otherwise yields an empty list.
        if (!SdkPreconditions.requireInitialized()) {
            return ArrayList()
        }
        val locations = locationService?.getLocationsByExternalIds(externalIds)
        if (locations == null) {
            if (MPDebugLog.isDeveloperMode()) {
                throw QuadaRixException(
                    MPDebugLog.sGeneralTag + TAG + ".getLocationsByIds() - [internal] locationService is null"
                )
            }
            return listOf()
        }
        return locations
    }

    fun getLocationsOverlappingRect(mapExtend: MPMapExtend, floorIndex: Int): List<MPLocation> {
        // Unlike most getters, no initialization check is made; only a missing location service is
        // caught.
        if (locationService == null) {
            if (MPDebugLog.isDeveloperMode()) {
                throw QuadaRixException(
                    MPDebugLog.sGeneralTag + TAG + ".getLocationsOverlappingRect() - " +
                            "locationService hasn't been setup yet"
                )
            }
            return ArrayList(0)
        }
        // Each call overwrites defaultFilter with a filter for this extent and floor that ignores
        // the searchable status. defaultQuery must already have been built by
        // createDefaultQueryAndFilter, since it is asserted non-null.
        defaultFilter = MPFilter.Builder()
            .setMapExtend(mapExtend)
            .setFloorIndex(floorIndex)
            .setIgnoreLocationSearchableStatus(true)
            .build()
        return locationService?.queryLocations(defaultQuery!!, defaultFilter!!) ?: emptyList()
    }

    fun getMapStyles(): List<MPMapStyle> {
        // Styles come only from the default venue; any earlier failure gives an empty list.
        if (isReady()) {
            val venues = getVenues()
            if (venues != null) {
                if (venues.defaultVenue != null) {
                    return venues.defaultVenue!!.getMapStyles()
                }
            }
        }
        return ArrayList(1)
    }

    fun getAuthenticationDetails(
        apiKey: String,
        onAuthDetailsReadyListener: OnAuthDetailsReadyListener
    ) {
        // Does not require initialization; the gateway is loaded for the given key, and its auth
        // details, or null on error, go to the listener.
        HttpClient.loadGateway(apiKey) { error ->
            if (error == null) {
                onAuthDetailsReadyListener.onAuthDetailsReady(HttpClient.getGateway().toAuthDetails())
            } else {
                onAuthDetailsReadyListener.onAuthDetailsReady(null)
            }
        }
    }

    fun getAppConfig(): MPAppConfig? {
        // As with the collection getters below, null is returned before initialization and while
        // terminating, so callers must handle null during tear-down.
        return if (!SdkPreconditions.requireInitialized() ||
            isTerminating
        ) null else dataLoader.getAppConfig()
    }

    fun getLocations(): List<MPLocation> {
        return if (!SdkPreconditions.requireInitialized()) {
            listOf()
        } else {
            // Returns a read-only view; with no location service the view is empty.
            Collections.unmodifiableList(locationService?.getAllLocations() ?: listOf())
        }
    }

    val quadaRixLocationSource: MPLocationSource?
        get() {
            if (!SdkPreconditions.requireInitialized()) {
                return null
            }
            // Reached only when requireInitialized has passed; in developer mode a NOT_INITIALIZED
            // state still throws.
            if (MPDebugLog.isDeveloperMode() && state == QuadaRixState.NOT_INITIALIZED) {
                throw QuadaRixException(
                    (MPDebugLog.sGeneralTag
                            + TAG
                            + ".getQuadaRixLocationSource(): "
                            + ERROR_MSG_CALLED_BEFORE_INITIALIZED)
                )
            }

            return locationService?.getLiveLocationSource()
        }

    val quadaRixVenueLocationSources: List<MPLocationSource>
        get() {
            if (!SdkPreconditions.requireInitialized()) {
                return ArrayList()
            }

            if (MPDebugLog.isDeveloperMode() && state == QuadaRixState.NOT_INITIALIZED) {
                throw QuadaRixException(
                    "MI_SDK_" +
                            TAG +
                            ".getQuadaRixLocationSource(): " +
                            ERROR_MSG_CALLED_BEFORE_INITIALIZED
                )
            }

            // Passes the synced venue ids, which may be null, to the location service; with no
            // service the list is empty.
            return locationService?.getOrCreateLiveSources(syncedVenueIds) ?: listOf()
        }

    fun getLocationById(id: String?): MPLocation? {
        if (!SdkPreconditions.requireInitialized()) return null
        // A null or empty id returns null without a lookup, which also makes the later non-null
        // assertion on id hold.
        return if (TextUtils.isEmpty(id)) {
            null
        } else {
            locationService?.getLocation(id!!)
        }
    }

    fun getLocationService(): LocationIndex {
        // Never returns null: when the field is null, a new LocationIndex is returned that is not
        // stored, so nothing done to it persists.
        return if (locationService != null) {
            locationService!!
        } else {
            LocationIndex()
        }
    }

    fun getActiveMapControlInstance(): MapControl? {
        // Only the first registered map control counts as active.
        return if (!mapControls.isEmpty()) {
            mapControls.get(0)
        } else {
            null
        }
    }

    fun getBuildings(): MPBuildingCollection? {
        return if (!SdkPreconditions.requireInitialized() ||
            isTerminating
        ) {
            null
        } else dataLoader.getBuildings()
    }

    fun getCategories(): MPCategoryCollection? {
        return if (!SdkPreconditions.requireInitialized() ||
            isTerminating
        ) {
            null
        } else dataLoader.getCategories()
    }

    fun getUserRoles(): MPUserRoleCollection? {
        return if (!SdkPreconditions.requireInitialized() ||
            isTerminating
        ) null else dataLoader.getUserRoles()
    }

    fun getVenues(): MPVenueCollection? {
        return if (!SdkPreconditions.requireInitialized() ||
            isTerminating
        ) {
            null
        } else dataLoader.getVenues()
    }

    fun getSolution(): MPSolution? {
        return if (!SdkPreconditions.requireInitialized() ||
            isTerminating
        ) {
            null
        } else dataLoader.getSolution()
    }

    fun getAvailableLanguages(): List<String> {
        // Unchecked cast of the manager's list to List<String>.
        return LanguageManager.getInstance().getAvailableLanguages() as List<String>
    }

    /**
     * Returns the default language of the solution
     */
    fun getDefaultLanguage(): String {
        return LanguageManager.getInstance().getSolutionDefaultLanguage()
    }

    /**
     * Returns the current SDK language.
     */
    fun getLanguage(): String {
        return LanguageManager.getInstance().getCurrentLanguage()
    }

    fun setLanguage(language: String): Boolean {
        // An empty language is rejected through SdkPreconditions.require and false is returned
        // without contacting LanguageManager.
        if (!SdkPreconditions.require(language.isNotEmpty(), "Given value cannot be null or an empty string")) {
            return false
        }
        return LanguageManager.getInstance().setLanguage(language)
    }

    fun getDataSet(): MPDataSet? {
        // Data sets are keyed by the API key alone, without the language suffix used by
        // resolveCurrentDataKey.
        return if (!SdkPreconditions.requireInitialized() ||
            isTerminating
        ) null else dataLoader.getDataSet(resolveCurrentDataKeyNoLang())
    }

    fun getGraphs(): GraphSet? {
        return if (!SdkPreconditions.requireInitialized() ||
            isTerminating
        ) null else dataLoader.getGraphs()
    }

    fun getDerivedExtrusions(): GeometryMap? {
        return if (!SdkPreconditions.requireInitialized() ||
            isTerminating
        ) null else dataLoader.getDerivedExtrusions()
    }

    fun getDerivedFloorplans(): GeometryMap? {
        return if (!SdkPreconditions.requireInitialized() ||
            isTerminating
        ) null else dataLoader.getDerivedFloorplans()
    }

    fun getDerivedWalls(): GeometryMap? {
        return if (!SdkPreconditions.requireInitialized() ||
            isTerminating
        ) null else dataLoader.getDerivedWalls()
    }

    fun getMainDisplayRule(): MPDisplayRule? {
        return if (!SdkPreconditions.requireInitialized()) {
            null
        } else if (displayRuleManager != null) displayRuleManager!!.getMainRule() else null
    }

    fun getDefaultDisplayRule(): MPDisplayRule? {
        return if (!SdkPreconditions.requireInitialized()) {
            null
        } else if (displayRuleManager != null) displayRuleManager!!.getDefaultRule() else null
    }

    fun addDisplayRuleForLocation(location: MPLocation, displayRule: MPDisplayRule): Boolean {
        // Both rule edits return false before initialization or when no display rule manager
        // exists yet; otherwise the manager's result is returned.
        return if (!SdkPreconditions.requireInitialized()) {
            false
        } else if (displayRuleManager != null) displayRuleManager!!.putLocationRule(location, displayRule) else false
    }

    fun removeDisplayRuleForLocation(location: MPLocation): Boolean {
        if (!SdkPreconditions.requireInitialized()) return false
        if (displayRuleManager != null) {
            return displayRuleManager!!.removeLocationRule(location)
        }
        return false
    }

    fun getImageProvider(): MPImageProviderInterface {
        // Before initialization a stub is returned: every load fails at once, and polygon images
        // are passed back unchanged.
        return if (!SdkPreconditions.requireInitialized()) {
            object : MPImageProviderInterface {
                override fun clearCache() {
                }

                override fun loadImageAsync(imageUrl: String, listener: OnSingleImageLoadedListener) {
                    listener.onResult(null, MIError(MIErrorEnum.SDK_NOT_INITIALIZED))
                }

                override fun loadImagesAsync(imageUrlList: List<String>, listener: OnMultipleImagesLoadedListener) {
                    listener.onResult(null, MIError(MIErrorEnum.SDK_NOT_INITIALIZED))
                }

                override fun getLabelImage(labelImage: MPLabelImage) {
                    labelImage.onImageFetchFailed(null)
                }

                override fun getPolygonRendererImage(
                    floorPlan: Boolean,
                    zIndex: Int,
                    color: Int,
                    bitmapObj: MPImageObject,
                    callback: MPImageCallback
                ) {
                    callback.onImageReady(bitmapObj)
                }

                override fun terminate() {
                }
            }
        } else {
            // Created lazily here, and also replaced with a new instance on every loadSdkData.
            if (imageProvider == null) {
                imageProvider = MPImageProvider()
            }
            imageProvider!!
        }
    }

    fun getDisplayRuleManager(): WeakReference<DisplayRuleManager> {
        // Wraps the manager current at call time, which may be null; onAllDataReady can later
        // replace the manager without updating references already handed out.
        return WeakReference<DisplayRuleManager>(displayRuleManager)
    }

    fun getMemoryManager(): MemoryManager? {
        return memoryManager
    }

    fun addOnQuadaRixReadyListener(listener: OnQuadaRixReadyListener) {
        // Remove then add keeps one entry per listener and moves a re-added listener to the end.
        synchronized(readyListeners) {
            readyListeners.remove(listener)
            readyListeners.add(listener)
        }
    }

    fun removeOnQuadaRixReadyListener(listener: OnQuadaRixReadyListener) {
        synchronized(readyListeners) { readyListeners.remove(listener) }
    }

    internal fun invokeOnQuadaRixReadyListeners(error: MIError?, clear: Boolean) {
        // Each listener runs on its own new thread, so callbacks are unordered and never run on
        // the caller's thread. With clear true all listeners are dropped right after their threads
        // start; with false they stay for the next call.
        synchronized(readyListeners) {
            for (listener in readyListeners) {
                val listenerThread: Thread = ThreadManager.newThread(Runnable {
                    listener.onQuadaRixReady(
                        error
                    )
                })
                listenerThread.start()
            }
            if (clear) {
                readyListeners.clear()
            }
        }
    }

    fun isReady(): Boolean {
        // Like the status checks below, this first goes through SdkPreconditions.ensureReady,
        // which is given a warning to log, and falls back to a fixed answer when it returns false.
        if (!SdkPreconditions.ensureReady { MPDebugLog.LogW(TAG, "isReady: QuadaRix not initialized") }) {
            return false
        }
        return state == QuadaRixState.READY
    }

    fun isOnline(): Boolean {
        // Reports true before initialization instead of querying connectivity.
        if (!SdkPreconditions.ensureReady { MPDebugLog.LogW(TAG, "isOnline: QuadaRix not initialized") }) {
            return true
        }
        return ConnectivityChecker.isOnline()
    }

    fun isAPIKeyValid(): Boolean {
        // false before initialization, true when the context has been collected, otherwise the
        // validity stored by SdkVersionStore for the current key.
        if (!SdkPreconditions.ensureReady { MPDebugLog.LogW(TAG, "isAPIKeyValid: QuadaRix not initialized") }) {
            return false
        }
        val applicationContext = getApplicationContext()
        if (applicationContext != null) {
            return SdkVersionStore.isApiKeyValid(applicationContext, getAPIKey())
        }
        return true
    }

    fun setOfflineMode(offlineMode: Boolean) {
        if (!SdkPreconditions.requireInitialized()) return
        // Offline mode is stored as the inverse flag: setOfflineMode(true) forbids downloads.
        ConnectivityChecker.setAllowDownloads(!offlineMode)
    }

    fun isOfflineMode(): Boolean {
        if (!SdkPreconditions.ensureReady { MPDebugLog.LogW(TAG, "isAllowedToDownloadData: QuadaRix not initialized") }) {
            // Reports offline mode before initialization.
            return true
        }
        return !ConnectivityChecker.isDownloadAllowed()
    }

    fun isSynchronizingContent(): Boolean {
        if (!SdkPreconditions.ensureReady { MPDebugLog.LogW(TAG, "isSynchronizingContent: QuadaRix not initialized") }) {
            return false
        }
        return state == QuadaRixState.DATA_SYNCHRONIZING
    }

    fun isResolvingGateway(): Boolean {
        // True in both gateway states; isResolvingGatewayFromSync below narrows this to the state
        // entered when synchronizeContent was called during resolution.
        return if (!SdkPreconditions.requireInitialized()) {
            false
        } else state == QuadaRixState.INITIALIZING_RESOLVING_GATEWAY ||
                state == QuadaRixState.INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING
    }

    fun isResolvingGatewayFromSync(): Boolean {
        return if (!SdkPreconditions.requireInitialized()) {
            false
        } else state == QuadaRixState.INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING
    }

    /**
     * @return `true` if the state is DATA_SYNCHRONIZATION_ERROR
     */
    fun hasInitializationFailed(): Boolean {
        return state == QuadaRixState.DATA_SYNCHRONIZATION_ERROR
    }

    fun setPositionProvider(positionProvider: MPPositionProvider?) {
        if (!SdkPreconditions.ensureReady { MPDebugLog.LogW(TAG, "setPositionProvider: QuadaRix not initialized") }) {
            return
        }

        // Listeners are detached from the old provider before it is replaced, so they never stay
        // on two providers.
        positionNotify(false)
        this.positionProvider = positionProvider

        if (positionProvider != null) {
            // Attaches the listeners to the new provider and replays its latest position to each;
            // flag 128 tracks whether a provider is set.
            positionNotify(true)
            stateFlags.addFlags(128)
        } else {
            stateFlags.clearFlags(128)
        }
    }

    fun getPositionProvider(): MPPositionProvider? {
        return if (!SdkPreconditions.requireInitialized()) null else positionProvider
    }

    fun addOnPositionUpdateListener(onPositionUpdateListener: OnPositionUpdateListener) {
        positionUpdateListeners.remove(onPositionUpdateListener)
        positionUpdateListeners.add(onPositionUpdateListener)

        // Re-attaches every listener, not just the new one, so existing listeners also get the
        // latest position replayed.
        positionNotify(true)
    }

    fun removeOnPositionUpdateListener(onPositionUpdateListener: OnPositionUpdateListener?) {
        positionUpdateListeners.remove(onPositionUpdateListener)

        // Also detached from the provider directly, because positionNotify only runs when
        // attaching or swapping.
        if (onPositionUpdateListener != null) positionProvider?.removeOnPositionUpdateListener(onPositionUpdateListener)
    }

    fun addLocationSourceOnStatusChangedListener(listener: MPLocationSourceOnStatusChangedListener?) {
        // Status listeners are accepted only after initialization; removal works at any time.
        if (listener != null && SdkPreconditions.requireInitialized()) {
            locationSourceStatusListeners.remove(listener)
            locationSourceStatusListeners.add(listener)
        }
    }

    fun removeLocationSourceOnStatusChangedListener(listener: MPLocationSourceOnStatusChangedListener?) {
        if (listener == null) return
        locationSourceStatusListeners.remove(listener)
    }

    fun addLocationsUpdatedListener(locationsUpdatedListener: LocationDataListener) {
        locationsUpdatedListeners.remove(locationsUpdatedListener)
        locationsUpdatedListeners.add(locationsUpdatedListener)
    }

    fun removeLocationsUpdatedListener(locationsUpdatedListener: LocationDataListener?) {
        locationsUpdatedListeners.remove(locationsUpdatedListener)
    }

    /**
     * Synchronized on the instance monitor, which is not stateLock; notifyStateChanged iterates a
     * copy, so listeners may add or remove during a notification.
     */
    @Synchronized
    fun addOnInternalStateChangedListener(listener: OnInternalStateChangedListener) {
        stateChangedListeners.remove(listener)
        stateChangedListeners.add(listener)
    }

    @Synchronized
    fun removeOnInternalStateChangedListener(listener: OnInternalStateChangedListener) {
        stateChangedListeners.remove(listener)
    }

    fun getState(): QuadaRixState {
        return state
    }

    fun registerMapControlInstance(mapControlInstance: MapControl): Boolean {
        // No duplicate check: the same control can be registered twice, and the first registered
        // one stays active.
        return mapControls.add(mapControlInstance)
    }

    fun unregisterMapControlInstance(mapControlInstance: MapControl) {
        if (mapControls.isEmpty()) return
        mapControls.remove(mapControlInstance)
    }

    fun onAllDataReady(errors: List<MIError>) {
        val loader = this.dataLoader

        // Late callbacks after termination or before initialization are dropped without any
        // listener being called.
        if (isTerminating || !isInitialized()) {
            return
        }

        // A data set error makes the loader retry
        if (!errors.isEmpty()) {
            // With errors, the loader is asked to retry and READY is not reached in this call.
            loader.retryLoadingData()
            return
        }

        val solutionGraphs = ArrayList<GraphSet?>()
        val solutionRouteLists = ArrayList<RouteList?>()

        val venueHandlers: List<MapDataLoader> = loader.getVenueHandlers()

        // Graph and transit data are replaced only when venue handlers exist.
        if (!venueHandlers.isEmpty()) {
            for (handler in venueHandlers) {
                solutionGraphs.add(handler.getVenues())
                solutionRouteLists.add(handler.getSpaces())
            }
            MPDirectionsService.setGraphSet(GraphSet.merge(solutionGraphs))
            MPDirectionsService.setTransitData(RouteList.merge(solutionRouteLists))
        }

        if (venueAndBuildingListener != null) {
            // Fired once on the main thread and then cleared, before location data is loaded.
            ThreadManager.runOnMainThread {
                venueAndBuildingListener?.onSyncReady(null)
                venueAndBuildingListener = null
            }
        }

        // Completion of the location load decides how READY is reached. If the display rule
        // manager belongs to the current API key, the rules are kept and the sync finishes at
        // once. Otherwise a new manager applies the solution's rules first; with no solution, an
        // error with code 1035 is added. Example: two data errors plus a rules error finish READY
        // with one code-1000 error holding all three.
        loadLocationData { error ->
            val allErrors = ArrayList<MIError>(errors)
            if (error != null) {
                allErrors.add(error)
            }
            val manager = displayRuleManager
            if (manager != null && manager.getSolutionId() === QuadaRix.getAPIKey()) {
                val syncError = if (allErrors.isNotEmpty()) MIError(1000, allErrors) else null
                setState(QuadaRixState.READY, syncError)
                notifyListenerErrors(syncError)
                invokeOnSyncDataReadyListener(syncError)
                dataLoader.loadAdditionalData()
                return@loadLocationData
            }
            // The display rules are loaded again for the current API key
            displayRuleManager = DisplayRuleManager(QuadaRix.getAPIKey())
            val solution = QuadaRix.getSolution()
            if (solution != null) {
                displayRuleManager?.applySolution(solution, QuadaRix.getLocations()) { rulesError ->
                    if (rulesError != null) {
                        allErrors.add(rulesError)
                    }
                    finishSynchronization(allErrors)
                    dataLoader.loadAdditionalData()
                }
                return@loadLocationData
            }
            allErrors.add(MIError(1035))
            finishSynchronization(allErrors)
        }
        // Runs right after the location load is started, without waiting for its callback.
        refreshLocationsFromCollections()
    }

    internal fun continueSynchronizeContent(
        cState: QuadaRixState,
        onSyncDataReadyListener: OnSyncDataReadyListener?
    ) {
        MPDebugLog.LogI(TAG, "continueSynchronizeContent() state:" + cState)
        // The listener is kept in syncDataListeners and fires once, when
        // invokeOnSyncDataReadyListener runs.
        if (onSyncDataReadyListener != null) {
            addOnSyncDataReadyListener(onSyncDataReadyListener)
        }
        stateFlags.clearFlags(64)
        val activeMapControl = getActiveMapControlInstance()
        if (activeMapControl != null) {
            // Deselection is posted to the default thread, while the map refresh runs on the
            // calling thread.
            ThreadManager.runOnDefaultThread { activeMapControl.deSelectLocation() }
            val mpMapController = activeMapControl.controller
            mpMapController.refreshMap()
        }
        ThreadManager.runOnIoThread(Runnable {
            // The sync runs from the IO thread; its result goes to the ready listeners, which are
            // then cleared. syncRequested is set after syncData returns, so a cache notification
            // arriving afterwards does not start a second sync.
            dataLoader.syncData { error ->
                invokeOnQuadaRixReadyListeners(error, true)
            }
            syncRequested = true
            MPDebugLog.LogI(TAG, "continueSynchronizeContent() done")
        })
    }

    /**
     * Notify state listeners and map controls of the new state
     */
    private fun notifyStateChanged(newState: QuadaRixState, prevState: QuadaRixState) {
        // Called from setState while stateLock is held. Listeners are iterated over a copy, map
        // controls directly, and map controls also receive the previous state.
        for (listener in ArrayList(stateChangedListeners)) {
            listener.onStateChanged(newState)
        }

        for (mc in mapControls) {
            mc.onQuadaRixStateChanged(newState, prevState)
        }
    }

    private fun isStateInitializing(): Boolean {
        // DATA_SYNCHRONIZATION_ERROR counts as initializing, so applyLocationSources defers in
        // that state too; the when lists every state, so a new state forces a choice here.
        return when (this.state) {
            QuadaRixState.NOT_INITIALIZED,
            QuadaRixState.INITIALIZING,
            QuadaRixState.INITIALIZING_RESOLVING_GATEWAY,
            QuadaRixState.INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING,
            QuadaRixState.DATA_SYNCHRONIZATION_ERROR -> true

            QuadaRixState.DATA_SYNCHRONIZING,
            QuadaRixState.NO_DATA_SYNCHRONIZED,
            QuadaRixState.APPUSERROLES_SYNCHRONIZING,
            QuadaRixState.READY -> false
        }
    }

    private fun setApiKeyInternal(apiKey: String) {
        // Keys are compared lowercased, so "ABC" and "abc" count as the same key.
        val key = apiKey.lowercase(Locale.ROOT)
        val previousKey = this.apiKey

        // The same key is already set: only make sure the event logger has been started
        if (previousKey != null && (previousKey.length <= 0 || key.equals(previousKey, ignoreCase = true))) {
            if (previousKey.length > 0) {
                CoroutineScope(Dispatchers.Default).launch {
                    val logger = Logger.getInstance()
                    if (logger != null && !logger.hasCurrentBatch()) {
                        logger.init(getApplicationContext())
                        logger.addEntry(
                            LogEvent.create(
                                EventCategory.AppLifeTime,
                                EventAction.QuadarixInstantiated
                            )
                        )
                    }
                }
            }
            return
        }

        // A new key invalidates locations for it, is stored, restarts the event logger and
        // notifies map controls.
        initApiKeyState(key)
        this.apiKey = key

        // The logger restarts on a new coroutine scope: any current batch is suspended before
        // init, so events are not mixed across keys.
        CoroutineScope(Dispatchers.Default).launch {
            val logger = Logger.getInstance()
            if (logger != null && logger.hasCurrentBatch()) {
                logger.suspend()
            }
            logger?.init(getApplicationContext())
            logger?.addEntry(
                LogEvent.create(
                    EventCategory.AppLifeTime,
                    EventAction.QuadarixInstantiated
                )
            )
        }
        notifyApiKeyChanged(key, previousKey)
    }

    private fun initApiKeyState(newAPIKey: String?) {
        if (newAPIKey != null) {
            locationService?.invalidateLocations(newAPIKey)
        }
    }

    private fun notifyApiKeyChanged(newAPIKey: String, prevAPIKey: String?) {
        for (mc in mapControls) {
            mc.onApiKeyChanged(newAPIKey, prevAPIKey)
        }
        // The location caches are reset only when a key was set before, not on the first key.
        if (prevAPIKey != null) {
            locationService?.resetCaches()
        }
    }

    private fun initDataSetCache(solutionID: String) {
        // Nothing happens when the context is gone, leaving currentDataSetCache unchanged.
        val context = getApplicationContext()

        if (context != null) {
            MPDataSetCacheManager.initialize(context)

            val cacheManager = MPDataSetCacheManager.getInstance()

            var dataSet = cacheManager.getDataSetByID(solutionID)
            // An existing data set for this id is reused; otherwise one with BASIC scope is added,
            // restricted to the synced venues when syncedVenueIds is set.
            if (dataSet == null) {
                val venueIds = syncedVenueIds
                dataSet = if (venueIds == null) {
                    cacheManager.addDataSetWithCachingScope(
                        solutionID,
                        MPDataSetCacheScope.BASIC
                    )
                } else {
                    cacheManager.addDataSetWithCachingScope(
                        solutionID,
                        ArrayList<String>(venueIds),
                        MPDataSetCacheScope.BASIC
                    )
                }
            }
            currentDataSetCache = dataSet
        }
    }

    private fun loadSdkData(context: Context, key: String) {
        // Order matters: storage and default query exist before loading, and clearAllListeners
        // drops sync, location and position listeners registered before this load.
        StorageUtils.init(context)
        createDefaultQueryAndFilter()
        clearAllListeners()
        imageProvider = MPImageProvider()

        initDataSetCache(key)

        ThreadManager.runOnIoThread(Runnable {
            // Skipped when the SDK was terminated before this task ran.
            if (!QuadaRix.isInitialized()) return@Runnable

            // Clear the SDK cache folder when the SDK version has changed
            if (SdkVersionStore.hasSdkVersionChanged(
                    context,
                    MPSDKVersion.getSDKVersion(),
                    MPSDKVersion.getSDKVersionCode()
                )
            ) {
                StorageUtils.deleteFolder("")
            }

            // Store the SDK version currently in use
            SdkVersionStore.saveSdkVersionAsync(
                context,
                MPSDKVersion.getSDKVersion(),
                MPSDKVersion.getSDKVersionCode()
            )

            // Registered only after the version check, on the IO thread.
            MPDataSetCacheManager.getInstance().addMPDataSetCacheSyncListener(dataSetCacheSyncListener)
        })

        memoryManager = MemoryManager()
        applicationContextRef?.get()?.registerComponentCallbacks(memoryManager)

        // Gateway resolution runs first and then leads to onGatewayResolved; LiveDataManager is
        // initialized right after the request is made, not after it completes.
        resolveGateway { gatewayError -> onGatewayResolved(gatewayError) }
        LiveDataManager.initialize(context, key)
    }

    private fun onGatewayResolved(gatewayError: MIError?) {
        // A data error resets the state to NOT_INITIALIZED and clears the ready listeners. On
        // success the solution goes to LanguageManager, the language listeners are registered, and
        // the state moves to NO_DATA_SYNCHRONIZED, which can start the sync through setState.
        dataLoader.initSolutionData { error ->
            if (error != null) {
                handleSyncError(error)
                return@initSolutionData
            }

            val instance = LanguageManager.getInstance()
            val solution = getSolution()
            if (solution != null) {
                instance.setSolution(solution)
            }

            registerLanguageListeners { setNoDataState(it) }

            instance.applyPendingLanguage()

            scheduleApplySolutionTypes()

            if (gatewayError != null) {
                // A gateway error is delivered only after solution data initialized, and it clears
                // the ready listeners.
                invokeOnQuadaRixReadyListeners(gatewayError, true)
            }
        }
    }

    private fun registerLanguageListeners(onResultReadyListener: OnResultReadyListener) {
        LanguageManager.getInstance().addDidChangeListener(languageDidChangeListener)
        LanguageManager.getInstance().addWillChangeListener(languageWillChangeListener)
        // The callback runs synchronously once both listeners are registered, always with a null
        // error.
        onResultReadyListener.onResultReady(null)
    }

    fun handleSyncError(error: MIError?) {
        // NOT_INITIALIZED is set with listeners notified, then the ready listeners get the error
        // and are cleared.
        setState(QuadaRixState.NOT_INITIALIZED, error)
        invokeOnQuadaRixReadyListeners(error, true)
    }

    private fun setNoDataState(error: MIError?) {
        setState(QuadaRixState.NO_DATA_SYNCHRONIZED, error)
    }

    private fun createDefaultQueryAndFilter() {
        // defaultQuery has no criteria; defaultFilter has a zero-size extent at (0, 0) on floor 0
        // until getLocationsOverlappingRect replaces it.
        defaultQuery = MPQuery.Builder().build()
        defaultFilter = MPFilter.Builder().setMapExtend(MPMapExtend(MPLatLng(0.0, 0.0), MPLatLng(0.0, 0.0)))
            .setFloorIndex(0)
            .build()
    }

    fun checkOfflineDataAvailability(): Boolean {
        if (!SdkPreconditions.ensureReady { MPDebugLog.LogW(TAG, "checkOfflineDataAvailability: QuadaRix not initialized") }) {
            return false
        }
        return dataLoader.checkOfflineDataAvailability()
    }

    fun setTestAPIKey(apiKey: String?) {
        // A null key is turned into an empty string before setApiKeyInternal.
        setApiKeyInternal(apiKey ?: "")
    }

    fun getAuthToken(): String? {
        return this.authToken
    }

    fun setAuthToken(authToken: String) {
        if (authToken.isNotEmpty()) {
            this.authToken = authToken
        }
    }

    /**
     * The getter is synchronized on the instance monitor, the same one used by setAsTerminating.
     */
    @get:Synchronized
    val isTerminating: Boolean
        get() = stateFlags.hasFlag(512)

    internal fun updateDataProviderUrls() {
        if (locationService != null) {
            // Live sources are refreshed before the loader's URLs are rebuilt for the current
            // language.
            locationService!!.refreshLiveSources()
        }

        dataLoader.updateDataProviderUrls(getLanguage())
    }

    fun getApplicationContextReference(): WeakReference<Context>? {
        return applicationContextRef
    }

    /**
     * @param force skips the check of the current state
     */
    fun clearCachedData(force: Boolean) {
        // Unless forced, clearing is refused while initializing or synchronizing: a warning is
        // logged and a debug assertion fails. Otherwise image and provider caches are cleared and
        // the state becomes NO_DATA_SYNCHRONIZED, which through setState can start a new sync.
        // Example: from READY while offline, a sync is started.
        if (!force) {
            var event: String? = null
            when (this.state) {
                QuadaRixState.INITIALIZING,
                QuadaRixState.INITIALIZING_RESOLVING_GATEWAY,
                QuadaRixState.INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING -> event =
                    "clearCachedData: QuadaRix is still initializing"

                QuadaRixState.DATA_SYNCHRONIZING, QuadaRixState.APPUSERROLES_SYNCHRONIZING -> event =
                    "clearCachedData: QuadaRix is still synchronizing"

                QuadaRixState.NOT_INITIALIZED,
                QuadaRixState.DATA_SYNCHRONIZATION_ERROR,
                QuadaRixState.NO_DATA_SYNCHRONIZED,
                QuadaRixState.READY -> event = null
            }

            if (event != null) {
                MPDebugLog.LogW(TAG, event)
                MPDebugLog.Assert(false, event + "")
                return
            }
        }

        getImageProvider().clearCache()

        clearDataProvidersCache()

        setState(QuadaRixState.NO_DATA_SYNCHRONIZED, null)
    }

    fun clearDataProvidersCache() {
        // Both the location index caches and the loader's provider caches are cleared.
        if (this.locationService != null) {
            this.locationService!!.clearCaches()
        }

        dataLoader.clearDataProvidersCache()
    }

    /**
     * Sets the configuration object of the event logging mechanism of the QuadaRix SDK.
     *
     * @param disableLogging true to disable SDK event logging, false to enable it.
     */
    fun disableEventLogging(disableLogging: Boolean) {
        // A new config with only the enabled flag set replaces the logger's config, and the flag
        // records that the app, not the solution, chose.
        isEventLoggingSetByApp = true
        val config = EventLoggingConfig()
        config.setEventLoggingEnabled(!disableLogging)
        Logger.getInstance().setLoggingConfig(config)
    }

    fun getAPIKey(): String {
        val key = apiKey
        // Fails a debug assertion when no key is set, and then returns an empty string.
        MPDebugLog.Assert(
            key != null && key.length > 0,
            ERROR_MSG_API_KEY_NOT_SET
        )
        return if (key != null && key.length > 0) key else ""
    }

    fun resolveCurrentDataKey(): String {
        // A pending language is preferred over the current one. Example: key "abc" with pending
        // language "da" gives "abc_da". Outside developer mode no checks are made.
        var language: String = LanguageManager.getInstance().getCurrentLanguage()
        if (LanguageManager.getInstance().getPendingLanguage() != null) {
            language = LanguageManager.getInstance().getPendingLanguage()
        }

        if (MPDebugLog.isDeveloperMode()) {
            val iInvalidAPIKey = QuadaRix.getAPIKey().length == 0
            val iInvalidCurrentLanguage = language.length == 0

            if (iInvalidAPIKey && iInvalidCurrentLanguage) {
                throw IllegalStateException("iResolveCurrentDataKey(): API Key and language haven't been set yet!")
            } else if (iInvalidAPIKey) {
                throw IllegalStateException("iResolveCurrentDataKey(): The API Key hasn't been set yet!")
            } else if (iInvalidCurrentLanguage) {
                throw IllegalStateException("iResolveCurrentDataKey(): The language hasn't been set yet!")
            }
        }

        return QuadaRix.getAPIKey() + "_" + language
    }

    fun resolveCurrentDataKeyNoLang(): String {
        // The key must be set: developer mode throws a descriptive error, otherwise the non-null
        // assertion throws.
        if (apiKey.isNullOrEmpty() && MPDebugLog.isDeveloperMode()) {
            throw IllegalStateException("iResolveCurrentDataKeyNoLang(): The API Key hasn't been set yet!")
        }
        return apiKey!!
    }

    fun getApplicationContext(): Context? {
        return applicationContextRef?.get()
    }

    fun loadLocationData(resultReadyListener: OnResultReadyListener) {
        val context = getApplicationContext()
        // Returns without calling the listener when the context is gone or the SDK is terminating.
        if (context == null) {
            return
        } else if (isTerminating) {
            return
        }

        if (locationService == null) {
            locationService = LocationIndex()
        }

        // With no sources yet, the default QuadaRix source is registered by passing null, and the
        // result reaches the listener on the main thread unless termination has begun.
        if (locationService != null && !locationService!!.hasSources()) {
            registerLocationSources(null) { error ->
                ThreadManager.runOnMainThread {
                    if (!isTerminating) {
                        resultReadyListener.onResultReady(error)
                    }
                }
            }
            return
        }

        ThreadManager.runOnLocationThread {
            // When sources already exist they are reloaded with the force flag set, on the
            // location thread.
            locationService?.loadSources(true) { }
        }
    }

    private fun resolveGateway(resultReadyListener: OnResultReadyListener) {
        // The state change is notified. The gateway is fetched only when online and no data set is
        // cached for this key; otherwise the listener runs at once with null, and the same log
        // line is written in both cases.
        setState(QuadaRixState.INITIALIZING_RESOLVING_GATEWAY, null)

        if (ConnectivityChecker.isOnline() && MPDataSetCacheManager.getInstance().getDataSetByID(getAPIKey()) == null) {
            // Online and nothing cached for this API key, so the gateway is requested
            HttpClient.loadGateway(getAPIKey(), resultReadyListener)
        } else {
            MPDebugLog.LogI(TAG, "Device is offline - skipping gateway resolving")
            resultReadyListener.onResultReady(null)
        }
    }

    fun iSetVenueAndBuildingDataReadyListener(onSyncDataReadyListener: OnSyncDataReadyListener?) {
        MPDebugLog.LogI(
            TAG,
            "Setting onSyncVenueAndBuildingDataReadyListener: $onSyncDataReadyListener"
        )
        // Replaces any earlier listener; onAllDataReady fires it once.
        this.venueAndBuildingListener = onSyncDataReadyListener
    }

    fun isInitialized(): Boolean {
        // Delegates to SdkPreconditions.ensureReady, logging a warning when it fails.
        return SdkPreconditions.ensureReady { MPDebugLog.LogW(TAG, "isInitialized: QuadaRix not initialized") }
    }

    fun iIsInitialized(): Boolean {
        // Relies on enum declaration order: any QuadaRixState declared after NOT_INITIALIZED
        // counts as initialized.
        return state.compareTo(QuadaRixState.NOT_INITIALIZED) > 0
    }

    /**
     * Remove then add keeps one entry per listener; invokeOnSyncDataReadyListener clears the list
     * after each sync.
     */
    @Synchronized
    fun addOnSyncDataReadyListener(onSyncDataReadyListener: OnSyncDataReadyListener) {
        syncDataListeners.remove(onSyncDataReadyListener)
        syncDataListeners.add(onSyncDataReadyListener)
    }

    @Synchronized
    fun removeOnSyncDataReadyListener(onSyncDataReadyListener: OnSyncDataReadyListener) {
        syncDataListeners.remove(onSyncDataReadyListener)
    }

    fun setLocationSources(
        locationSources: List<MPLocationSource>,
        onResultReadyListener: OnResultReadyListener?
    ) {
        if (!SdkPreconditions.requireInitialized()) {
            // The state check comes first so the listener learns at once that nothing was applied.
            onResultReadyListener?.onResultReady(MIError(MIErrorEnum.SDK_NOT_INITIALIZED))
            return
        }

        // Replaces the whole set of sources with the given list.
        applyLocationSources(locationSources, onResultReadyListener)
    }

    fun addLocationSources(
        locationSources: List<MPLocationSource>,
        onResultReadyListener: OnResultReadyListener?
    ) {
        if (!SdkPreconditions.requireInitialized()) {
            onResultReadyListener?.onResultReady(MIError(MIErrorEnum.SDK_NOT_INITIALIZED))
            return
        }

        if (locationSources.isEmpty()) {
            onResultReadyListener?.onResultReady(
                MIError(
                    MIErrorEnum.UNKNOWN_ERROR,
                    "NO SOURCES GIVEN"
                )
            )
            return
        }

        val currentLocationSources: List<MPLocationSource>? = locationService?.getLocationSources()
        // Change is detected by size only. Example: current [A, B] plus [B, C] gives 3 entries, so
        // the sources are applied; adding [A] keeps 2 and reports "NO SOURCES CHANGED". With
        // existing sources a HashSet is used, so their order is not kept.
        val sourceSet: MutableSet<MPLocationSource> = if (currentLocationSources != null) HashSet<MPLocationSource>(
            currentLocationSources
        ) else LinkedHashSet<MPLocationSource>()
        sourceSet.addAll(locationSources)

        val ls: MutableList<MPLocationSource> = ArrayList<MPLocationSource>(sourceSet)

        if (currentLocationSources == null || ls.size != currentLocationSources.size) {
            applyLocationSources(ls, onResultReadyListener)
            return
        }

        // NO NEW SOURCES ADDED
        onResultReadyListener?.onResultReady(
            MIError(
                MIErrorEnum.UNKNOWN_ERROR,
                "NO SOURCES CHANGED"
            )
        )
    }

    fun removeLocationSources(
        locationSources: List<MPLocationSource>,
        onResultReadyListener: OnResultReadyListener?
    ) {
        if (!SdkPreconditions.requireInitialized()) {
            onResultReadyListener?.onResultReady(MIError(MIErrorEnum.SDK_NOT_INITIALIZED))
            return
        }

        if (locationSources.isEmpty()) {
            onResultReadyListener?.onResultReady(
                MIError(
                    MIErrorEnum.UNKNOWN_ERROR,
                    "NO SOURCES GIVEN"
                )
            )
            return
        }

        val currentLocationSources: List<MPLocationSource>? = locationService?.getLocationSources()

        val ls: MutableList<MPLocationSource> = if (currentLocationSources != null) ArrayList<MPLocationSource>(
            currentLocationSources
        ) else ArrayList<MPLocationSource>()
        val sourceSet: Set<MPLocationSource> = locationSources.toSet()
        // All given sources are removed by equality. Example: [A, B, C] minus [B] gives [A, C] and
        // is applied; removing an unknown source keeps the size and reports "NO SOURCES CHANGED".
        ls.removeAll(sourceSet)

        if (currentLocationSources == null || ls.size != currentLocationSources.size) {
            applyLocationSources(ls, onResultReadyListener)
            return
        }

        // NO SOURCES REMOVED
        onResultReadyListener?.onResultReady(
            MIError(
                MIErrorEnum.UNKNOWN_ERROR,
                "NO SOURCES CHANGED"
            )
        )
    }

    private fun applyLocationSources(
        locationSources: List<MPLocationSource>,
        resultReadyListener: OnResultReadyListener?
    ) {
        // The thread is captured now because the work may run later from a state listener.
        val calledFromUIThread = ThreadManager.isOnMainThread()

        // While initializing, the request waits for the next state change; the wrapper removes
        // itself on that first change and applies the sources only when the new state is
        // NO_DATA_SYNCHRONIZED or later in enum order.
        if (isStateInitializing()) {
            val wrapper: OnInternalStateChangedListener = object : OnInternalStateChangedListener {
                override fun onStateChanged(newState: QuadaRixState) {
                    if (pendingRolesListener != null) {
                        removeOnInternalStateChangedListener(pendingRolesListener!!)
                        pendingRolesListener = null

                        // Only apply location sources if the state is synchronized
                        if (newState.compareTo(QuadaRixState.NO_DATA_SYNCHRONIZED) >= 0) {
                            applyLocationSourcesNow(calledFromUIThread, locationSources, resultReadyListener)
                        }
                    }
                }
            }
            pendingRolesListener = wrapper
            addOnInternalStateChangedListener(wrapper)
            return
        }

        applyLocationSourcesNow(calledFromUIThread, locationSources, resultReadyListener)
    }

    private fun applyLocationSourcesNow(
        calledFromUIThread: Boolean,
        locationSources: List<MPLocationSource>,
        resultReadyListener: OnResultReadyListener?
    ) {
        // The result is posted to the default thread when the call came from the main thread, and
        // to the main thread otherwise.
        registerLocationSources(locationSources) { e: MIError? ->
            if (resultReadyListener != null) {
                if (calledFromUIThread) {
                    ThreadManager.runOnDefaultThread { resultReadyListener.onResultReady(e) }
                } else {
                    ThreadManager.runOnMainThread { resultReadyListener.onResultReady(e) }
                }
            }
        }
    }

    private fun registerLocationSources(
        locationSources: List<MPLocationSource>?,
        resultReadyListener: OnResultReadyListener?
    ) {
        // Creates the index when missing, so sources can be registered after
        // releaseLocationService.
        locationService = locationService ?: LocationIndex()

        // The observer is created once, so later calls keep the result listener of the first
        // registration for the status-based callback.
        if (locationsObserver == null) {
            val observer = InternalLocationsObserver(resultReadyListener)
            locationsObserver = observer
            locationService?.setLocationsObserver(observer)
        }

        locationService?.let { locationService ->
            locationsObserver?.let { locationsObserver ->
                locationService.setLocationSources(
                    locationSources, locationsObserver, syncedVenueIds
                ) { error ->
                    if (error == null) {
                        // Mask 3 clears bits 1 and 2. Bit 1 marks a QuadaRix location source
                        // and bit 2 any other source. A null list counts as the QuadaRix
                        // source.
                        stateFlags.clearFlags(3)
                        if (locationSources != null) {
                            for (source in locationSources) {
                                if (source is MPQuadaRixLocationSource) {
                                    stateFlags.addFlags(1)
                                } else {
                                    stateFlags.addFlags(2)
                                }
                            }
                        } else {
                            stateFlags.addFlags(1)
                        }

                        // The listener is called here only for an empty venue set, not a null one.
                        // Otherwise InternalLocationsObserver reports once the QuadaRix source
                        // turns AVAILABLE or UNAVAILABLE.
                        if (syncedVenueIds != null && syncedVenueIds!!.isEmpty() && resultReadyListener != null) {
                            resultReadyListener.onResultReady(null)
                        }
                    }
                }
            }
        }
    }

    /**
     * Group updates run on the location thread; a missing location service is only logged.
     */
    private fun pushVenueData(venues: List<MPVenue>, buildings: List<MPBuilding>, categories: List<MPCategory>) {
        ThreadManager.runOnLocationThread {
            if (locationService != null) {
                locationService!!.updateGroups(venues, buildings, categories)
            } else {
                MPDebugLog.LogW("MAPS:", "locationService is null")
            }
        }
    }

    /**
     * The invoke methods are synchronized on the instance monitor and call listeners on the
     * caller's thread; the observer posts status changes to the main thread first.
     */
    @Synchronized
    fun invokeLocationsRemoved(locations: List<MPLocation>, sourceId: Int) {
        for (listener in locationsUpdatedListeners) {
            listener.onLocationsRemoved(locations, sourceId)
        }
    }

    @Synchronized
    fun invokeLocationsUpdated(locations: List<MPLocation>, sourceId: Int) {
        for (listener in locationsUpdatedListeners) {
            listener.onLocationsUpdated(locations, sourceId)
        }
    }

    @Synchronized
    fun invokeLocationsStatusChanged(status: MPLocationSourceStatus, sourceId: Int) {
        for (listener in locationsUpdatedListeners) {
            listener.onStatusChanged(status, sourceId)
        }

        // MPQuadaRixLocationSourceListener
        for (listener in locationSourceStatusListeners) {
            listener.onStatusChanged(status, sourceId)
        }
    }

    fun getSyncedVenues(): List<String> {
        // Returns a copy, so callers cannot change the synced set.
        return syncedVenueIds?.toList() ?: listOf()
    }

    internal fun isSpecificVenueLoaded(): Boolean {
        return specificVenueLoaded
    }

    @Synchronized
    fun invokeOnSyncDataReadyListener(error: MIError?) {
        // These listeners are one-shot: those registered when the sync ends run on the main thread and are cleared;
        // one registered later waits for the sync it started.
        val listeners = ArrayList(syncDataListeners)
        syncDataListeners.clear()
        // The error is delivered on the main thread after the list has been cleared.
        ThreadManager.runOnMainThread {
            for (listener in listeners) {
                listener.onSyncReady(error)
            }
        }
    }

    @Synchronized
    fun setAsTerminating() {
        // Flag 512 is what isTerminating reads.
        stateFlags.addFlags(512)
    }

    private fun positionNotify(doPositioning: Boolean) {
        // Nothing is done without a provider; setPositionProvider calls this before replacing the
        // field, so the old provider is still present to detach from.
        if (positionProvider == null) {
            return
        }

        val listenerIterator: Iterator<OnPositionUpdateListener> = positionUpdateListeners.iterator()

        while (listenerIterator.hasNext()) {
            val listener = listenerIterator.next()

            // Ensure the same instance of the listener is not added twice to the positionProvider
            positionProvider?.removeOnPositionUpdateListener(listener)

            if (doPositioning) {
                positionProvider?.addOnPositionUpdateListener(listener)

                // The provider field is read again because another thread may replace it; the
                // latest position is replayed to each listener as it is attached.
                if (positionProvider?.latestPosition != null) {
                    val provider = positionProvider ?: return
                    val mPosition = provider.latestPosition ?: return
                    listener.onPositionUpdate(mPosition)
                }
            }
        }
    }

    fun hasSynchronizeContentBeenCalled(): Boolean {
        if (!SdkPreconditions.ensureReady { MPDebugLog.LogW(TAG, "hasSynchronizeContentBeenCalled: QuadaRix not initialized") }) {
            return false
        }
        // NO_DATA_SYNCHRONIZED counts as not yet synced, while the roles-sync state counts as
        // synced because it is reachable only from READY.
        return when (this.state) {
            QuadaRixState.NOT_INITIALIZED,
            QuadaRixState.INITIALIZING,
            QuadaRixState.INITIALIZING_RESOLVING_GATEWAY,
            QuadaRixState.INITIALIZING_RESOLVING_GATEWAY_SYNCHRONIZING,
            QuadaRixState.DATA_SYNCHRONIZATION_ERROR,
            QuadaRixState.NO_DATA_SYNCHRONIZED -> false

            QuadaRixState.DATA_SYNCHRONIZING,
            QuadaRixState.APPUSERROLES_SYNCHRONIZING,
            QuadaRixState.READY -> true
        }
    }

    /**
     * Also drops internalStateListener, so later gateway-time synchronizeContent calls do not
     * re-register it.
     */
    @Synchronized
    fun clearOnInternalStateChangedListener() {
        stateChangedListeners.clear()
        internalStateListener = null
    }

    private fun clearSyncDataListeners() {
        syncDataListeners.clear()
    }

    private fun clearPositionListeners() {
        positionUpdateListeners.clear()
    }

    private fun clearLocationsUpdatedListeners() {
        locationsUpdatedListeners.clear()
    }

    /**
     * Removes all listeners
     */
    private fun clearAllListeners() {
        clearSyncDataListeners()
        clearLocationsUpdatedListeners()
        clearPositionListeners()
    }

    fun getAppliedUserRoles(): List<MPUserRole> {
        // Unchecked cast of the cache's list of applied roles.
        return UserRoleCache2.getInstance().getAppliedUserRoles() as List<MPUserRole>
    }

    fun getCurrentDataSetCache(): MPDataSetCache? {
        return currentDataSetCache
    }

    inner class InternalLanguageWillChangeListener : LanguageChangeListener {
        override fun onLanguageWillChange(currentLanguage: String?, newLanguage: String) {
            // From now on external synchronizeContent calls are deferred until the did-change
            // listener clears this.
            languageChanging = true
        }
    }

    inner class InternalLanguageDidChangeListener : LanguageDidChangeListener {
        override fun onLanguageDidChange(newLanguage: String, previousLanguage: String?) {
            // An event is logged only for a real change from a known language; map controls are
            // told in every case.
            var didChange = false
            if (previousLanguage != null && previousLanguage != newLanguage) {
                didChange = true
            }

            if (didChange) {
                val event = LogEvent.create(EventCategory.Configuration, EventAction.LanguageChanged)
                    .putParameter("language", newLanguage)
                Logger.getInstance().addEntry(event)
            }

            for (mc in mapControls) {
                mc.onLanguageChanged(newLanguage, previousLanguage)
            }

            // With a previous language, the URLs and caches are refreshed before the new data is
            // requested. The flag is cleared before the sync so that it is not deferred itself.
            // Its completion replays any parked external call, for example synchronizeContent(l)
            // made during the change runs as synchronizeContent(false, l).
            if (previousLanguage != null) {
                updateDataProviderUrls()

                clearDataProvidersCache()

                locationService?.updateLanguage()

                languageChanging = false
                synchronizeContent(OnSyncDataReadyListener {
                    pendingSyncCallback?.onResultReady(it)
                })
            }
        }
    }

    inner class InternalStateChangedListener : OnInternalStateChangedListener {
        override fun onStateChanged(newState: QuadaRixState) {
            // Starts the parked sync with pendingSyncListener each time the state reaches
            // NO_DATA_SYNCHRONIZED, and the field is not cleared afterwards.
            if (newState == QuadaRixState.NO_DATA_SYNCHRONIZED) {
                continueSynchronizeContent(QuadaRixState.NO_DATA_SYNCHRONIZED, pendingSyncListener)
            }
        }
    }

    inner class InternalLocationsObserver(private val resultListener: OnResultReadyListener?) : MPLocationsObserver {
        override fun onLocationsDeleted(
            locations: List<MPLocation>?,
            source: MPLocationSource
        ) {
            // Display rules of deleted locations are removed before listeners hear of the
            // deletion.
            if (locations != null) {
                if (displayRuleManager != null) {
                    displayRuleManager!!.removeLocationRules(locations)
                }
                invokeLocationsRemoved(locations, source.getSourceId())
            }
        }

        override fun onLocationsUpdated(
            locations: List<MPLocation>?,
            source: MPLocationSource
        ) {
            if (locations != null) {
                invokeLocationsUpdated(locations, source.getSourceId())
            }
        }

        override fun onStatusChanged(
            status: MPLocationSourceStatus,
            source: MPLocationSource
        ) {
            // All status handling runs on the main thread. Only a QuadaRix source completes the
            // result listener: AVAILABLE passes null, UNAVAILABLE passes a network error, and
            // other statuses pass nothing.
            ThreadManager.runOnMainThread {
                invokeLocationsStatusChanged(status, source.getSourceId())

                if (source is MPQuadaRixLocationSource) {
                    val readyListener = resultListener
                    if (status == MPLocationSourceStatus.AVAILABLE && readyListener != null) {
                        readyListener.onResultReady(null)

                        // Both steps sit under the same condition, so location rules are added
                        // here only when the observer was created with a result listener.
                        if (displayRuleManager != null) {
                            displayRuleManager!!.addLocationRules(source.locations)
                        }
                    } else if (status == MPLocationSourceStatus.UNAVAILABLE) {
                        resultListener?.onResultReady(
                            MIError(
                                MIErrorEnum.DATALOADER_LOCATIONS_NETWORK_ERROR
                            )
                        )
                    }

                    // Update all listeners about venue status
                    if (!venueStatusListeners.isEmpty()) {
                        // AVAILABLE maps to LOADED and UNAVAILABLE to UNAVAILABLE for the source's
                        // venue; other statuses send nothing.
                        synchronized(venueStatusLock) {
                            for (listener in venueStatusListeners) {
                                if (status == MPLocationSourceStatus.AVAILABLE) {
                                    listener.OnVenueStatusChanged(
                                        source.getVenue(),
                                        MPVenueStatus.LOADED
                                    )
                                } else if (status == MPLocationSourceStatus.UNAVAILABLE) {
                                    listener.OnVenueStatusChanged(
                                        source.getVenue(),
                                        MPVenueStatus.UNAVAILABLE
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // -- GeoCode --
    fun reverseGeoCode(
        point: MPPoint,
        onGeoCodeResultReadyListener: OnGeoCodeResultReadyListener
    ) {
        // Runs on the location thread and calls the listener there. The point becomes a zero-size
        // box, and floor index Int.MAX_VALUE is passed to the filter. A location counts only if
        // its geometry contains the point. Areas, rooms and floors must also match the point's
        // floor unless that floor is Int.MAX_VALUE, while buildings and venues match on any floor.
        // getLocationsOverlappingRect also overwrites defaultFilter as a side effect.
        ThreadManager.runOnLocationThread {
            val bBox = MPMapExtend(point.getLatLng(), point.getLatLng())
            val locations = getLocationsOverlappingRect(bBox, Int.MAX_VALUE)

            val result = MPGeoCodeResult()

            for (location in locations) {
                if (location.getGeometry() != null) {
                    val geometry = location.getGeometry()
                    if (geometry != null && geometry.isInside(point.getLatLng())) {
                        when (location.getBaseType()) {
                            MPLocationBaseType.AREA -> {
                                if (point.getFloorIndex() == Int.MAX_VALUE || point.getFloorIndex() == location.getFloorIndex()) {
                                    result.getAreas().add(location)
                                }
                            }

                            MPLocationBaseType.ROOM -> {
                                if (point.getFloorIndex() == Int.MAX_VALUE || point.getFloorIndex() == location.getFloorIndex()) {
                                    result.getRooms().add(location)
                                }
                            }

                            MPLocationBaseType.FLOOR -> {
                                if (point.getFloorIndex() == Int.MAX_VALUE || point.getFloorIndex() == location.getFloorIndex()) {
                                    result.getFloors().add(location)
                                }
                            }

                            MPLocationBaseType.BUILDING -> {
                                result.getBuildings().add(location)
                            }

                            MPLocationBaseType.VENUE -> {
                                result.getVenues().add(location)
                            }

                            else -> {}
                        }
                    }
                }
            }
            onGeoCodeResultReadyListener.onGeoCodeResultReady(result)
        }
    }

    // -- NETWORK OPTIONS --
    fun setNetworkOptions(mpNetworkOptions: MPNetworkOptions) {
        // Network options go straight to HttpClient and do not require initialization.
        HttpClient.setNetworkOptions(mpNetworkOptions)
    }

    fun getNetworkOptions(): MPNetworkOptions? {
        return HttpClient.getNetworkOptions()
    }

    fun addOnVenueStatusChangedListener(venueStatusListener: MPVenueStatusListener) {
        synchronized(venueStatusLock) {
            // No duplicate check: a listener added twice receives each venue status twice.
            venueStatusListeners.add(venueStatusListener)
        }
    }

    fun removeOnVenueStatusChangedListener(venueStatusListener: MPVenueStatusListener) {
        synchronized(venueStatusLock) {
            venueStatusListeners.remove(venueStatusListener)
        }
    }

    fun removeVenuesFromSync(venueIds: List<String>) {
        // The removal is logged even when no venues are synced, in which case nothing else
        // happens.
        val event = LogEvent.create(EventCategory.VenueSync, EventAction.VenuesRemoved)
            .putParameter("venue_count", venueIds.size.toString())
        Logger.getInstance().addEntry(event)
        if (syncedVenueIds != null) {
            syncedVenueIds!!.removeAll(venueIds.toSet())

            // An emptied set becomes null, which later code treats as no venue list. Example: {a,
            // b} minus [a, b] gives null.
            if (syncedVenueIds!!.isEmpty()) {
                syncedVenueIds = null
            }

            for (id in venueIds) {
                val handler = dataLoader.getVenueHandler(id)
                // Each handler is cancelled before it is removed, and ids without a handler are
                // skipped.
                handler?.cancel()
                handler?.let { dataLoader.removeVenueHandler(id) }
            }
            locationService?.removeSources(venueIds)

            // Directions data is rebuilt from the remaining handlers, because setGraphSet and
            // setTransitData replace the whole set.
            val solutionGraphs = ArrayList<GraphSet?>()
            dataLoader.getVenueHandlers().forEach { handler -> solutionGraphs.add(handler.getVenues()) }
            val solutionRouteLists = ArrayList<RouteList?>()
            dataLoader.getVenueHandlers().forEach { handler -> solutionRouteLists.add(handler.getSpaces()) }

            MPDirectionsService.setGraphSet(GraphSet.merge(solutionGraphs))
            MPDirectionsService.setTransitData(RouteList.merge(solutionRouteLists))

            refreshLocationsFromCollections()

            // NO_VENUE is reported for every id passed in, including ids that were not synced.
            for (venue in venueIds) {
                synchronized(venueStatusLock) {
                    for (listener in venueStatusListeners) {
                        listener.OnVenueStatusChanged(venue, MPVenueStatus.NO_VENUE)
                    }
                }
            }
        }
    }

}
