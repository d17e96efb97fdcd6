package com.quadarix.core;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.QuadaRixException;
import com.quadarix.core.models.IInfoWindowAdapter;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraEventListener;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPIMarker;
import com.quadarix.core.models.MPMapStyle;
import com.quadarix.core.models.MPVisibleRegion;
import com.quadarix.core.models.MPOnInfoWindowClickListener;
import com.quadarix.core.models.MPOnMarkerClickListener;
import log.model.LogEvent;
import log.event.EventAction;
import log.event.EventCategory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The MapControl class is responsible for integrating/configuring the specified map provider,
 * hooking up to the QuadaRix SDK and, handles all communication between the two core components.
 */
public final class MapControl {

    /**
     * Wall-clock time in milliseconds, taken when the instance's field initializers run, before
     * the constructor body.
     */
    final long createdAt = System.currentTimeMillis();

    static {
        // Runs once, when the class is loaded, so the shared library is present before any
        // instance or static method is used.
        SharedLibraryLoader.loadDefaultLibrary();
    }

    /**
     * Static, so it is shared by every MapControl: configs wait here under a random job id until
     * QuadaRix becomes ready. An entry leaves either when the constructor runs with that job id
     * or when destroyPendingConfigs empties the whole map.
     */
    static private HashMap<UUID, MPIMapConfig> pendingConfigs = new HashMap<>();

    private QuadaRixInternal quadaRix;
    private MapState venueState;
    private MapControlState mapViewState;
    private MapEventDispatcher mapManager;
    private SelectionController modeManager;
    private MapRenderLoop controller;
    private PositionController mapViewHelper;
    private LiveBadgeController liveDataController;

    /**
     * Starts as an empty reference, so getContext() returns null until the constructor sets it.
     * Being weak, it does not keep the Context alive. onDestroy clears it.
     */
    private WeakReference<Context> contextRef = new WeakReference<>(null);//based on map configuration instance

    static final String TAG = "MapControl";

    /**
     * A null job id means there is no pending config entry to remove. The constructor registers
     * the new instance itself, so the reference is not kept here.
     */
    private static void createInstance(final MPIMapConfig config, final OnMapControlReadyListener listener) {
        new MapControl(config, null, listener);
    }

    /**
     * Is invoked when QuadaRix becomes ready
     * @param jobId job Identifier
     * @param onMapControlReadyListener delegate to fire when ready
     */
    private static void onQuadaRixReady(MPIMapConfig config, UUID jobId, OnMapControlReadyListener onMapControlReadyListener, MIError error) {
        // Moves creation onto the default thread, whatever thread the ready callback fires on.
        ThreadManager.runOnDefaultThread(() -> createIfReady(error, config, jobId, onMapControlReadyListener));
    }

    private void applyConfigInfoWindow(MPIMapConfig config) {
        setInfoWindowAdapter(config.getInfoWindowAdapter());
    }


    MapEventDispatcher getMapManager() {
        return mapManager;
    }

    MapControlState getMapViewState() {
        return mapViewState;
    }

    /**
     * The building and zIndex are not used. Any floor change just makes the live data controller
     * refresh as if the camera had gone idle.
     */
    private void onFloorUpdated(MPBuilding mpBuilding, int zIndex) {
        liveDataController.onCameraIdle();
    }

    public void enableLiveData(String domainType) {
        enableLiveData(domainType, null);
    }

    public void enableLiveData(String domainType, OnLiveLocationUpdateListener onLiveLocationUpdateListener){
        // The controller and its floor listener are created only on the first call. Later calls
        // reuse them, so the floor listener is never added twice.
        if(liveDataController == null){
            liveDataController = new LiveBadgeController(uiHost, mapListener, locationCallbacks);
            mapManager.addFloorUpdateListener((building, zIndex) -> {
                onFloorUpdated(building, zIndex);
            });
        }

        // A null domainType only makes sure the controller exists. Nothing is subscribed and
        // nothing is logged.
        if(domainType != null){
            LogEvent event = LogEvent.create(EventCategory.LiveData, EventAction.LivedataEnabledForMap)
                    .putParameter("domain_type", domainType);
            Logger.getInstance().addEntry(event);

            liveDataController.subscribe(domainType, true, onLiveLocationUpdateListener);
        }
    }
    public void disableLiveData(String domainType){
        // Does nothing, and logs nothing, if live data was never enabled.
        if(liveDataController != null){
            LogEvent event = LogEvent.create(EventCategory.LiveData, EventAction.LivedataDisabledForMap)
                    .putParameter("domain_type", domainType);
            Logger.getInstance().addEntry(event);
            liveDataController.stopSubscription(domainType);
        }
    }

    /**
     * Zooms and pans the map to bring the given location into view.
     *
     * @param entity Location to go to
     */
    public void goTo(MPEntity entity) {
        goTo(entity, null);
    }

    /**
     * Zooms and pans the map to bring the given location into view.
     *
     * @param entity Location to go to
     * @param maxZoom Maximum zoom when fitting the bounds, or null to use the solution's limit
     */
    public void goTo(MPEntity entity, Double maxZoom) {
        // A null entity is ignored.
        if (entity != null) {
            if (entity.isPoint()) {
                // Points zoom to 20 unless the camera is already at 20 or closer. Then 0 is passed
                // instead. For example, a current zoom of 18 passes 20, and a current zoom of 21
                // passes 0.
                float zoom = 20;
                if(venueState.getCameraState().getZoom() >= zoom)
                    zoom = 0;

                MapCameraHelper.moveOrAnimateToPosition(venueState.getCameraState().getMapProvider(), getMapListener().getCameraPosition(), entity.getPosition(), true, zoom, 0, null);
            } else {

                // An explicit maxZoom wins. Otherwise the solution's automated zoom limit is used,
                // and maxZoom stays null when no solution is loaded.
                if(maxZoom == null){
                    maxZoom = QuadaRix.getSolution() != null ? QuadaRix.getSolution().getConfig().getAutomatedZoomLimit() : null;
                }

                MapCameraHelper.moveOrAnimateToBounds(venueState.getCameraState().getMapProvider(), entity.getBounds(), true, 0, maxZoom);
            }

            // The floor changes only when it differs from the current one. An index of
            // Integer.MAX_VALUE never changes the floor. The stored index is set first, then the
            // floor is selected, then the selector is updated by zIndex.
            int floorIndex = entity.getPosition().getFloorIndex();
            if (floorIndex != getCurrentFloorIndex() && floorIndex != Integer.MAX_VALUE) {
                venueState.setFloorIndex(floorIndex);
                selectFloor(floorIndex);
                if (getFloorSelector() != null) {
                    getFloorSelector().setSelectedFloorByZIndex(floorIndex);
                }
            }
        }
    }

