/*
 * Keeps the map's shared runtime state: the CameraState it creates, the current building and
 * venue, the current and previous floor index, the selected user location, a lock-guarded position
 * history, view flags, and location clusters keyed by cluster key. Setting a building or venue can
 * auto-select its default floor, and it notifies the matching found listener when the id changes.
 * Position results are stored and then handed to ThreadManager.runOnDefaultThread, where they
 * update the selection floor and the map view helper.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class MapState {

    private TileOverlayManager venueTracker;

    private final CameraState cameraState;
    private MPLocation         userLocation;
    private MPBuilding         building;
    private MPVenue            venue;
    private final List         positionHistory;

    private MPPositionResultInterface lastPositionResult;

    private boolean liveTracking;
    private boolean moving;
    private boolean fixedPosition;
    /** Set once the render loop has prepared its first location list. */
    private boolean locationsPrepared;
    private boolean settled;
    private boolean featuresHidden;
    private boolean navigating;

    /**
     * Integer.MAX_VALUE marks that no floor has been chosen yet, and setBuilding and setVenue only
     * auto-select a default floor while this value is still in place.
     */
    private int     floorIndex = Integer.MAX_VALUE;
    private int     previousFloorIndex;

    private final MapControl mapControl;

    /**
     * A later putEntry with an existing cluster key replaces the earlier cluster.
     */
    private final HashMap<String, LocationCluster> entriesById = new HashMap<>();

    private List cachedList = new ArrayList<>(6);

    MapState(MapControl mapControl) {

        this.mapControl          = mapControl;
        this.positionHistory     = new ArrayList<>();
        this.previousFloorIndex  = Integer.MAX_VALUE;
        this.floorIndex          = Integer.MAX_VALUE;
        this.cameraState         = new CameraState(mapControl);
    }

    MPBuilding getBuilding() {
        return building;
    }

    int getFloorIndex() {
        return floorIndex;
    }

    void clearEntries() {
        entriesById.clear();
    }

    void setFloorIndex(int floorIndex) {
        // Example: starting from MAX_VALUE, setFloorIndex(2) and then setFloorIndex(3) leave
        // previous at 2 and current at 3.
        previousFloorIndex = this.floorIndex;
        this.floorIndex = floorIndex;
    }

    boolean isLiveTracking() {
        return liveTracking;
    }

    void setFixedPosition(boolean fixedPosition) {
        this.fixedPosition = fixedPosition;
    }

    void setBuilding(MPBuilding building) {
        // A null building counts as id "", so moving to or from null counts as a change. Two
        // objects with the same id do not fire the listener.
        String newBuildingId = (building != null) ? building.getId() : "";
        String oldBuildingId = (this.building != null) ? this.building.getId() : "";

        // The field is assigned before the floor selection and the listener call, so the listener
        // receives the new building.
        this.building = building;

        if(this.building != null
           && floorIndex == Integer.MAX_VALUE
           && mapControl.getFloorSelectionMode() == MPSelectionMode.AUTOMATIC) {

            mapControl.selectFloor( building.getDefaultFloorIndex() );
        }

        if(!newBuildingId.equals(oldBuildingId)) {
            OnBuildingFoundAtCameraTargetListener mapListener = mapControl.getMapManager().getBuildingFoundListener();

            if(mapListener != null) mapListener.onBuildingFoundAtCameraTargetListener(this.building);
        }
    }

    void setPositionResult(MPPositionResultInterface result) {
        this.lastPositionResult = result;
        notifyPositionChanged(result);
    }

    void setFeaturesHidden(boolean featuresHidden) {
        this.featuresHidden = featuresHidden;
    }

    void setMoving(boolean moving) {
        this.moving = moving;

        // The refresh is skipped when no map view helper exists yet, but the flag is still
        // recorded.
        if(mapControl.getMapViewHelper() != null) {
            mapControl.getMapViewHelper().requestRefresh();
        }
    }

    void putEntry(LocationCluster entry) {
        String key = entry.getClusterKey();
        entriesById.put(key, entry);
    }

    LocationCluster getEntry(String locationId) {
        // Lookups use the same key that putEntry stored under, which is the cluster's key.
        return entriesById.get(locationId);
    }

    void setLiveTracking(boolean liveTracking) {
        this.liveTracking = liveTracking;
    }

    void setVenueTracker(TileOverlayManager venueTracker) {
        this.venueTracker = venueTracker;
    }

    void setLocationsPrepared(boolean locationsPrepared) {
        this.locationsPrepared = locationsPrepared;
    }

    boolean isFixedPosition() {
        return fixedPosition;
    }

    /**
     * Requires the camera state to have a provider. getHiddenFeatures has the same requirement.
     */
    void setHiddenFeatures( List<MPFeatureType> features ) {
        cameraState.getMapProvider().setHiddenFeatures( features );
    }

    void setVenue(MPVenue venue) {
        String newVenueId = (venue != null) ? venue.getId() : "";
        String oldVenueId = (this.venue != null) ? this.venue.getId() : "";

        // A null venue is not passed to the tracker, which keeps whatever venue it already had.
        if(venueTracker != null && venue != null) {
            venueTracker.setVenue(venue);
        }

        this.venue = venue;

        if(this.venue != null
           && floorIndex == Integer.MAX_VALUE
           && mapControl.getFloorSelectionMode() == MPSelectionMode.AUTOMATIC) {

            mapControl.selectFloor( this.venue.getDefaultFloor() );
        }

        if(!newVenueId.equals(oldVenueId)) {
            OnVenueFoundAtCameraTargetListener mapListener = mapControl.getMapManager().getVenueFoundListener();

            if(mapListener != null) mapListener.onVenueFoundAtCameraTargetListener(this.venue);
        }
    }

    void replacePositionHistory(List points) {
        // Locking on the list makes the clear and addAll appear to getPositionHistory as one step.
        synchronized(positionHistory) {
            positionHistory.clear();
            positionHistory.addAll(points);
        }
    }

    private void applyPositionResult(MPPositionResultInterface result) {

        boolean hasFloorIndex = false;
        int floorIndexNumber  = Integer.MAX_VALUE;

        if(result != null) {
            hasFloorIndex = result.hasFloor();

            if(hasFloorIndex) floorIndexNumber = result.getFloorIndex();
        }

        // if floorIndex is specified, the current floor is changed to this new floor.
        // if floorIndex is not specified, floorIndex becomes 0.
        mapControl.getModeManager().getSelectionState().setFloorIndex( hasFloorIndex ? floorIndexNumber : 0 );
        // Without a floor, the selection falls back to floor 0 while the user-position floor stays
        // at MAX_VALUE. A result on floor 3 sets both to 3.
        mapControl.getModeManager().getSelectionState().setUserPositionFloor( floorIndexNumber );

        if(mapControl.getMapViewHelper() != null) {
            mapControl.getMapViewHelper().updatePosition(result);
        }
    }

    final void notifyPositionChanged(MPPositionResultInterface positionResult) {

        // Without a context or a map provider, nothing is scheduled. setPositionResult has already
        // stored the result, so it is kept but not applied.
        if(mapControl.getContext() != null && cameraState.getMapProvider() != null) {

            ThreadManager.runOnDefaultThread(() -> applyPositionResult(positionResult));
        }
    }

    /**
     * Selecting a location marks it selected and unmarks the one selected before. Passing null
     * unmarks the previous location before forgetting it.
     */
    void setUserLocation(MPLocation location) {
        if(location != null){
            // Selecting the location that is already selected skips the unmarking step and only
            // marks it again.
            if(userLocation != null && userLocation != location) userLocation.setSelectionState(false, false);
            userLocation = location;
            userLocation.setSelectionState(true, false);
        }
        else {
            if(userLocation != null) userLocation.setSelectionState(false, false);
            userLocation = null;
        }
    }

    MPVenue getVenue() {
        return venue;
    }

    List getPositionHistory() {

        synchronized(positionHistory) {
            // Returns a copy made under the lock, so callers can iterate it while another thread
            // replaces the history.
            return new ArrayList<>(positionHistory);
        }
    }

    boolean isMoving() {
        return moving;
    }

    List<MPFeatureType> getHiddenFeatures() {
        return cameraState.getMapProvider().getHiddenFeatures();
    }

    boolean isSettled() {
        return settled;
    }

    boolean isNavigating() {
        return navigating;
    }

    CameraState getCameraState() {
        return cameraState;
    }

    int getPreviousFloorIndex() {
        return previousFloorIndex;
    }

    MPLocation getUserLocation() {
        return userLocation;
    }

    TileOverlayManager getVenueTracker() {
        return venueTracker;
    }
}
