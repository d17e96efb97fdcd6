package com.quadarix.core;

import android.content.Context;

import com.quadarix.core.models.MPMapStyle;

import java.util.List;

/**
 * <p>The QuadaRix class is the main entry point to the QuadaRix API.</p>
 * <br>
 * <p><b>Initialization</b></p>
 * <p>The QuadaRix SDK is initialized asynchronously by calling the {@link QuadaRix#load(android.content.Context, String, OnQuadaRixReadyListener)} method. When the init process is complete, i.e. the SDK is ready to be used, the initialization will notify the registered {@link OnQuadaRixReadyListener} callback.</p>
 * <p>Example:
 * <pre>
 * QuadaRix.load(this, "myQuadaRixAPIKey", new OnQuadaRixReadyListener() {
 *     public void onQuadaRixReady() {
 * 	       // The init process is complete	...
 *     }
 *
 *  	public void onQuadaRixError(String error) {
 *  		// ... and now, finally let's handle the error occured during initializing the SDK
 *  	}
 * });
 * </pre>
 * Once the SDK has been initialized the configuration in use can be retrieved from the accompanying {@link #getAppConfig()} method.</p>
 * <br>
 * <p><b>Offline mode</b></p>
 * <p>QuadaRix provides built-in support for downloading the necessary data for offline use and navigation. To download data to the device use {@link #synchronizeContent(OnSyncDataReadyListener)}.</p>
 * <p>The synchronizeContent method downloads the data asynchronously and notify the caller through an {@link OnSyncDataReadyListener} object. It is possible to sync only selected venues, by using {@link #addVenuesToSync(List)} with a list of venue Ids to download data for.</p>
 * <p>In order to use QuadaRix without network access, two conditions must be true:</p><br>
 * <ol type="1"><li>The data has been downloaded into the device (see the synchronizeContent method above)</li>
 * <li>The SDK runs in offline mode (call {@link #setOfflineMode(boolean)} with the value of <b>true</b>.</li></ol>
 * <p>Example:
 * <pre>
 * QuadaRix.addVenuesToSync(Arrays.asList("0001", "0002", "0004"));
 *
 * QuadaRix.synchronizeContent(new OnSyncDataReadyListener() {
 *     public void onSyncDataReady(MPConnectionResult result) {
 *         if (result.isSuccess()) {
 *              // Get Buildings for which data has been downloaded into the device
 *              MPBuildingCollection buildings = QuadaRix.getBuildings();
 * 	       }
 *     }
 * });
 *
 * // Later on, enable the offline mode.
 * QuadaRix.setOfflineMode(true);
 * </pre>
 */
@SuppressWarnings("unused")
public final class QuadaRix
{

    static final String TAG = QuadaRix.class.getSimpleName();

    /**
     * Current SDK instance; null before first use and after destroy. Volatile so that
     * getInternal's double-checked locking never gives another thread a reference to a partly
     * built object.
     */
    static volatile QuadaRixInternal internal;


    /**
     * Package-private. Like every accessor here, this goes through getInternal. Called after
     * destroy, it returns the context of a newly created instance that has not been loaded.
     */
    static Context getAppContext()
    {
        return QuadaRix.getInternal().getApplicationContext();
    }


    /**
     * Resolve the display rule for the specified location.
     *
     * @param location The location to query.
     * @return the first display rule that applies to the given location,
     * or the default display rule, if no other rules apply.
     */
    public static MPDisplayRule getDisplayRule(final MPLocation location)
    {
        return QuadaRix.getInternal().getDisplayRule(location);
    }


    /**
     * Get the first (main) QuadaRix view display rule having the specified name;
     *
     * @param name The name of the display rule to return.
     * @return The first display rule having the name provided as argument or null if no rule is found.
     */
    public static MPDisplayRule getDisplayRule(final String name)
    {
        return QuadaRix.getInternal().getDisplayRule(name);
    }


