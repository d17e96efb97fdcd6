/*
 * Tracks what is selected on the map, namely the location, floor, venue and building, and pushes
 * each change into the MapState from mapHolder, the floor selector presenter and the map provider.
 * selectLocation is the main path: it records the location, notifies the selection listener, may
 * switch floor, highlights the location on the provider, shifts the camera target so the marker
 * stays clear of the screen edges, and moves or animates the camera. Venue results arriving
 * through venueListener lead to a search for the visible building nearest the camera target, which
 * then updates the building.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPIMarker;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import java.util.List;

/**
 * This is an internal class that keeps track of the current selection state and notifies interested
 * parties via a listener.
 */

class SelectionController {

    /**
     * Bound to updateVenue, so each venue reported through this listener also starts the building
     * search.
     */
    final OnVenueFoundAtCameraTargetListener venueListener = this::updateVenue;
    private MapHost mapHolder;
    private final MapViewDelegate mapViewHolder;
    private final MapEventHandler selectionCallbacks;
    private MPSelectionMode selectionMode;
    private MPSelectionMode venueSelectionMode;
    private final FloorSelectorPresenter selectionState;

    void deselectAll() {
        // The view hears about a deselection only when a selected location was really cleared. The
        // provider is asked to deselect either way.
        boolean distpached = clearSelection(null);

        if (distpached) {
            this.mapViewHolder.onLocationDeselected();
        }
    }

    boolean clearSelection(MPIMarker clearForMarker) {
        // With no marker, the cleared location is the current selection in MapState. With a
        // marker, it is the location behind that marker, yet MapState's selection is still set to
        // null in both cases. The method returns true only when a location was found.
        final MapState mapState = mapHolder.getMapOptions();
        MPLocation current;
        if (clearForMarker == null) {
            current = mapState.getUserLocation();
        } else {
            current = mapViewHolder.getLocationForMarker(clearForMarker);
        }

        //noinspection ConstantConditions
        if(mapHolder.getMapControl().getMapProvider() != null) {
            mapHolder.getMapControl().getMapProvider().deselectLocation();
        }

        boolean didClear = false;
        if (current != null) {
            mapState.setUserLocation(null);
            current.setSelectionState(false, false);
            didClear = true;
        }

        return didClear;
    }

    void selectFloor(final int floorIndex) {
        final MapState mapState = mapHolder.getMapOptions();
        // The floor selector is updated first and the render loop is signalled even when no map
        // provider exists. Only the venue tracker step needs the provider.
        selectionState.setFloorIndex(floorIndex);

        this.mapViewHolder.onReset();

        MapRenderLoop.readyListener.onResult();

        MPIMapProvider map = mapState.getCameraState().getMapProvider();

        if (map == null) {
            return;
        }

        TileOverlayManager overlayManager = mapState.getVenueTracker();
        if (overlayManager != null) {
            overlayManager.onZoomChanged(mapState.getFloorIndex());
        }
    }

    // Looks for the building within the visible region that is closest to the camera target and hands it
    // (or null) to the listener.
    final void findBuildingAtCameraTarget(OnBuildingFoundAtCameraTargetListener listener) {

        MPBuildingCollection buildingModel;
        MPBuilding nearestBuilding = null;

        MapState mapState = mapHolder.getMapOptions();
        MPIMapProvider map = mapState.getCameraState().getMapProvider();

        MPLatLngBounds viewport = null;

        try {
            // Reading the visible region can throw IllegalStateException. It is logged, viewport
            // stays null, and the listener then receives null.
            viewport = map.getCameraOperator().getProjection().getVisibleRegion().latLngBounds;
        } catch (IllegalStateException ex) {
            MPDebugLog.LogE(TAG, "IllegalStateException caught: " + ex.getMessage());
        }

        MPLatLng cameraPos = map.getCameraOperator().getCameraPosition().getTarget();

        buildingModel = QuadaRix.getBuildings();
        if (buildingModel != null && viewport != null) {
            List<MPBuilding> candidates = buildingModel.getBuildingsInBounds(viewport);
            if (candidates != null && !candidates.isEmpty()) {
                nearestBuilding = MPBuildingCollection.getBuildingClosestToCameraTarget(cameraPos, candidates);
            }
        }

        // The listener is always called. It receives null when there are no buildings, no viewport
        // or no building in view.
        listener.onBuildingFoundAtCameraTargetListener(nearestBuilding);
    }

