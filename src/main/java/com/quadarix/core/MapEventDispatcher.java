/*
 * Routes map-provider events (map, marker, ground overlay, extrusion, 3D model, info-window and
 * camera events) to the selection controller, the view delegate and listeners registered by the
 * app. wireMapListeners builds the internal callbacks, and attachListeners hands them to a
 * provider, so they must run in that order. clearListeners later detaches them and drops every app
 * listener. Map options, camera state and map control are all read through the shared MapHost.
 */
package com.quadarix.core;

import android.graphics.Point;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.IOnMapClickListener;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraEventListener;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPIMarker;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPOnFeatureClickListener;
import com.quadarix.core.models.MPOnInfoWindowClickListener;
import com.quadarix.core.models.MPOnMarkerClickListener;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import log.model.LogEvent;
import log.event.EventAction;
import log.event.EventCategory;

final class MapEventDispatcher {
    private final WeakReference contextReference;

    private final SelectionHost selectionController;
    private MapViewDelegate venueController;
    private MapHost mapContext;

    // Listeners
    private OnVenueFoundAtCameraTargetListener venueFoundListener;
    private OnBuildingFoundAtCameraTargetListener buildingFoundListener;
    /**
     * Defaults to this class's own floor handling; once clearListeners nulls it, floor changes
     * reported through cameraFloorListener are ignored.
     */
    private OnFloorSelectedListener floorSelectedListener = this::onFloorSelected;
    private OnLocationSelectedListener locationSelectedListener;
    private IOnMapClickListener externalMapClickListener;
    /**
     * locationMarkerClickListener is the internal callback given to the provider, while
     * markerClickListener is the app's listener, consulted from inside onLocationMarkerClick.
     */
    private MPOnMarkerClickListener locationMarkerClickListener, markerClickListener;
    private MPOnFeatureClickListener groundoverlayClickListener, extrusionClickListener, model3DClickListener;
    /**
     * The app's map-click listener is not attached to the provider; it is passed on to
     * MapClickHandler on each map click.
     */
    private MPOnMapClickListener mapClickListener;
    private OnLocationClusterClickListener clusterClickListener;
    /**
     * infoWindowClickListener and infoWindowCloseListener are the internal callbacks given to the
     * provider. infoWindowClickHandler receives clicks, and infoWindowClickCallback receives close
     * events.
     */
    private MPOnInfoWindowClickListener infoWindowClickListener, infoWindowClickHandler, infoWindowClickCallback, infoWindowCloseListener;
    private MPCameraEventListener cameraEventListener;
    private OnMapControlReadyListener mapControlReadyListener;
    /**
     * Every camera event is fanned out to this collection in addition to the view delegate.
     */
    private final ListenerCollectionUnit<MPCameraEventListener> cameraEventListeners;
    private ListenerCollectionUnit<OnFloorUpdateListener> floorUpdateListeners;
    /**
     * Every sync error is forwarded to the view delegate's onError.
     */
    private final OnSyncDataReadyListener syncDataListener = e -> this.onSyncDataError(e);

    private void onSyncDataError(MIError error) {
        this.venueController.onError(error);
    }

    // Position Listener
    private OnPositionUpdateListener positionUpdateListener = new OnPositionUpdateListener() {
        @Override
        public void onPositioningStarted(MPPositionProvider mpPositionProvider) { }

        @Override
        public void onPositionFailed(MPPositionProvider mpPositionProvider) { }

        @Override
        public void onPositionUpdate(MPPositionResultInterface mppri) {

            getMapState().getMapOptions().setPositionResult(mppri);
        }
    };

    /**
     * Exposed through getFloorContext; converts a floor object to its index and passes it to
     * floorSelectedListener.
     */
    private final FloorHolder cameraFloorListener = this::onFloorChanged;

    public MapEventDispatcher(MapHost mapHost, MapViewDelegate viewDelegate, SelectionHost selectionController, WeakReference contextReference) {
        this.selectionController = selectionController;
        this.venueController = viewDelegate;
        this.mapContext = mapHost;
        cameraEventListeners = new ListenerCollectionUnit<>();
        floorUpdateListeners = new ListenerCollectionUnit<>();
        this.contextReference = contextReference;
    }