    /**
     * Resolve the first (main) QuadaRix view display rule matching the
     * specified solution display rule object.
     *
     * @param solutionDisplayRule The solution display rule to query by.
     * @return The first display that applies to the given solution display rule or null
     * if no such display rules are found.
     */
    public static MPDisplayRule getDisplayRule(final MPSolutionDisplayRule solutionDisplayRule)
    {
        return QuadaRix.getInternal().getDisplayRule(solutionDisplayRule);
    }


    /**
     * Load the QuadaRix SDK by providing the specified API-key.
     * Any previously loaded QuadaRix instance is destroyed first.
     *
     * @param context Application's context
     * @param apiKey  The QuadaRix API-key.
     * @param cb      The listener callback to notify when loading has finished
     */
    public static void load(Context context, String apiKey, OnQuadaRixReadyListener cb)
    {
        // Remove the previous QuadaRix instance, if any.
        QuadaRix.destroy();
        // destroy has already cleared the reference, so getInternal creates a new
        // QuadaRixInternal and loading always starts on it. Anything added before this call
        // went to the released instance. Register listeners, venues to sync and other settings
        // after load.
        QuadaRix.getInternal().load(context, apiKey, cb);
    }


    /**
     * Load the QuadaRix SDK by providing the specified API-key and user roles.
     * Any previously loaded QuadaRix instance is destroyed first.
     *
     * @param context Application's context
     * @param apiKey  The QuadaRix API-key.
     * @param roles   The initial list of user roles to apply when initialization completes.
     * @param cb      The listener callback to notify when loading has finished
     */
    public static void load(final Context context, final String apiKey, final List<String> roles, final OnQuadaRixReadyListener cb)
    {
        // Remove the previous QuadaRix instance, if any.
        QuadaRix.destroy();
        // Same order as the three-argument load: release the old instance first, then hand the
        // roles and callback to the new one.
        QuadaRix.getInternal().load(context, apiKey, roles, cb);
    }


    /**
     * Internal API.
     */
    static void setInternalReadyListener(final OnQuadaRixReadyListener onQuadaRixReadyListener)
    {
        // Package-private. It sets the listener on the current instance only. load replaces that
        // instance, so this must run after load for the listener to be seen.
        QuadaRix.getInternal().setInternalOnQuadaRixReadyListener(onQuadaRixReadyListener);
    }


    public static void logInfo()
    {
        // This only suspends the shared Logger. It logs nothing and never touches the SDK
        // instance, so it does not create one either.
        Logger.getInstance().suspend();
    }


    /**
     * Add or override the specified display rule as the best matching rule for the provided location.
     * @param location The subject location object to check against the display rule conditions.
     * @param displayRule The {@link MPDisplayRule} object to add.
     * @return true if successful, false otherwise.
     */
    public static boolean addDisplayRuleForLocation(MPLocation location, MPDisplayRule displayRule)
    {
        return QuadaRix.getInternal().addDisplayRuleForLocation(location, displayRule);
    }


    /**
     * Add a location source status changed listener to the Locations SDK.
     * @param listener the status listener to add.
     */
    public static void addLocationSourceOnStatusChangedListener(MPLocationSourceOnStatusChangedListener listener)
    {
        QuadaRix.getInternal().addLocationSourceOnStatusChangedListener(listener);
    }


    /**
     * Add the list of {@link MPLocationSource} objects to the Locations SDK.
     * @param locationSources The MPLocationSource objects to add to the current collection.
     * @param loadLocationsListener the listener callback notify when the operation completes.
     */
    public static void addLocationSources(List<MPLocationSource> locationSources,
            OnResultReadyListener loadLocationsListener)
    {
        QuadaRix.getInternal().addLocationSources(locationSources, loadLocationsListener);
    }