    /**
     * Manually select a location using it's location id.
     *
     * @param behavior the location selection behavior.
     * @param locationId id use to select the specific location.
     */
    public void selectLocation(String locationId, MPSelectionBehavior behavior) {
        getModeManager().selectLocationById(locationId, behavior);
    }

    /**
     * Manually select a location.
     *
     * @param location Location to select.
     * @param behavior the location selection behavior.
     */
    public void selectLocation(MPLocation location, MPSelectionBehavior behavior) {
        getModeManager().selectLocation(location, behavior);
    }

    /**
     * Filter the map to show the given {@link MPFilter}-collection. The locations will be
     * highlighted on the map, using the specified {@link MPFilterBehavior} settings. The
     * MPFilterBehavior also determines whether to show information windows for the filtered locations.
     *
     * @param filter   A MPFilter object containing the specific location filtered query
     *                 parameters such as query-text and categories.
     * @param behavior the behavior for the map when an filter is applied. See {@link MPFilterBehavior}.
     */
    public void setFilter(MPFilter filter, MPFilterBehavior behavior, MPSuccessListener onSetFilterResultListener) {

        // behavior must not be null, because its getters are called directly.
        getController().filterLocations(filter,
                behavior.getMoveCamera(),
                behavior.getShowInfoWindow(),
                behavior.getAnimationDuration(),
                behavior.getAllowFloorChange(),
                onSetFilterResultListener,
                behavior.getZoomToFit(),
                behavior.getMaxZoom());

    }

    /**
     * Gradually show the given locations on the map. Use the {@link MPHighlightBehavior} to control whether to move/zoom the map camera to fit the highlight.
     *
     * @param locations   the locations to show
     * @param behavior the {@link MPHighlightBehavior} setting
     */
    public void setHighlight(List<MPLocation> locations, MPHighlightBehavior behavior) {
        getController().showLocations(
                locations,
                behavior.getMoveCamera(),
                behavior.getAnimationDuration(),
                behavior.getZoomToFit(),
                behavior.getMaxZoom());
    }
    /**
     * Apply the given locations as filter. The given locations will be
     * highlighted on the map.
     *
     * @param filter   the locations to filter by.
     * @param behavior determines whether to pan/zoom the map camera to fit the filter results within the map view.
     */
    public boolean setFilter(List<MPLocation> filter, MPFilterBehavior behavior) {
        // Same as the overload above, but with no result listener. Returns whatever applyFilter
        // returns.
        return getController().applyFilter(filter,
                behavior.getMoveCamera(),
                behavior.getShowInfoWindow(),
                behavior.getAnimationDuration(),
                behavior.getAllowFloorChange(),
                null,
                behavior.getZoomToFit(),
                behavior.getMaxZoom());
    }

    /**
     * Manually de-select the selected location on the map (or none if no location is selected).
     */
    public void deSelectLocation() {
        getModeManager().deselectAll();
    }

    /**
     * Remove any location highlights or selections on the map.
     */
    public void clearFilter() {
        getController().clearSelection();
    }

    /**
     * Remove locations highlighted using setHighlight on the map.
     */
    public void clearHighlight() {
        getController().clearLocations();
    }

    /**
     * Select the MPVenue to present.
     * @param venue The venue to present in the map view
     * @param moveCamera Should the map view animate/move the camera to focus the selected venue
     */
     public void selectVenue(MPVenue venue, boolean moveCamera) {
         // The venue is stored whether or not the camera moves.
         venueState.setVenue(venue);
         if (moveCamera) {
             goTo(venue);
         }
    }

    /**
     * Select the MPBuilding to present.
     * @param building The building to present in the map view.
     * @param moveCamera Should the map view animate/move the camera to focus the selected building
     */
    public void selectBuilding(MPBuilding building, boolean moveCamera) {
        modeManager.selectBuilding(building);
        if (moveCamera) {
            goTo(building);
        }
    }

    /**
     * Select the target floorIndex
     * @param zIndex The floor selector will select the floor whose zIndex matches the given argument
     */
    public void selectFloor(int zIndex) {
        modeManager.selectFloor(zIndex);
    }
    
    /**
     * Gets the venue shown, whether explicitly set or chosen based on the location of the map camera
     *
     * @return The selected MPVenue or null
     */
    public MPVenue getCurrentVenue() {
        return venueState.getVenue();
    }

    /**
     * Gets the building shown, whether explicitly set or chosen based on the location of the map camera
     *
     * @return The selected MPBuilding or null
     */
    public MPBuilding getCurrentBuilding() {
        return venueState.getBuilding();
    }

    /**
     * Gets the floor index number of the selected floor.
     *
     * @return The floor index number.
     */
    public int getCurrentFloorIndex() {
        return getVenueState().getFloorIndex();
    }

    /**
     * Gets the currently selected floor of the current building.
     *
     * @return The selected floor.
     */
    public MPFloor getCurrentBuildingFloor() {
        return getModeManager().getSelectionState().findFloor(getCurrentFloorIndex(), getCurrentBuilding());
    }