    private void updateBuilding(final MPBuilding building) {
        final MapState mapState = mapHolder.getMapOptions();
        // A null building maps to an empty id, so a switch to or from no building still counts as
        // a change. Ids are compared ignoring case.
        final String buildingId = building != null ? building.getId() : "";

        MPBuilding currectBuilding = mapState.getBuilding();
        String currectBuildingId = currectBuilding != null ? currectBuilding.getId() : "";

        if (!buildingId.equalsIgnoreCase(currectBuildingId)) {
            // The floor selector always learns the new building, but MapState follows only in
            // AUTOMATIC selection mode.
            selectionState.setBuilding(building);
            if (selectionMode == MPSelectionMode.AUTOMATIC) {
                mapState.setBuilding(building);
            }
        }
    }

    // Updates the venue and then searches for the nearest building.
    private void updateVenue(final MPVenue venue) {
        final MapState mapState = mapHolder.getMapOptions();
        // A null venue also maps to an empty id. Unlike buildings, venue ids are compared with
        // exact case.
        final String venueId = venue != null ? venue.getId() : "";

        MPVenue currectVenue = mapState.getVenue();
        String currectVenueId = currectVenue != null ? currectVenue.getId() : "";

        if (!venueId.equals(currectVenueId)) {
            mapState.setVenue(venue);
        }

        // The building search runs whenever a venue exists, even if the venue did not change.
        // Without a venue, the building is reset to null.
        if (venue != null) {
            this.findBuildingAtCameraTarget((building) -> this.updateBuilding(building));
        } else {
            this.updateBuilding(null);
        }
    }

    /**
     * Does nothing before QuadaRix is initialized. An unknown id passes null on, which
     * deselects everything.
     */
    final void selectLocationById(String id, MPSelectionBehavior model) {
        if(QuadaRix.isInitialized()) {
            selectLocation(QuadaRix.getLocationById(id), model);
        }
    }