    /**
     * Add the {@link OnQuadaRixReadyListener} to the list of QuadaRix event subscription contract listeners.
     * @param onQuadaRixReadyListener The event listener to add to the current collection of event listeners.
     */
    public static void addOnQuadaRixReadyListener(OnQuadaRixReadyListener onQuadaRixReadyListener)
    {
        QuadaRix.getInternal().addOnQuadaRixReadyListener(onQuadaRixReadyListener);
    }


    /**
     * Add the {@link MPVenueStatusListener} to the list of venue status event subscription contract listeners.
     * @param mpVenueStatusListener The venue status event listener to add to the current collection of event listeners.
     */
    public static void addOnVenueStatusChangedListener(MPVenueStatusListener mpVenueStatusListener)
    {
        QuadaRix.getInternal().addOnVenueStatusChangedListener(mpVenueStatusListener);
    }


    /**
     * Use this method to add one or more venues to the list of venues that will be included in a subsequent {@link #synchronizeContent(OnSyncDataReadyListener)} operation.
     * To stop content from being synchronized use {@link #removeVenuesToSync(List)}.
     * @param venueIds A collection object containing venue ID's (Strings) to use when synchronizing data.
     */
    public static void addVenuesToSync(List<String> venueIds)
    {
        // Only queues IDs on the current instance. Nothing is downloaded until synchronizeContent
        // runs, and a later load starts a new instance without this queue being passed on here.
        QuadaRix.getInternal().addVenuesToSync(venueIds);
    }


    /**
     * Apply the roles contained in the provided collection to QuadaRix SDK.
     * @param roles a role collection to apply.
     */
    public static void applyUserRoles(List<MPUserRole> roles)
    {
        QuadaRix.getInternal().applyUserRoles(roles);
    }


    /**
     * Internal API.
     * Whether the initialization has failed.
     */
    static boolean isInitializationFailed()
    {
        return QuadaRix.getInternal().hasInitializationFailed();
    }


    static boolean isSynchronizeContentCalled()
    {
        return QuadaRix.getInternal().hasSynchronizeContentBeenCalled();
    }


    /**
     * Verifies whether the device has data locally saved to use for offline mode.
     * @return true if offline data is available in the device.
     */
    public static boolean checkOfflineDataAvailability()
    {
        return QuadaRix.getInternal().checkOfflineDataAvailability();
    }


    /**
     * INTERNAL API.
     * Get the QuadaRixInternal instance, creating it if needed.
     *
     * @return the {@link QuadaRixInternal} instance
     */
    static QuadaRixInternal getInternal()
    {
        // Double-checked locking. The volatile field is read once into a local, so the common path
        // takes no lock and returns exactly the reference it tested.
        QuadaRixInternal localInstance = internal;
        if (localInstance == null)
        {
            // Re-read under the class lock so that two threads which both saw null create only one
            // instance.
            synchronized (QuadaRix.class)
            {
                localInstance = internal;
                if (localInstance == null)
                {
                    // The field is written only after construction finishes. Because the write is
                    // volatile, readers see either null or a complete instance.
                    internal = localInstance = new QuadaRixInternal();
                }
            }
        }

        return localInstance;
    }


    /**
     * Release all resources obtained by the QuadaRix SDK and reset the singleton object.
     */
    public static void destroy()
    {
        // If no instance existed, getInternal creates one just so it can be destroyed. The
        // instance is released before the field is cleared.
        QuadaRix.getInternal().destroy();
        // From here on, any call in this class, getters included, lazily builds a fresh, unloaded
        // instance rather than reusing the released one.
        internal = null;
    }

    /**
     * Disable logging of internal events of the SDK.
     * @param disable true to disable, false to enable
     */
    public static void disableEventLogging( boolean disable )
    {
        QuadaRix.getInternal().disableEventLogging(disable);
    }


    static boolean isInternalInitialized()
    {
        return QuadaRix.getInternal().iIsInitialized();
    }


    static boolean isConnected()
    {
        return QuadaRix.getInternal().isOnline();
    }