    /**
     * Get the current zoom level of the map view represented in QuadaRix zoom metrics
     * @return the corresponding zoom as per QuadaRix.
     */
    public double getCurrentQuadaRixZoom() {
        return getVenueState().getCameraState().getZoom();
    }

    /**
     * Enables or disables fade-in of tile overlays.
     *
     * @param enable Set to 'true' to enable fade-in on tile overlays, false to disable.
     */
    private void setTileFadeInEnabled(boolean enable){
        // Before setupMap has created the tile overlay manager, the setting is dropped.
        TileOverlayManager tileOverlayManager = getVenueState().getVenueTracker();
        if( tileOverlayManager != null ){
            tileOverlayManager.setFadeIn(enable);
        }
    }

    /**
     * Gets the mode in which buildings are selected.
     *
     * @return the building selection mode
     */
    public MPSelectionMode getBuildingSelectionMode() {
        return modeManager.getSelectionMode();
    }

    /**
     * Sets the mode in which the building object(s) are selected are handled, see MPSelectionMode for more information.
     *
     * @see MPSelectionMode
     * @param mode Specify mode of operation
     */
    public void setBuildingSelectionMode(MPSelectionMode mode) {
        modeManager.setSelectionMode(mode);
    }

    /**
     * Get the currently used floor selector.
     *
     * @return A MPFloorSelectorInterface instance or null
     */
    public MPFloorSelectorInterface getFloorSelector() {
        return getModeManager().getSelectionState().getFloorSelector();
    }

    /**
     * Sets the floor selector to use with this map.
     *
     * @param floorSelector A MPFloorSelectorInterface instance to be applied to this map
     */
    public void setFloorSelector(MPFloorSelectorInterface floorSelector) {
        // Order: attach the selector, route its events to the dispatcher's floor selector
        // listener, then show the default floor locations again.
        getModeManager().getSelectionState().attach(floorSelector, null);
        getModeManager().getSelectionState().setListener(getMapManager().getFloorContext());
        getController().showDefaultFloorLocations();
    }

    /**
     * Show or hide floorselector manually.
     *
     * @param hidden set to true to hide the floorselector.
     */
    public void hideFloorSelector(boolean hidden) {
        getModeManager().getSelectionState().setSuppressed(hidden);
    }

    /**
     * Is floorselector hidden.
     *
     * @return true of the floorselector is hidden.
     */
    public boolean isFloorSelectorHidden() {
        return getModeManager().getSelectionState().isSuppressed();
    }

    /**
     * Controls whether to hide one or more feature types in the map data (e.g. text, icon)
     *
     * @param features pass one or more feature types (e.g. text, marker) to hide in the map data (labels, markers, etc.). Pass null to show all features.
     */
    public void setHiddenFeatures(List<MPFeatureType> features) {
        // null becomes a new empty list, so the stored value is never null. A non-null list is
        // passed on as given.
        if ( features == null ) {
            venueState.setHiddenFeatures(new ArrayList<>(0));
        } else {
            venueState.setHiddenFeatures(features);
        }
    }

    /**
     * Get the features currently hidden in the map
     *
     * @return a list of the feature types currently hidden in the map.
     */
    public List<MPFeatureType> getHiddenFeatures() {
        return venueState.getHiddenFeatures();
    }

    /**
     * Enables/disables the 'blue-dot' or location icon used to show the current position of the device used to the view visually
     */
    public void showUserPosition(boolean asUserPosition) {
        getVenueState().setMoving(asUserPosition);
    }

    /**
     * Enables/disables the default behaviour of having an info window appear when locations on the map is clicked.
     */
    public void showInfoWindowOnClickedLocation(boolean visible) {
        getMapViewState().setVisible(visible);
    }

    /**
     * Returns true if isUserPosition is enabled on MapView.
     * @return true if isUserPosition is enabled on MapView.
     */
    public boolean isUserPositionShown(){
        return getVenueState().isMoving();
    }

    /**
     * Returns the location for a given marker on the map
     * @param marker The marker
     * @return a QuadaRix location object or null if the marker is not recognized
     */
    public MPLocation getLocation(MPIMarker marker) {
        return getController().getLocationForMarker(marker);
    }

    /**
     *  Set the typeface to use for map labels. Only a non-null typeface is applied.
     *
     * @param typeface The Typeface to use to style text on the map. This only effects text drawn on the map, not primitive ui-elements like floor-selector.
     * @param fontColor Font ARGB color
     * @param fontHalo Specifies whether to draw a halo around the text for contrast when drawing label text.
     */
    @Deprecated(since ="4.3.0")
    public void setMapLabelFont(Typeface typeface, String fontColor, boolean fontHalo) {
        // Only the typeface is applied. fontColor and fontHalo are not used. A null typeface
        // leaves the font unchanged.
        if( typeface != null ){
            setMapLabelFont(typeface);
        }
    }

    /**
     * Set the mapLabelTextSize to use for map labels. This call has no effect.
     *
     * @param px the preferred label font text size in Pixels
     */
    @Deprecated(since ="4.3.0")
    public void setMapLabelTextSize(int px){
        // Global label font size is no longer supported!
    }

    /**
     *
     * @return the currently set map style, or null if none is available
     */
    public MPMapStyle getMapStyle() {
        // Returns null until a tile overlay manager exists.
        TileOverlayManager tileOverlayManager = getVenueState().getVenueTracker();
        if (tileOverlayManager != null) {
            return tileOverlayManager.getMapStyle();
        }
        return null;
    }