    final void selectLocation(MPLocation displayLocation, MPSelectionBehavior model) {

        // The settings are read before the null check, so model must be non-null even when the
        // call only deselects.
        boolean moveCamera = model.getMoveCamera();
        boolean showInfoWindow = model.getShowInfoWindow();
        int animationDuration = model.getAnimationDuration();
        boolean allowFloorChange = model.getAllowFloorChange();
        boolean zoomToFit = model.getZoomToFit();

        //*****************************************************
        if (displayLocation == null) {
            // A null location means deselect. This path returns before the main-thread check
            // below.
            this.deselectAll();
            return;
        }

        SdkPreconditions.requireMainThread();

        // The location is stored and the listener notified before the map provider is checked.
        // Without a map, only the model and the callback change.
        final MapState mapState = this.mapHolder.getMapOptions();

        //*****************************************************
        // Model stuff
        this.mapHolder.getMapOptions().setUserLocation(displayLocation);

        //*****************************************************
        // Callbacks and events
        OnLocationSelectedListener locationSelectedListener = this.selectionCallbacks.getLocationSelectedListener();
        if (locationSelectedListener != null) {
            locationSelectedListener.onLocationSelected(displayLocation);
        }

        //*****************************************************
        // Map and camera stuff
        int locationFloor = displayLocation.getFloorIndex();
        MPIMapProvider map = mapState.getCameraState().getMapProvider();

        if (map == null) {
            return;
        }

        // The floor switch happens before the provider highlights the location and before any
        // camera move, so both see the location's floor.
        if(allowFloorChange) {
            selectFloor(locationFloor);
        }

        // Select the location on the map
        //noinspection ConstantConditions
        if(this.mapHolder.getMapControl().getMapProvider() != null && QuadaRix
                .getInternal()
                .getDisplayRuleManager()
                .get() != null) {

            // The rule is looked up only when both a map provider and a display rule manager
            // exist. Without them, nothing is highlighted and the camera does not move.
            MPDisplayRule rule = QuadaRix
                    .getInternal()
                    .getDisplayRuleManager()
                    .get()
                    .getLocationRule(displayLocation);

            this.mapHolder.getMapControl().getMapProvider().getCameraOperator().getProjection();
            if(rule != null) {
                this.mapHolder.getMapControl().getMapProvider().selectLocation(displayLocation.getLocationId(), showInfoWindow);
            } else {
                this.mapHolder.getMapControl().getMapProvider().selectLocation(displayLocation.getLocationId(), showInfoWindow);
            }

            // Compute the safe area
            Point safePoint = this.mapHolder.getMapControl().getMapProvider().getCameraOperator().getProjection().toScreenLocation(displayLocation.getPosition().getLatLng());

            MPPoint pointToUse = displayLocation.getPosition();

            // Stays true unless the marker icon is found to fit entirely on the screen
            boolean fitToBounds = true;

            // Without a screen point, the clamping is skipped and fitToBounds stays true.
            if(safePoint != null) {


                int x = safePoint.x;
                int y = safePoint.y;


                View view = this.mapViewHolder.getView();
                // Without a view, the method returns here and the camera does not move.
                if (view == null) return;

                int sw = view.getWidth();
                int sh = view.getHeight();

                // Clamping runs only when isWithinMargin reports true for the marker's screen
                // point, using the maximum label height in pixels as margin.
                if (GeoMath.isWithinMargin(x, y, sw, sh, CollectionUtils.dpToPx(LabelLayout.maxLabelHeight))) {
                	
                    // Only the bitmap's size is used, to place a rectangle around the marker's
                    // screen point.
                    Bitmap icon = displayLocation.getMarkerBitmap();

                    int halfIconWidth = (int)(icon.getWidth() * 0.5f);
                    int halfIconHeight = (int)(icon.getHeight() * 0.5f);
                    int paddingX = CollectionUtils.dpToPx(QuadaRix.getInternal().getDisplayRuleManager().get().getDefaultRule().getIconSize().getHeight());
                    int paddingY = CollectionUtils.dpToPx(QuadaRix.getInternal().getDisplayRuleManager().get().getDefaultRule().getIconSize().getHeight());
                    // left and top are the icon's edges minus padding, so a negative value means
                    // it sits past the near padded edge. right and bottom are the far edges minus
                    // the padded screen size, so a positive value means overflow. Example:
                    // sw=1080, paddingX=48, x=1060, icon width 40 gives right = 1060+20-1032 = 48,
                    // so overflowsRight is true.
                    Rect iconRect = new Rect(x - halfIconWidth - paddingX, y - halfIconHeight - paddingY, x + (icon.getWidth()-halfIconWidth) - (sw-paddingX), y + (icon.getHeight()-halfIconHeight) - (sh-paddingX));

                    boolean overflowsLeft = iconRect.left < 0;
                    boolean overflowsTop = iconRect.top < 0;
                    boolean overflowsRight = iconRect.right > 0;
                    boolean overflowsBottom = iconRect.bottom > 0;

                    if(overflowsLeft || overflowsTop || overflowsRight || overflowsBottom) {
                        MPIProjection projection = this.mapHolder.getMapOptions().getCameraState().getMapProvider().getCameraOperator().getProjection();

                        // We need a vector to clamp along:
                        int wDiv2 = sw >> 1;
                        // Example: sw=1080 and sh=1920 give a screen centre of (540, 960).
                        int hDiv2 = sh >> 1;
                        // (cx, cy) points from the marker to the screen centre. slopeYPerX and
                        // slopeXPerY are its slopes, so the shift follows that line.
                        float cx = wDiv2 -x;
                        float cy 	= hDiv2 - y;
                        boolean noHorizontalOverflow = overflowsLeft==false && overflowsRight==false;
                        boolean noVerticalOverflow = overflowsTop==false && overflowsBottom==false;
                        Vector2D clamped;

                        // These are float divisions, so a zero component yields Infinity or NaN
                        // instead of throwing.
                        float slopeYPerX = cy / cx;
                        float slopeXPerY = cx / cy;

                        // Only horizontal overflow, so the shift follows the centre line by the
                        // horizontal amount. In the example above, x=1060 and y=960 give cx=-520
                        // and cy=0. With cX=-48 this gives (-48, -0).
                        if(noVerticalOverflow) {
                            float cX = overflowsLeft ? -iconRect.left : -iconRect.right;
                            clamped = new Vector2D(cX, cX * slopeYPerX);
                        } else if(noHorizontalOverflow){
                            float cY = overflowsTop ? -iconRect.top : -iconRect.bottom;
                            clamped = new Vector2D(cY * slopeXPerY, cY);
                        } else {
                            // Both axes overflow. A candidate shift is taken along the line from
                            // the horizontal overflow (ci) and another from the vertical overflow
                            // (cj), and each axis keeps the component with the larger magnitude.
                            if (overflowsTop) {
                                float ciX = overflowsLeft ? -iconRect.left : -iconRect.right;
                                float ciY = ciX * slopeYPerX;
                                float cjY = -iconRect.top;
                                float cjX = cjY * slopeXPerY;
                                // Final clamping
                                boolean b = Math.abs(ciX) > Math.abs(cjX);
                                boolean d = Math.abs(ciY) > Math.abs(cjY);
                                float clampX = b ? ciX : cjX;
                                float clampY = d ? ciY : cjY;
                                clamped = new Vector2D(clampX, clampY);
                            } else {
                                float ciX = overflowsLeft ? -iconRect.left : -iconRect.right;
                                float ciY = ciX * slopeYPerX;
                                float cjY = -iconRect.bottom;
                                float cjX = cjY * slopeXPerY;
                                // Final clamping
                                boolean b = Math.abs(ciX) > Math.abs(cjX);
                                boolean d = Math.abs(ciY) > Math.abs(cjY);
                                float clampX = b ? ciX : cjX;
                                float clampY = d ? ciY : cjY;
                                clamped = new Vector2D(clampX, clampY);
                            }
                        }

                        // After negation the vector is the overflow itself, (48, 0) in the
                        // example. Adding it to the centre gives (588, 960), and that point
                        // becomes the new camera target, which moves the marker 48 px inward to
                        // x=1012.
                        clamped.negate();

                        Point newPt = new Point((int)(wDiv2 + clamped.x), (int)(hDiv2 + clamped.y));
                        MPLatLng newPos = projection.fromScreenLocation(newPt);
                        // The shifted target is written into the MPPoint returned by
                        // displayLocation.getPosition(), and the position move below uses it.
                        pointToUse.setLatLng(newPos);
                    } else {
                        // The padded icon fits on screen, so zoom-to-fit is skipped in favour of
                        // the position move.
                        fitToBounds = false;
                    }
                }
            }

            if(moveCamera) {
                // Move or animate the camera depending on the animation duration.

                if (zoomToFit && fitToBounds) {
                    // The maximum zoom comes from model first, then from the solution's automated
                    // zoom limit, and otherwise stays null.
                    Double maxZoom = null;
                    if(model.getMaxZoom() != null) {
                        maxZoom = model.getMaxZoom();
                    } else if(QuadaRix.getSolution() != null) {
                        maxZoom = QuadaRix.getSolution().getConfig().getAutomatedZoomLimit();
                    }
                    // Move the map to specified bounds. Floor selection has already adjusted the floor if applicable.
                    MapCameraHelper.moveOrAnimateToBounds(mapState.getCameraState().getMapProvider(), displayLocation.getBounds(), animationDuration != 0, 0, maxZoom);
                } else {
                    // This path is taken when zoomToFit is off or the icon already fits. It
                    // animates whenever animationDuration is non-zero.
                    MPIMapProvider mapProvider = mapState.getCameraState().getMapProvider();

                    // Move the map to an adjusted position. Floor selection has already adjusted the floor if applicable.
                    MapCameraHelper.moveOrAnimateToPosition(mapProvider, mapViewHolder.getCameraPosition(), pointToUse, animationDuration != 0, 0.0f, animationDuration, null);
                }
            }
        }

    }