    /**
     * Internal API.
     * Flag to check if app is resolving gateways in sync
     */
    static boolean isResolvingGateway()
    {
        return QuadaRix.getInternal().isResolvingGatewayFromSync();
    }


    /**
     * Get the current API-key of the QuadaRix SDK.
     * @return The API-key of this QuadaRix instance.
     */
    public static String getAPIKey()
    {
        return QuadaRix.getInternal().getAPIKey();
    }


    /**
     * Get the {@link MPAppConfig} object in use.
     * @return The {@link MPAppConfig} object.
     */
    public static MPAppConfig getAppConfig()
    {
        return QuadaRix.getInternal().getAppConfig();
    }


    /**
     * Get a list of the currently applied {@link MPUserRole} objects.
     * @return The list of applied user roles in QuadaRix SDK.
     */
    public static List<MPUserRole> getAppliedUserRoles()
    {
        return QuadaRix.getInternal().getAppliedUserRoles();
    }


    /**
     * Get the current authentication token (JWT) used by QuadaRix SDK.
     * The authentication token is used to get 'non-public' data from the QuadaRix API.
     * @return the authentication token (JWT) used with QuadaRix SDK.
     */
    public static String getAuthToken()
    {
        return QuadaRix.getInternal().getAuthToken();
    }


    /**
     * Use this method to retrieve various details regarding the authentication of the currently connected user.
     * @param path Optional path parameter.
     * @param authDetailsListener Listener to invoke on authentication request response.
     */
    public static void getAuthenticationDetails(String path, final OnAuthDetailsReadyListener authDetailsListener)
    {
        QuadaRix.getInternal().getAuthenticationDetails(path,authDetailsListener);
    }


    /**
     * The list of available languages (language codes, as defined by ISO 639-1).
     * @return The list of language code Strings as defined by ISO 639-1.
     */
    public static List<String> getAvailableLanguages()
    {
        return QuadaRix.getInternal().getAvailableLanguages();
    }


    /**
     * Get a collection object with the {@link MPBuilding} objects available to QuadaRix .
     * @return The MpBuildingCollection object.
     */
    public static MPBuildingCollection getBuildings()
    {
        return QuadaRix.getInternal().getBuildings();
    }


    /**
     * Get a list of all categories defined for this QuadaRix instance.
     *
     * @return list of all categories
     */
    public static MPCategoryCollection getCategories()
    {
        return QuadaRix.getInternal().getCategories();
    }


    /**
     * Get the QuadaRix SDK dataset collection instance.
     *
     * @return A data set object specific to the application associated with the active QuadaRix
     * instance
     */
    public static MPDataSet getDataSet()
    {
        return QuadaRix.getInternal().getDataSet();
    }


    /**
     * Get the default display rule.
     *
     * @return the display rule
     */
    public static MPDisplayRule getDefaultDisplayRule()
    {
        return QuadaRix.getInternal().getDefaultDisplayRule();
    }


    /**
     * Get the default language code as defined by ISO 639-1.
     * @return The default language code used in QuadaRix SDK.
     */
    public static String getDefaultLanguage()
    {
        return QuadaRix.getInternal().getDefaultLanguage();
    }


    /**
     * Get the repository object responsible for rendering images from URL's and Id's.
     * @return The repository object responsible for image handling.
     */
    public static MPImageProviderInterface getImageProvider()
    {
        return QuadaRix.getInternal().getImageProvider();
    }

    /**
     * Get the current language (code) applied to QuadaRix SDK.
     */
    public static String getLanguage()
    {
        return QuadaRix.getInternal().getLanguage();
    }


    /**
     * Get the MpLocation by providing the corresponding location ID.
     * @param locationId The location ID associated with the MpLocation.
     * @return The MPLocation object if available, otherwise null.
     */
    public static MPLocation getLocationById(String locationId)
    {
        return QuadaRix.getInternal().getLocationById(locationId);
    }