    /**
     * Returns true when the click is consumed. Checks run in this order: route start/end markers,
     * the fixed ignored id, clusters, the app listener for a known location, and then default
     * selection.
     */
    private boolean onLocationMarkerClick(MPIMarker marker) {
        boolean catchEvent = false;

        String exceptionKey = marker.getId();
        if (exceptionKey != null) {
            switch (exceptionKey) {
                // A route marker without a registered listener falls through to the general lookup
                // below.
                case "START_MARKER":
                case "END_MARKER":
                    MPOnMarkerClickListener listener = venueController.getMarkerClickListener(exceptionKey);
                    if (listener != null) {
                        listener.onMarkerClick(marker);
                        return true;
                    }
                    break;
                case "-<MIBD>-":
                    return true;
            }
        }

        final MPLocation location = QuadaRix.getLocationById(exceptionKey);

        // Cluster marker ids contain the simple class name "LocationCluster". When the id has no
        // entry in the map options, handling continues with the location checks below.
        if (exceptionKey != null && exceptionKey.contains(LocationCluster.class.getSimpleName())) {
            LocationCluster locationCluster = mapContext.getMapOptions().getEntry(exceptionKey);
            if (locationCluster != null) {
                // Zooms only when no cluster listener is set or the listener returns false. The
                // click counts as consumed either way.
                if (clusterClickListener == null || !clusterClickListener.onLocationClusterClick(locationCluster.getCenter(), locationCluster.getLocations())) {
                    Point screenSize = CollectionUtils.getScreenSize(mapContext.getContext());
                    // Padding is 10% of the shorter screen side; a 1080x1920 screen gives min(108,
                    // 192) = 108 pixels.
                    int paddingClusterZoom = (int) Math.min(screenSize.x * 0.1, screenSize.y * 0.1);
                    MPIMapProvider mpMapProvider = mapContext.getMapControl().getMapProvider();
                    if (mpMapProvider != null) {
                        ThreadManager.runOnDefaultThread(() -> animateToCluster(locationCluster, paddingClusterZoom));
                    }
                }
                return true;
            }
        } else if (location != null) {
            if (markerClickListener != null) {
                // If the app's listener consumes a known location's click, the click is logged and
                // default selection is skipped. If the listener returns false, the location is
                // still selected below.
                if (markerClickListener.onMarkerClick(marker)) {
                    final LogEvent entry = LogEvent.create(EventCategory.Map, EventAction.MapClicked)
                            .putParameter("location_type", location.getType());
                    Logger.getInstance().addEntry(entry);
                    return true;
                }
            }
        }

        // With a location, selection always consumes the click. Without one, the app listener
        // decides. With neither, false lets the provider apply its own handling.
        if (location != null) {
            catchEvent = onLocationClicked(location);
        } else if (markerClickListener != null) {
            catchEvent = markerClickListener.onMarkerClick(marker);
        }

        return catchEvent;
    }


    // OnInfoWindowClick
    private void onInfoWindowClick(MPIMarker marker) {
        if (infoWindowClickHandler != null) {
            infoWindowClickHandler.onInfoWindowClick(marker);
        }
    }

    /**
     * Close events are routed to infoWindowClickCallback, not to the click handler.
     */
    private void onInfoWindowCloseClick(MPIMarker marker) {
        if (null != infoWindowClickCallback) {
            infoWindowClickCallback.onInfoWindowClick(marker);
        }
    }

    /**
     * Pushes whatever the fields hold at this moment. Before wireMapListeners, or after
     * clearListeners, this registers nulls on the provider.
     */
    void attachListeners(final MPIMapProvider mapProvider) {
        mapProvider.setOnMapClickListener(externalMapClickListener);
        mapProvider.setOnMarkerClickListener(locationMarkerClickListener);
        mapProvider.setOnGroundoverlayClickListener(groundoverlayClickListener);
        mapProvider.setOnExtrusionClickListener(extrusionClickListener);
        mapProvider.setOnModel3DClickListener(model3DClickListener);
        mapProvider.setOnInfoWindowClickListener(infoWindowClickListener);
        mapProvider.setOnInfoWindowCloseListener(infoWindowCloseListener);
        mapProvider.setOnCameraEventListener(cameraEventListener);
    }