    /**
     * Sets the map style to use for tile-based rendering.
     *
     * @param mapStyle The 'style' to use for tile-based rendering
     */
    public void setMapStyle(MPMapStyle mapStyle) {
        // The style is applied only when requireInitialized() returns true and a tile overlay
        // manager exists.
        if(SdkPreconditions.requireInitialized()) {
            TileOverlayManager tileOverlayManager = getVenueState().getVenueTracker();
            if (tileOverlayManager != null) {
                tileOverlayManager.setMapStyle(mapStyle);
            }
        }
    }

    /**
     * Add a callback used to notifying when user interaction takes place.
     *
     * @param listener Callback when user interaction occurs
     */
    public void addOnCameraEventListener(MPCameraEventListener listener) {
        getMapManager().addCameraEventListener(listener);
    }

    /**
     * Add a callback used notifying when a given floor-index has been selected.
     *
     * @param listener Callback when floor- has been updated
     */
    public void addOnFloorUpdateListener(OnFloorUpdateListener listener) {
        getMapManager().addFloorUpdateListener(listener);
    }

    /**
     * Removes an on camera event listener, meaning no further camera-events will be delivered
     * @param listener listener The listener
     */
    public void removeOnCameraEventListener(MPCameraEventListener listener) {
        getMapManager().removeCameraEventListener(listener);
    }

    /**
     * Removes an on on floor update callback, meaning no further floor-update event(s) are dispatched.
     *
     * @param listener Listener to remove
     */
    public void removeOnFloorUpdateListener(OnFloorUpdateListener listener) {
        getMapManager().removeFloorUpdateListener(listener);
    }

    /**
     * Sets a listener which is dispatched whenever a location has been selected.
     *
     * @param listener Location-selected callback
     */
    public void setOnLocationSelectedListener(OnLocationSelectedListener listener) {

        getMapManager().setLocationSelectedListener(listener);
    }

    /**
     * Sets a listener which is dispatched whenever QuadaRix have detected that the current camera-position is inside a different venue object.
     *
     * @param listener Venue-changed callback
     */
    public void setOnCurrentVenueChangedListener(OnVenueFoundAtCameraTargetListener listener) {
        getMapManager().setVenueFoundListener(listener);
    }

    /**
     * Sets a listener which is dispatched whenever QuadaRix have detected that the current camera-position is inside a different building object.
     *
     * @param listener Building-changed callback
     */
    public void setOnCurrentBuildingChangedListener(OnBuildingFoundAtCameraTargetListener listener) {
        getMapManager().setBuildingFoundListener(listener);
    }

    /**
     * Get current start padding of the map view.
     * @return start padding of the MapView.
     */
    public int getMapViewPaddingStart() {
        return getMapViewState().getPadding().getStart();
    }

    /**
     * Get current top padding of the map view.
     * @return top padding of the MapView.
     */
    public int getMapViewPaddingTop() {
        return getMapViewState().getPadding().getTop();
    }

    /**
     * Get current end padding of the map view.
     * @return end padding of the MapView.
     */
    public int getMapViewPaddingEnd() {
        return getMapViewState().getPadding().getEnd();
    }

    /**
     * Get current bottom padding of the map view.
     * @return bottom padding of the MapView.
     */
    public int getMapViewPaddingBottom() {
        return getMapViewState().getPadding().getBottom();
    }

    /**
     * Controls the padding size used for map content.
     *
     * @param start The start padding in pixels
     * @param top The top padding in pixels
     * @param end The end padding in pixels
     * @param bottom The bottom padding in pixels
     */
    public void setMapPadding(int start, int top, int end, int bottom) {
        // The provider gets the padding only if one is attached. The stored padding is always
        // updated, so the padding getters reflect it. The watermark is refreshed afterwards.
        if (getVenueState().getCameraState().getMapProvider() != null) {
            getVenueState().getCameraState().getMapProvider().setPadding(start, top, end, bottom);
        }
        getMapViewState().setPadding(new Insets(start, top, end, bottom));
        getController().updateWatermarkIfVisible();
    }

    /**
     * A callback to be fired when an info window is clicked on.
     *
     * @param listener listener that is called back
     */
    public void setOnMarkerInfoWindowClickListener(final MPOnInfoWindowClickListener listener) {
        getMapManager().setInfoWindowClickHandler(listener);
    }

    /**
     * A callback to be fired when an info window is closed.
     *
     * @param listener listener that is called back
     */
    public void setOnMarkerInfoWindowCloseListener(final MPOnInfoWindowClickListener listener) {
        getMapManager().setInfoWindowClickCallback(listener);
    }


    /**
     * Sets a callback to fire when a marker has been clicked.
     * @param listener listener to set
     */
    public void setOnMarkerClickListener(final MPOnMarkerClickListener listener) {
        getMapManager().setMarkerClickListener(listener);
    }

    /**
     * Sets a callback used to fire when a location cluster has
     * been clicked.
     * @param listener listener that is called back
     */
    public void setOnLocationClusterClickListener(OnLocationClusterClickListener listener) {
        getMapManager().setClusterClickListener(listener);
    }

    /**
     * Sets a callback used to fire when the map has been clicked.
     * @param listener listener that is called back
     */
    public void setOnMapClickListener(MPOnMapClickListener listener) {
        getMapManager().setMapClickListener(listener);
    }

    /**
     * Sets the adapter used to create the icons of location clusters.
     *
     * @param adapter a MPClusterIconAdapter to set
     */
    public void setClusterIconAdapter(MPClusterIconAdapter adapter) {
        controller.clusterIconAdapter = adapter;
    }

    /**
     * Sets the floor selection mode.
     *
     * @param mode Specify mode of operation
     * @see MPSelectionMode
     */
    public void setFloorSelectionMode(MPSelectionMode mode) {
        modeManager.setVenueSelectionMode(mode);
    }

    /**
     * Provide a delegate which gives a chance to override callbacks for when a location to be rendered on the map.
     * and which data graphics to use.
     *
     * @param listener The listener to invoke
     */
    public void setOnWillUpdateLocationsOnMap(final OnWillUpdateLocationsOnMap listener) {
        getMapManager().setOnWillUpdateLocationsOnMap(listener);
    }