    /**
     * Get a list containing all of the MpLocation in the current QuadaRix SDK dataset context.
     * @return A collection containing all the {@link MPLocation} available in the current instance of QuadaRix.
     */
    public static List<MPLocation> getLocations()
    {
        return QuadaRix.getInternal().getLocations();
    }

    /**
     * Fetch locations asynchronously using the optional {@link MPQuery} and {@link MPFilter}.
     * @param queries The query to use when loading the locations.
     * @param filter Optional value. The filtering options to use when loading the locations.
     * @param onLocationsReadyListener The listener to call when the asynchronous locations loading process is completed.
     */
    public static void getLocationsAsync(final MPQuery queries, final MPFilter filter, final OnLocationsReadyListener onLocationsReadyListener)
    {
        QuadaRix.getInternal().getLocationsAsync(queries, filter, onLocationsReadyListener);
    }


    /**
     * Get the list of MPLocations by providing the respective IDs
     *
     * @param locationIds The locations' ids
     * @return the corresponding locations, not necessarily in the order their respective ids were requested
     */
    public static List<MPLocation> getLocationsByExternalIds(List<String> locationIds)
    {
        return QuadaRix.getInternal().getLocationsByExternalIds(locationIds);
    }


    /**
     * Get the the current main view display rule.
     * @return the current main display rule.
     */
    public static MPDisplayRule getMainDisplayRule()
    {
        return QuadaRix.getInternal().getMainDisplayRule();
    }


    /**
     * Get the map styles based on the synchronized data.
     * @return A list of MPMapStyle objects.
     */
    public static List<MPMapStyle> getMapStyles()
    {
        return QuadaRix.getInternal().getMapStyles();
    }


    /**
     * Get a reference to the QuadaRix SDK implementation of the MPLocationSource interface object.
     * @return The QuadaRix SDK {@link MPLocationSource} implementation object.
     */
    public static MPLocationSource getQuadaRixLocationSource()
    {
        return QuadaRix.getInternal().getQuadaRixLocationSource();
    }


    /**
     * Get all QuadaRix venue location sources that are installed.
     * @return The collection of QuadaRix venue location sources
     */
    public static List<MPLocationSource> getQuadaRixVenueLocationSources()
    {
        return QuadaRix.getInternal().getQuadaRixVenueLocationSources();
    }


    /**
     * Get the current network options instance, {@link MPNetworkOptions}.
     * @see #setNetworkOptions(MPNetworkOptions)
     * @return The current network option instance.
     */
    public static MPNetworkOptions getNetworkOptions()
    {
        return QuadaRix.getInternal().getNetworkOptions();
    }


    /**
     * Get the current position provider being used.
     * @return The position provider, see {@link MPPositionProvider}.
     */
    public static MPPositionProvider getPositionProvider()
    {
        return QuadaRix.getInternal().getPositionProvider();
    }


    /**
     * Get a representation of the QuadaRix solution associated with the provided API-key.
     * @return The solution object.
     */
    public static MPSolution getSolution()
    {
        return QuadaRix.getInternal().getSolution();
    }


    /**
     * Get the general information related to the Solution responsible for the current QuadaRix instance.
     * @return The solution info object. null if SDK not initialized or no solution is available.
     * @deprecated Call <code>QuadaRix.getSolution().getSolutionInfo()</code> method instead if needed.
     */
    @Deprecated( since = "4.1.0")
    public static MPSolutionInfo getSolutionInfo()
    {
        // This getter, unlike the others, returns null when SdkPreconditions.requireInitialized reports
        // false, before getInternal is called here.
        if( !SdkPreconditions.requireInitialized() )
        {
            return null;
        }
        MPSolution mpSolution = QuadaRix.getInternal().getSolution();
        // getSolution may itself return null; that case also yields null rather than throwing.
        return mpSolution != null ? mpSolution.getSolutionInfo() : null;
    }