    /**
     * Each lambda captures this instance, so the provider calls back into the current dispatcher
     * state, including app listeners that are replaced later.
     */
    void wireMapListeners() {
        externalMapClickListener = (location) -> onMapClick(location);
        groundoverlayClickListener = (id) -> onGroundoverlayClick(id);
        extrusionClickListener = (id) -> onExtrusionClick(id);
        model3DClickListener = (id) -> onModel3DClick(id);
        locationMarkerClickListener = (marker) -> onLocationMarkerClick(marker);
        infoWindowClickListener = (marker) -> onInfoWindowClick(marker);
        infoWindowCloseListener = (marker) -> onInfoWindowCloseClick(marker);
        cameraEventListener = (event) -> onCameraEvent(event);
    }

    private void onCameraEvent(MPCameraEvent event) {
        // Only these six event kinds reach the view delegate; any other value, such as FINISHED,
        // goes only to the registered camera listeners.
        switch (event) {
            case IDLE:
            case MOVE_STARTED_GESTURE:
            case MOVE_STARTED_API_ANIMATION:
            case MOVE_STARTED_DEVELOPER_ANIMATION:
            case MOVE_CANCELLED:
            case ON_MOVE:
                venueController.onCameraEvent(event);
                break;
        }

        // The collection takes a Kotlin function, so dispatchCameraEvent returns Unit.
        cameraEventListeners.invoke((listener) -> dispatchCameraEvent(event, listener));
    }

    private void onFloorChanged(MPFloor floor) {
        if (floorSelectedListener != null) {
            floorSelectedListener.onFloorSelected(floor.getFloorIndex());
        }
    }

    private void onGroundoverlayClick(String id) {
        // Ground overlay, extrusion and 3D model clicks all select by id with zoom-to-fit off, so
        // the camera does not refit to the feature.
        selectionController.selectLocationById(id, new MPSelectionBehavior.Builder().setZoomToFit(false).build());
    }

    private void onExtrusionClick(String id) {
        selectionController.selectLocationById(id, new MPSelectionBehavior.Builder().setZoomToFit(false).build());
    }

    private void onModel3DClick(String id) {
        selectionController.selectLocationById(id, new MPSelectionBehavior.Builder().setZoomToFit(false).build());
    }

    private void onMapClick(MPLatLng location) {
        Logger.getInstance().addEntry(LogEvent.create(EventCategory.Map, EventAction.MapClicked));
        // The current selection is cleared before hit-testing, so a click that hits nothing leaves
        // nothing selected.
        selectionController.deselectLocation();

        if (location != null) {
            // The point is stored in camera state and read back from there, so MapClickHandler
            // uses the same stored value.
            mapContext.getMapOptions().getCameraState().setClickedPoint(location);
            MapState ctx = mapContext.getMapOptions();
            if (ctx.getCameraState().getMapProvider() != null) {
                // Hit-testing runs on the location thread with the projection, floor index and
                // visible locations captured now. A hit comes back through onLocationClick, and
                // the app's map-click listener is handed along.
                ThreadManager.runOnLocationThread(new MapClickHandler(ctx.getCameraState().getClickedPoint(), ctx.getCameraState().getMapProvider().getCameraOperator().getProjection(), (loc) -> onLocationClick(loc), mapContext.getContext(), ctx.getFloorIndex(), venueController.getVisibleLocations(), mapClickListener));
            }
        }
    }

    /**
     * Posts the selection to the default thread and returns false at once, before the location is
     * selected.
     */
    private boolean onLocationClick(MPLocation location) {
        ThreadManager.runOnDefaultThread(() -> processLocationClick(location));
        return false;
    }

    private void processLocationClick(MPLocation location) {
        onLocationClicked(location);
    }