    /**
     * Gets the {@link MPSelectionMode} of the floor selection
     * @return the floor selection mode
     * @see MPSelectionMode
     */
    public MPSelectionMode getFloorSelectionMode() {
        return modeManager.getVenueSelectionMode();
    }

    /**
     * Specify an adapter (delegate) which enables custom title, snippet and icon for the info window at a specific clicked point.
     *
     * @param adapter Info window content/view provider or null
     */
    public void setInfoWindowAdapter(IInfoWindowAdapter adapter) {
        // Must run on the main thread. The adapter is dropped if no map provider is attached yet.
        SdkPreconditions.requireMainThread();
        if(getVenueState().getCameraState().getMapProvider() != null) {
            getVenueState().getCameraState().getMapProvider().setInfoWindowAdapter(adapter);
        }
    }

    /**
     * Gets the delegate used by the map view.
     * @return the delegate used by the map view.
     */
    MapViewDelegate getMapListener() {
        return mapListener;
    }

    /**
     * null before the constructor sets the context, after onDestroy, or once the Context has been
     * collected.
     */
    Context getContext() {
        return contextRef.get();
    }

    void setContextRef(WeakReference<Context> contextRef) {
        this.contextRef = contextRef;
    }

    /**
     * Set the font Typeface used to render the texts in the MapView.
     *
     * @param typeface the Typeface to use.
     */
    public void setMapLabelFont(Typeface typeface) {
        controller.setTypeface(typeface);
    }

    /**
     * Get the MPIMapProvider currently in use int the underlying MapView.
     * @return MPIMapProvider.
     */
    MPIMapProvider getMapProvider() {
        return getVenueState().getCameraState().getMapProvider();
    }

    /**
     * The part of the map in view; throws IllegalStateException without a map provider.
     */
    MPVisibleRegion getVisibleRegion() {
        if (getMapProvider() == null) {
            throw new IllegalStateException("No map provider");
        }
        return getMapProvider().getCameraOperator().getProjection().getVisibleRegion();
    }

    private static void createIfReady(MIError errCode, MPIMapConfig mapConfig, UUID jobId, OnMapControlReadyListener onMapControlReadyListener) {
             // A null error means success. With any error, no instance is created and the listener
             // is not called from here.
             if(errCode == null){ // null is success!
                 new MapControl(mapConfig, jobId, onMapControlReadyListener);
             }
    }

    void onLanguageChanged(String currentValue, String previousValue) {
        MPDebugLog.LogI(TAG, "onQuadaRixLanguageChanged() - " + previousValue + " -> " + currentValue );
    }

    void onQuadaRixStateChanged(QuadaRixState currentValue, QuadaRixState previousValue) {
        MPDebugLog.LogI(TAG, "onQuadaRixStateChanged() - " + QuadaRixState.getStateNameDebug(previousValue) + " -> " + QuadaRixState.getStateNameDebug(currentValue));
    }

    void onApiKeyChanged(String currentValue, String previousValue) {
        MPDebugLog.LogI(TAG, "onQuadaRixAPIKeyChanged() - " + previousValue + " -> " + currentValue);
    }

    /**
     * Destroys every queued config and empties the map.
     */
    static void destroyPendingConfigs() {
        for (MPIMapConfig config : pendingConfigs.values()) {
            config.destroy();
        }
        pendingConfigs.clear();
    }

    private void setupMap(final MPIMapProvider mapProvider, final View containerView) {
        // A new tile overlay manager is created with the current API key on every call, replacing
        // the previous tracker.
        TileOverlayManager overlay = new TileOverlayManager(QuadaRix.getAPIKey(), mapProvider);
        getVenueState().setVenueTracker(overlay);

        // The provider and container view are applied only if neither is set yet. The work is
        // deferred to the default thread.
        if(getVenueState().getCameraState().getMapProvider() == null && getController().getContainerView() == null) {
            ThreadManager.runOnDefaultThread(() -> setupMapDeferred(mapProvider, containerView));
        }
    }

    private void setupMapDeferred(final MPIMapProvider mapProvider, final View containerView) {
        applyMapProvider(mapProvider, containerView);
    }

    /**
     * Applies the specified map provider and container view to the map.
     *
     * @param mapProvider The map provider instance.
     */
    private void applyMapProvider(MPIMapProvider mapProvider, View containerView) {

        // The dispatcher gets the provider first. The camera state and container view follow, and
        // the watermark refresh comes last because it needs the container view.
        getMapManager().wireMapListeners();
        getMapManager().attachListeners(mapProvider);

        getVenueState().getCameraState().setMapProvider(mapProvider);
        getController().setContainerView(containerView);
        getController().updateWatermarkIfVisible();
    }

    private void applyConfig(MPIMapConfig factory) {

        // Must come first: it creates the tile overlay manager, which setTileFadeInEnabled below
        // needs. Without it, the fade-in setting is silently dropped.
        setupMap(factory.getMapProvider(), factory.getMapView());

        // Each optional config value is applied only when present. Otherwise the current default
        // stays.
        if (factory.getShowFloorSelector() != null) {
            hideFloorSelector(!factory.getShowFloorSelector());
        }
        if (factory.getTileFadeInEnabled() != null) {
            setTileFadeInEnabled(factory.getTileFadeInEnabled());
        }
        if (factory.getShowInfoWindowOnClickedLocation() != null) {
            showInfoWindowOnClickedLocation(factory.getShowInfoWindowOnClickedLocation());
        }

        if (factory.getShowUserPosition() != null) {
            showUserPosition(factory.getShowUserPosition());
        }

        if (factory.getShowFontHalo() != null) {
            setMapLabelFont(factory.getFontTypeface(), factory.getFontColor(), factory.getShowFontHalo());
        }

        if (factory.getFontTextSize() > 0) {
            setMapLabelTextSize(factory.getFontTextSize());
        }

        if(factory.getFloorSelector() != null) {
            setFloorSelector(factory.getFloorSelector());
        }

        if(factory.getClusterIconAdapter() != null){
            setClusterIconAdapter(factory.getClusterIconAdapter());
        }

        // Setting the adapter is posted to the default thread. With no custom adapter, a default
        // info window is built from the config's context. getMapView() must then be a ViewGroup,
        // or the cast throws.
        if(factory.getInfoWindowAdapter() != null) {
            ThreadManager.runOnDefaultThread(() -> applyConfigInfoWindow(factory));
        } else {
            //default
            IInfoWindowAdapter infoWindowDelegate = new MPDefaultInfoWindow(factory.getContext(), (ViewGroup) factory.getMapView());
            ThreadManager.runOnDefaultThread(() -> applyInfoWindowAdapter(infoWindowDelegate));
        }
    }