    // Getters
    FloorSelectorPresenter getSelectionState() {
        return this.selectionState;
    }

    // Setters
    public void setSelectionMode(MPSelectionMode mode) {
        // The mode decides whether updateBuilding also writes the building into MapState.
        this.selectionMode = mode;
    }

    public void setVenueSelectionMode(MPSelectionMode mode) {
        this.venueSelectionMode = mode;
    }

    void selectBuilding(MPBuilding building) {
        // Unlike updateBuilding, this sets MapState's building whatever the selection mode.
        selectionState.setBuilding(building);
        mapHolder.getMapOptions().setBuilding(building);
    }

    MPSelectionMode getSelectionMode() {
        return this.selectionMode;
    }

    public MPSelectionMode getVenueSelectionMode() { return this.venueSelectionMode; }

    SelectionController(MapHost mapHolder, MapViewDelegate mapViewHolder, MapEventHandler selectionHolder, MPSelectionMode selectionMode, MPSelectionMode venueSelectionMode, Integer selectedFloor) {
        this.selectionState = new FloorSelectorPresenter(mapHolder, selectedFloor);
        this.selectionMode = selectionMode;
        this.venueSelectionMode = venueSelectionMode;
        this.mapHolder = mapHolder;
        this.mapViewHolder = mapViewHolder;
        this.selectionCallbacks = selectionHolder;
    }

    static final String TAG = "f3";
}