    /**
     * Returns the list of venue ID's to be included in the next {@link #synchronizeContent(OnSyncDataReadyListener)} operation.<br><br>
     * The list of venue ID can be modified by using the {@link #addVenuesToSync(List)} or {@link #removeVenuesToSync(List)} method.
     * @return Collection with the venue ID's that will be included in next {@link #synchronizeContent(OnSyncDataReadyListener)} operation.
     */
    public static List<String> getSyncedVenues()
    {
        return QuadaRix.getInternal().getSyncedVenues();
    }


    /**
     * Get the available user roles.
     * @return The Collection object which contains the available {@link MPUserRole}.
     */
    public static MPUserRoleCollection getUserRoles()
    {
        return QuadaRix.getInternal().getUserRoles();
    }


    /**
     * Get the collection holding all venues.
     * @return The {@link MPVenueCollection}.
     */
    public static MPVenueCollection getVenues()
    {
        return QuadaRix.getInternal().getVenues();
    }


    /**
     * INTERNAL API.
     * Flag to check if the app is in the course of resolving synchronized content
     */
    static boolean isSyncInProgress()
    {
        return QuadaRix.getInternal().isSynchronizingContent();
    }


    /**
     * Get the data key currently used by the SDK.
     * @return the current data key
     */
    static String getCurrentDataKey()
    {
        return QuadaRix.getInternal().resolveCurrentDataKey();
    }


    /**
     * Check if the API-key is valid.
     * @return true if the API-key is valid, otherwise false.
     */
    public static boolean isAPIKeyValid()
    {
        return QuadaRix.getInternal().isAPIKeyValid();
    }



    /**
     * Check if the instance is initialized.
     * @return true if QuadaRix SDK has been initialized, otherwise false.
     */
    public static boolean isInitialized()
    {
        // After destroy this asks a newly created instance, not a missing one, because getInternal
        // always creates one when the field is null.
        return QuadaRix.getInternal().isInitialized();
    }


    /**
     * Is offline mode enabled?
     * @return true if offline mode is enabled, otherwise false.
     */
    public static boolean isOfflineMode()
    {
        return QuadaRix.getInternal().isOfflineMode();
    }


    /**
     * Check if the instance is ready.
     * @return true if the QuadaRix SDK is ready, otherwise false.
     */
    public static boolean isReady()
    {
        return QuadaRix.getInternal().isReady();
    }


    /**
     * Remove the display rule set for the provided location.
     * @param location The subject location object.
     * @return true if successful, false otherwise.
     */
    public static boolean removeDisplayRuleForLocation(final MPLocation location)
    {
        return QuadaRix.getInternal().removeDisplayRuleForLocation(location);
    }


    /**
     * Remove a location source status changed listener from the Locations SDK.
     * @param listener the status listener to remove.
     */
    public static void removeLocationSourceOnStatusChangedListener(MPLocationSourceOnStatusChangedListener listener)
    {
        QuadaRix.getInternal().removeLocationSourceOnStatusChangedListener(listener);
    }


    /**
     * Remove the list of {@link MPLocationSource} objects from the Locations SDK.
     * @param locationSources The MPLocationSource objects to remove from the current collection.
     * @param loadLocationsListener the listener callback notify when the operation completes.
     */
    public static void removeLocationSources(List<MPLocationSource> locationSources,
            OnResultReadyListener loadLocationsListener)
    {
        QuadaRix.getInternal().removeLocationSources(locationSources, loadLocationsListener);
    }


    /**
     * Remove the {@link OnQuadaRixReadyListener} from the list of QuadaRix event subscription contract listeners.
     * @param listener The event listener to remove from the current collection of event listeners.
     */
    public static void removeOnQuadaRixReadyListener(OnQuadaRixReadyListener listener)
    {
        QuadaRix.getInternal().removeOnQuadaRixReadyListener(listener);
    }