    private void applyInfoWindowAdapter(IInfoWindowAdapter infoWindowDelegate) {
        setInfoWindowAdapter(infoWindowDelegate);
    }

    /**
     * uiHost, mapListener, locationCallbacks and selectionHandler are field initializers, so they
     * already exist when this body passes them to the helpers below.
     */
    private MapControl(MPIMapConfig config, UUID jobId, OnMapControlReadyListener onMapControlReadyListener) {

        if(!SdkPreconditions.isSdkReady()) {
            onMapControlReadyListener.onMapControlReady(null, new MIError(10, "QuadaRix has failed initialization due to network issues"));
            return;
        }

        // If this check fails, every helper stays null and the listener is not called.
        if(SdkPreconditions.ensureInitialized(MPDebugLog.sGeneralTag + MapControl.TAG + " ERROR: Must be called AFTER calling QuadaRix.initialize()")) {
            quadaRix = QuadaRix.getInternal();

            // Registering the same instance twice throws.
            if(!quadaRix.registerMapControlInstance(this)) {
                throw new QuadaRixException("ERROR: This MapControl instance has already been registered");
            }

            //remove pending configs
            if (jobId != null) {
                pendingConfigs.remove(jobId);
            }
            //set the context
            setContextRef(new WeakReference<>(config.getContext()));

            //internal delegates
            venueState = new MapState(this);
            mapViewState = new MapControlState(this);
            mapManager = new MapEventDispatcher(uiHost, mapListener, selectionHandler, new WeakReference<>(getContext()));
            modeManager = new SelectionController(uiHost, mapListener, locationCallbacks, config.getBuildingSelectionMode(), config.getFloorSelectionMode(), config.getInitialFloorIndex());
            controller = new MapRenderLoop(uiHost, locationCallbacks, selectionHandler);

            // Returning here with error 22 happens before PositionController is built and before
            // the config is applied. That is why mapViewHelper is null-checked elsewhere.
            if(config.getMapProvider() == null) {
                onMapControlReadyListener.onMapControlReady(null, new MIError(22, "MapControl has failed initialization due to a invalid MapProvider. A new MapControl instance has probably been created while the previous one was still initializing. Please try again."));
                return;
            }

            mapViewHelper = new PositionController(uiHost, config);

            // The listener is stored before initialize(), so initialize's error paths can report
            // to it and then clear it.
            mapManager.setMapControlReadyListener(onMapControlReadyListener);

            //apply factory
            applyConfig(config);

            initialize();
        }
    }

    /**
     * Create a MapControl instance using defaults
     *
     * @param config configuration used to initialize map.
     * @param onMapControlReadyListener listener that is called back when map is ready to used
     */
    public static void create(final MPIMapConfig config, final OnMapControlReadyListener onMapControlReadyListener )
    {
        // When QuadaRix is already ready, the instance is created at once on the default
        // thread. Otherwise the config is queued under a random job id and created when the ready
        // callback fires.
        if(QuadaRix.isReady()){
            // Create immediately.
            ThreadManager.runOnDefaultThread(() -> createInstance(config, onMapControlReadyListener));
        }else{
            // Push the current configuration for this new Map Instance, once QuadaRix becomes ready,
            // then meaning the initial data-sync has been completed and ready, we can proceed
            // creating the current map instance.
            UUID jobId = UUID.randomUUID();
            pendingConfigs.put(jobId, config);
            QuadaRix.addOnQuadaRixReadyListener(errorStatusCode -> { onQuadaRixReady(config, jobId, onMapControlReadyListener, errorStatusCode); });
        }
    }