    // Public Interface Methods
    void clearListeners() {
        final MapState ctx = mapContext.getMapOptions();
        // Provider listeners are detached first, while the provider is still reachable from camera
        // state.
        if (ctx.getCameraState().getMapProvider() != null) {
            clearProviderListeners(ctx.getCameraState().getMapProvider());
        }
        mapControlReadyListener = null;
        floorSelectedListener = null;
        mapClickListener = null;
        markerClickListener = null;
        infoWindowClickHandler = null;
        infoWindowClickCallback = null;
        buildingFoundListener = null;
        externalMapClickListener = null;
        locationMarkerClickListener = null;
        groundoverlayClickListener = null;
        extrusionClickListener = null;
        model3DClickListener = null;
        infoWindowClickListener = null;
        infoWindowCloseListener = null;
        cameraEventListener = null;
        clusterClickListener = null;
        locationSelectedListener = null;

        // The null check lets repeated calls skip the unregister step after the first removal.
        if (positionUpdateListener != null) {
            QuadaRix.getInternal().removeOnPositionUpdateListener(positionUpdateListener);
            positionUpdateListener = null;
        }
    }

    void onMapError(MIError error) {
        // Does nothing when no ready listener is waiting or the host has lost its context.
        if (mapControlReadyListener != null && mapContext.getContext() != null) {
            ThreadManager.runOnDefaultThread(() -> {
                notifyMapControlReady(error);
            });
        }
    }

    private void notifyMapControlReady(MIError error) {
        // Checked again because the listener may be cleared between posting and running. The
        // listener is nulled after one call, so it is notified at most once. The IDLE event that
        // follows requires wireMapListeners to have run so that cameraEventListener is set.
        if (mapControlReadyListener != null) {
            mapControlReadyListener.onMapControlReady(mapContext.getMapControl(), error);
            mapControlReadyListener = null;
            cameraEventListener.onCameraEvent(MPCameraEvent.IDLE);
        }
    }

    private void clearProviderListeners(MPIMapProvider mapProvider) {
        mapProvider.setOnMapClickListener(null);
        mapProvider.setOnMarkerClickListener(null);
        mapProvider.setOnGroundoverlayClickListener(null);
        mapProvider.setOnExtrusionClickListener(null);
        mapProvider.setOnModel3DClickListener(null);
        mapProvider.setOnInfoWindowClickListener(null);
        mapProvider.setOnInfoWindowCloseListener(null);
        mapProvider.setOnCameraEventListener(null);
    }

    /**
     * Forgets the will-update listener an earlier map left on the shared location tracker.
     */
    void dispose() {
        LocationUpdateTracker.getInstance().setListener(null);
    }

    // Method Listener Adders
    void setLocationSelectedListener(OnLocationSelectedListener listener) {
        this.locationSelectedListener = listener;
    }

    void setVenueFoundListener(OnVenueFoundAtCameraTargetListener listener) {
        venueFoundListener = listener;
    }

    void setBuildingFoundListener(OnBuildingFoundAtCameraTargetListener listener) {
        buildingFoundListener = listener;
    }

    void setMapClickListener(MPOnMapClickListener listener) {
        mapClickListener = listener;
    }

    void setClusterClickListener(OnLocationClusterClickListener listener) {
        clusterClickListener = listener;
    }