    /**
     * Remove the {@link MPVenueStatusListener} from the list of venue status event subscription contract listeners.
     * @param mpVenueStatusListener The venue status event listener to remove from the current collection of event listeners.
     */
    public static void removeOnVenueStatusChangedListener(MPVenueStatusListener mpVenueStatusListener)
    {
        QuadaRix.getInternal().removeOnVenueStatusChangedListener(mpVenueStatusListener);
    }


    /**
     * Use this method to remove one or more venues from the list of venues that will be included in a subsequent {@link #synchronizeContent(OnSyncDataReadyListener)} operation.
     * To start content from being synchronized use {@link #addVenuesToSync(List)}.
     * @param venueIds A list object containing venue ID's (Strings) to remove.
     */
    public static void removeVenuesToSync(List<String> venueIds)
    {
        // The public name says "ToSync" while the instance method says "FromSync"; both refer to
        // the same queue used by synchronizeContent.
        QuadaRix.getInternal().removeVenuesFromSync(venueIds);
    }


    /**
     * Perform a reverse geocode query based on the provided {@link MPPoint}.
     * @param point A {@link MPPoint} containing the coordinates to use for the query.
     * @param callback The listener to notify with the result.
     */
    public static void reverseGeoCode(MPPoint point, OnGeoCodeResultReadyListener callback)
    {
        QuadaRix.getInternal().reverseGeoCode(point, callback);
    }


    /**
     * Sets the current authentication token to use with QuadaRix SDK. The authentication token is used to get 'non-public' data from the QuadaRix API.
     * @param token The authentication token (JWT) that'll be used when interacting with the QuadaRix server side API.
     */
    public static void setAuthToken(String token)
    {
        QuadaRix.getInternal().setAuthToken(token);
    }


    /**
     * Set the preferred language (ISO 639-1 language code) to use with loading QuadaRix entities.
     */
    public static boolean setLanguage(String language)
    {
        return QuadaRix.getInternal().setLanguage(language);
    }


    /**
     * Set the location sources to use, replacing the current ones.
     * @param locationSources A collection containing one or more location source implementations.
     * @param loadLocationsListener the listener callback notify when the operation completes.
     */
    public static void setLocationSources(List<MPLocationSource> locationSources,
            OnResultReadyListener loadLocationsListener)
    {
        QuadaRix.getInternal().setLocationSources(locationSources, loadLocationsListener);
    }


    /**
     * Set the network options for API requests.
     *
     * @param options The custom {@link MPNetworkOptions} to set.
     */
    public static void setNetworkOptions(MPNetworkOptions options)
    {
        QuadaRix.getInternal().setNetworkOptions(options);
    }


    /**
     * Enable or disable offline use of the SDK.
     *
     * @param offlineMode true to enable, false to disable
     */
    public static void setOfflineMode(boolean offlineMode)
    {
        QuadaRix.getInternal().setOfflineMode(offlineMode);
    }


    /**
     * Set position provider to be used.
     * @param locationProvider This is the always-updating source of locations,
     * e.g. when tracking the user position.
     */
    public static void setPositionProvider(MPPositionProvider locationProvider)
    {
        QuadaRix.getInternal().setPositionProvider(locationProvider);
    }


    /**
     * Synchronize content for optional offline use of the SDK.
     * For use of venue specific sync. see {@link #addVenuesToSync(List)}.
     *
     * @param onSyncDataReadyListener the listener to notify about the progress of the operation.
     * @return true if a successful sync. was started.
     */
    public static boolean synchronizeContent(OnSyncDataReadyListener onSyncDataReadyListener)
    {
        // The boolean only says whether a sync started. Its outcome arrives later through the
        // listener.
        return QuadaRix.getInternal().synchronizeContent(onSyncDataReadyListener);
    }


    /**
     * Listener for API-key errors.
     */
    @Deprecated( since = "4.2.5")
    public interface OnAPIKeyErrorListener
    {
        /**
         * Callback when the API-key is not valid
         */
        void onAPIKeyError();
    }

}