    private void initialize() {
        // When not ready, reportNotInitialized runs. The listener is then told once, with error
        // 20, and cleared, so it fires at most once.
        if(!SdkPreconditions.ensureReady(MapControl::reportNotInitialized)){
            if(getMapManager().getMapControlReadyListener() != null)
            {
                MIError error = new MIError(20, "MapControl.init() was called before calling QuadaRix.initialize() or after QuadaRix.onApplicationTerminate() was called");
                getMapManager().getMapControlReadyListener().onMapControlReady(this, error);
                getMapManager().setMapControlReadyListener((OnMapControlReadyListener)null);
            }
            return;
        }
        SdkPreconditions.requireMainThread();

        // Only states 0, 1 and 3 may start. State 2, which is set below while waiting for a sync,
        // is refused, so calling this again during initialization reports error 20.
        int state = getController().getRenderState();
        // Check if the rendering context is in its initial/expected state.
        if(state != 0 && state != 1 && state != 3 ) {
            MPDebugLog.LogE(TAG," MapControl.init() was called while in an invalid state: " + SdkState.getStateName(state));
            if(getMapManager().getMapControlReadyListener() != null)
            {
                MIError error = new MIError(20, "MapControl.init() was called while in an invalid state");
                getMapManager().getMapControlReadyListener().onMapControlReady(this, error);
                getMapManager().setMapControlReadyListener((OnMapControlReadyListener)null);
            }
            return;
        }

        // Added before any sync starts, so location updates from that sync reach the renderer.
        quadaRix.addLocationsUpdatedListener(getController().locationsListener);

        // Check if sync is already in progress , if so then be sure to execute
        // this mapInstantiated operation later at the time when a new sync has been resolved later on.
        boolean isSyncContentCalled = QuadaRix.isSynchronizeContentCalled();
        // Resolving the gateway counts as a sync in progress.
        boolean syncInProgress = QuadaRix.isSyncInProgress() || QuadaRix.isResolvingGateway();

        // Are we already synchronizing content?
        if (syncInProgress || isSyncContentCalled) {
            // State 2 is set and the sync listener added only for a sync that is actually running.
            // In both branches, onError(null) forwards to onInitComplete with no error.
            if(syncInProgress) {
                // Mark the rendering as initializing and wait for the running sync to complete.
                getController().setRenderState(2);

                quadaRix.addOnSyncDataReadyListener(getMapManager().getSyncDataListener());
            }
            // Invoke this MapControl's renderer immediately by piggy backing on the given from a
            // already existing call to 'synchronizeContent()'.
            mapListener.onError(null);

        } else {
            Context ctx = getContext();
            // setLiveTracking(true) is set by onDestroy. Together with termination or a missing
            // context, it reports error 20 instead of starting a sync.
            if (quadaRix.isTerminating() || ctx == null || getVenueState().isLiveTracking()) {
                //Error: Reset was just performed and not yet finished, we can't create a MapControl yet.
                locationCallbacks.onError(new MIError(20));
            } else {
                // The state is set to 2 before the sync is requested, so a second initialize() in
                // the meantime is refused.
                getController().setRenderState(2);
                // Force a data synchronization as early as possible.
                quadaRix.synchronizeContent(true , getMapManager().getSyncDataListener());
            }
        }
    }

    /**
     * Throws only in developer mode. Otherwise it does nothing, and the caller goes on to report
     * error 20.
     */
    private static void  reportNotInitialized() {
        String TAG = MapControl.TAG;
        if (MPDebugLog.isDeveloperMode()) {
            MPDebugLog.LogE(TAG, "MapControl.init() was called before calling QuadaRix.initialize() or after QuadaRix.onApplicationTerminate() was called");
            throw new QuadaRixException(MPDebugLog.sGeneralTag + TAG + " ERROR: Must be called AFTER calling QuadaRix.initialize()");
        }
    }

    boolean isStarted() {
        // Render state 0 means not started. Any positive state counts as started.
        return getController().getRenderState() > 0;
    }

    void recoverInvalidState() {
        MapRenderLoop renderLoop = getController();
        if(renderLoop != null) {
            int state = renderLoop.getRenderState();
            // Restart rendering when the state is none of the known states.
            if (state != 0 && state != 1 && state != 2 && state != 3) {
                getController().onStarted();
            }
        }
    }

    SelectionController getModeManager() {
        return modeManager;
    }

    MapRenderLoop getController() {
        return controller;
    }

    MapState getVenueState() {
        return venueState;
    }

    PositionController getMapViewHelper() {
        return mapViewHelper;
    }

    /**
     * Destroy instances and remove event-listeners etc.
     */
    public void onDestroy() {

        //destroy the map provider (e.g. gmaps, mapbox)
        MPIMapProvider mapProvider = getMapProvider();
        // Teardown order: destroy the provider's map, mark live tracking so a later initialize()
        // refuses to sync, then release the dispatcher and the renderer.
        if(mapProvider != null) {
            mapProvider.destroyMap(null);
        }

        getVenueState().setLiveTracking(true);
        getMapManager().clearListeners();

        getController().clearMapStyle();
        getController().release();

        if(mapViewHelper != null) {
            mapViewHelper.release();
        }

        TileOverlayManager tileOverlayManager = getVenueState().getVenueTracker();
        if( tileOverlayManager != null ){
            tileOverlayManager.clearOverlays();
        }

        //release floor selector
        if(getModeManager().getSelectionState() != null) {
            getModeManager().getSelectionState().release();
            // The building is cleared only when a selection state exists.
            getVenueState().setBuilding((MPBuilding)null);
        }

        // The info window adapter and the map are cleared before the provider is detached.
        // Afterwards getMapProvider() returns null.
        if(getVenueState().getCameraState().getMapProvider() != null) {
            getVenueState().getCameraState().getMapProvider().setInfoWindowAdapter(null);
            getVenueState().getCameraState().getMapProvider().clear();
            getVenueState().getCameraState().setMapProvider((MPIMapProvider)null);
        }

        // State 0 makes isStarted() return false and lets initialize() accept the instance again.
        getController().setRenderState(0);

        //unregister this map instance
        quadaRix.unregisterMapControlInstance(this);
        if(liveDataController != null)
            liveDataController.clearSubscriptions();

        // Cleared last, so getContext() returns null from here on.
        contextRef.clear();

    }

    /**
     * Must be called by the client application to notify any mapRenderer of low-memory conditions registered and hooked up.
     */
    public void onLowMemory() {
        MPDebugLog.LogW(TAG,"EXTERNAL EVENT - onLowMemory");
        // Forwarded as the TRIM_MEMORY_RUNNING_LOW level.
        quadaRix.getMemoryManager().trimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
    }
    public void refresh(){
        if( !mapListener.isInteractive() ){
            MPDebugLog.LogI(TAG,"MapControl.refresh() was called, but could not be executed");
        }
    }

    public void onPause() {
        MPDebugLog.LogI(TAG,"EXTERNAL EVENT - onPause");
        Logger.getInstance().addEntry(LogEvent.create(EventCategory.AppLifeTime, EventAction.EnteredBackground));
    }