    void setMarkerClickListener(MPOnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    void setInfoWindowClickHandler(MPOnInfoWindowClickListener listener) {
        infoWindowClickHandler = listener;
    }

    void setInfoWindowClickCallback(MPOnInfoWindowClickListener listener) {
        infoWindowClickCallback = listener;
    }

    void setMapControlReadyListener(OnMapControlReadyListener listener) {
        mapControlReadyListener = listener;
    }

    /**
     * The tracker is a shared singleton, so this listener holds across dispatcher instances until
     * dispose clears it.
     */
    void setOnWillUpdateLocationsOnMap(OnWillUpdateLocationsOnMap listener) {
        LocationUpdateTracker.getInstance().setListener(listener);
    }

    void addCameraEventListener(MPCameraEventListener listener) {
        cameraEventListeners.add(listener);
    }

    void removeCameraEventListener(MPCameraEventListener listener) {
        // Removal holds the collection's monitor.
        synchronized (cameraEventListeners) {
            cameraEventListeners.remove(listener);
        }
    }

    void addFloorUpdateListener(OnFloorUpdateListener listener) {
        floorUpdateListeners.add(listener);
    }

    void removeFloorUpdateListener(OnFloorUpdateListener listener) {
        floorUpdateListeners.remove(listener);
    }

    boolean onLocationClicked(MPLocation location) {
        if (location != null) {
            final LogEvent entry = LogEvent.create(EventCategory.Map, EventAction.MapClicked)
                    .putParameter("location_type", location.getType());
            Logger.getInstance().addEntry(entry);

            // The info window is shown only for a location that is not excluded while the location
            // source is visible. The camera moves with duration 0, floor changes are allowed and
            // zoom-to-fit is off.
            final boolean animateToLocation =  !location.excluded && mapContext.getLocationSource().isVisible();
            selectionController.selectLocation(location, new MPSelectionBehavior.Builder().setMoveCamera(true).setShowInfoWindow(animateToLocation).setAnimationDuration(0).setZoomToFit(false).setAllowFloorChange(true).build());
        }

        // Returns true even for a null location, so callers treat the click as consumed.
        return true;
    }

    MapHost getMapState() {
        return mapContext;
    }

    OnLocationSelectedListener getLocationSelectedListener() {
        return locationSelectedListener;
    }

    private void onFloorSelected(int floorIndex) {
        // The venue tracker receives the floor index through onZoomChanged before the floor
        // listeners are notified.
        TileOverlayManager tileOverlayManager = getMapState().getMapOptions().getVenueTracker();
        if (tileOverlayManager != null) {
            tileOverlayManager.onZoomChanged(floorIndex);
        }

        MapState mapContext = getMapState().getMapOptions();
        // Each floor listener receives the state's building and the new index; the local
        // mapContext here shadows the MapHost field.
        floorUpdateListeners.invoke((listener) -> notifyFloorListener(mapContext, floorIndex, listener));

        if (mapContext == null) {
            return;
        }

        // Interaction is enabled only on a real floor change: previous 1 and new 2 gives true,
        // while a repeat of the same index gives false.
        boolean isTransition = mapContext.getPreviousFloorIndex() != floorIndex;
        venueController.setInteractive(isTransition);
    }

    private static Unit notifyFloorListener(MapState mapContext, int floorIndex, OnFloorUpdateListener listener) {
        listener.onFloorUpdate(mapContext.getBuilding(), floorIndex);
        return Unit.INSTANCE;
    }

    private static Unit dispatchCameraEvent(MPCameraEvent event, MPCameraEventListener listener) {
        listener.onCameraEvent(event);
        return Unit.INSTANCE;
    }

    private void animateToCluster(LocationCluster locationCluster, int paddingClusterZoom) {
        // Animates over 1000 ms to the cluster bounds with the computed padding. The map provider
        // is fetched again here from the map control.
        mapContext.getMapControl().getMapProvider().getCameraOperator().animateCamera(locationCluster.getBounds(), 1000, paddingClusterZoom, (event) -> onCameraMoveFinished(event));
    }

    private void onCameraMoveFinished(MPCameraEvent event) {
        // Only FINISHED re-enables interaction; other camera events in the callback are ignored.
        if (event == MPCameraEvent.FINISHED) {
            venueController.setInteractive(true);
        }
    }

    OnFloorSelectedListener getFloorSelectedListener() {
        return floorSelectedListener;
    }

    FloorHolder getFloorContext() {
        return cameraFloorListener;
    }

    OnVenueFoundAtCameraTargetListener getVenueFoundListener() {
        return venueFoundListener;
    }

    OnBuildingFoundAtCameraTargetListener getBuildingFoundListener() {
        return buildingFoundListener;
    }

    OnSyncDataReadyListener getSyncDataListener() {
        return syncDataListener;
    }

    OnMapControlReadyListener getMapControlReadyListener() {
        return mapControlReadyListener;
    }
}