    public void onResume() {
        MPDebugLog.LogI( TAG, "EXTERNAL EVENT - onResume" );
    }

    public void onSaveInstanceState( Bundle savedInstanceState ) {
        MPDebugLog.LogI( TAG, "EXTERNAL EVENT - onSaveInstanceState" );
    }

    public void onRestoreInstanceState( Bundle savedInstanceState ) {
        MPDebugLog.LogI( TAG, "EXTERNAL EVENT - onRestoreInstanceState" );
    }

    public void onStart() {
        // Rendering resumes here and pauses in onStop, so the two must be called as a pair.
        getController().resumeRendering();
        MPDebugLog.LogI( TAG, "EXTERNAL EVENT - onStart" );
        Logger.getInstance().addEntry(LogEvent.create(EventCategory.AppLifeTime, EventAction.EnteredForeground));
    }

    public void onStop() {
        getController().pauseRendering();
        MPDebugLog.LogI( TAG, "EXTERNAL EVENT - onStop" );
    }

    /**
     * These hosts reach the instance only through getters. They therefore see the helpers the
     * constructor assigns after the hosts are handed out.
     */
    private final MapHost uiHost = new MapHost() {
        @Override
        public MapControlState getLocationSource() {
            return getMapViewState();
        }

        @Override
        public boolean isFloorSelectorEnabled() {
            return !isFloorSelectorHidden();
        }

        @Override
        public MPFloorSelectorInterface getFloorSelector() {
            return getModeManager().getSelectionState().getFloorSelector();
        }

        @Override
        public List getVenues() {
            return getFloors();
        }

        @Override
        public MapControl getMapControl() {
            return MapControl.this;
        }

        @Override
        public MapState getMapOptions() {
            return getVenueState();
        }

        @Override
        public Context getContext() {
            return MapControl.this.getContext();
        }
    };

    List getFloors() {
        return getVenueState().getPositionHistory();
    }

    private final MapViewDelegate mapListener = new MapViewDelegate() {
        @Override
        public void onReset() {
            getController().showSelectedInfoWindow();
        }

        @Override
        public void setInteractive(boolean lock) {
            // true shows the selected info window and refreshes the map. The helper is updated
            // either way, unless it was never created.
            if(lock){
                getController().showSelectedInfoWindow();
                getController().refreshMap();
            }
            PositionController helper = getMapViewHelper();
            if(helper != null){
                helper.requestRefresh();
            }
        }

        @Override
        public boolean isInteractive() {
            return getController().onLocationsChanged();
        }

        @Override
        public List getSelectedLocations() {
            return getController().getLocations();
        }

        @Override
        public ArrayList getVisibleLocations() {
            // A shallow copy, so changes by the caller do not touch the renderer's list.
            return new ArrayList(getController().getLocations());
        }

        @Override
        public void onCameraEvent(MPCameraEvent e) {
            getController().onCameraEvent(e);
        }

        @Override
        public MPOnMarkerClickListener getMarkerClickListener(String id) {
            // The cache entry is cast. An entry of another type throws ClassCastException.
            return (MPOnMarkerClickListener) getController().getMarkerCache().get(id);
        }

        @Override
        public MPLocation getLocationForMarker(MPIMarker marker) {
            return getController().getLocationForMarker(marker);
        }

        @Override
        public MPCameraPosition getCameraPosition() {
            return getController().getCameraPosition();
        }

        @Override
        public void onError(MIError error) {
            getController().onInitComplete(error);
        }

        @Override
        public View getView() {
            return getController().getContainerView();
        }

        @Override
        public void onLocationDeselected() {
            getController().refreshMap();
        }

        @Override
        public void refreshLocations() {
            getController().refreshMap();
        }
    };

    private final MapEventHandler locationCallbacks = new MapEventHandler() {
        @Override
        public void dispose(){
            getMapManager().dispose();
        }

        @Override
        public void addCameraListener(MPCameraEventListener cameraEventListener){
            getMapManager().addCameraEventListener(cameraEventListener);
        }

        @Override
        public void onError(MIError failureStatusCode) {
            // When QuadaRix is ready, the error is reported at once. Otherwise reporting waits
            // for the ready callback, which reports the original code and ignores the callback's
            // own.
            if(QuadaRix.isReady()) {
                getMapManager().onMapError(failureStatusCode);
            } else {
                // This map instance might be created on a later stage once the data synchronizations completes.
                // So we will await the failure-case
                QuadaRix.addOnQuadaRixReadyListener(errorCode -> getMapManager().onMapError(failureStatusCode));
            }
        }

        @Override
        public OnLocationSelectedListener getLocationSelectedListener(){
            return getMapManager().getLocationSelectedListener();
        }

        @Override
        public void setWillUpdateLocationsListener(OnWillUpdateLocationsOnMap listener){
            getMapManager().setOnWillUpdateLocationsOnMap(listener);
        }

        @Override
        public OnFloorSelectedListener getFloorSelectedListener(){
            return getMapManager().getFloorSelectedListener();
        }
    };

    private final SelectionHost selectionHandler = new SelectionHost() {
        @Override
        public void selectLocation(MPLocation model, MPSelectionBehavior behavior) {
            // Unlike the public selectLocation(MPLocation, ...), this clears every selection
            // first.
            getModeManager().deselectAll();
            getModeManager().selectLocation(model, behavior);
        }

        @Override
        public void selectLocationById(String id, MPSelectionBehavior behavior) {
            getModeManager().selectLocationById(id, behavior);
        }

        @Override
        public OnVenueFoundAtCameraTargetListener getVenueFoundListener(){
            return getModeManager().venueListener;
        }

        @Override
        public FloorSelectorPresenter getSelectionState() {
            return getModeManager().getSelectionState();
        }

        @Override
        public void deselectLocation() {
            getModeManager().deselectAll();
        }
    };

}
