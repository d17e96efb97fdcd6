/*
 * Drives the map's location rendering: a small render-state machine decides when refreshes may
 * run, and a background loop turns refresh requests into render tasks. Camera events,
 * location-source events, filter calls and selection calls all end in refreshMap. Once the state
 * has reached MPCONTROL_RENDERING and the SDK or the location source is ready, refreshMap calls
 * requestRender. That posts runRenderLoop once to the render-loop thread and has scheduleUpdate
 * build an UpdateMapLocationsTask on the default thread. The task passes through pendingUpdate
 * under updateLock, and the updating flag keeps one task in flight until signalRenderDone clears
 * it. The class also tracks highlighted locations, fits the camera to filtered results and keeps a
 * watermark view in the container.
 */
package com.quadarix.core;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPICameraOperator;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPIMarker;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Controls the setting/clearing of locations on the MapView. Responds to changes in the MapView (camera events) and API
 * service calls.
 *
 */
class MapRenderLoop
{
    // @formatter:off
    /**
     * Represents the current state of the MPMapControl. 
     */
    private static final int MPCONTROL_NONE       = 0;
    private static final int MPCONTROL_INIT       = 1;
    private static final int MPCONTROL_INITIALIZED= 2;
    private static final int MPCONTROL_SETINITIALVENUE= 3;
    /**
     * The numeric order matters because refreshMap rejects any state below this one. Only
     * RENDERING (4), INTERRUPTED (5), DONE (6) and FAILED (7) let a refresh through.
     */
    private static final int MPCONTROL_RENDERING  = 4;
    private static final int MPCONTROL_INTERRUPTED= 5;
    private static final int MPCONTROL_DONE       = 6;
    private static final int MPCONTROL_FAILED     = 7;
    // @formatter:on

    final MapHost sdk;

    /**
     * Every read and write of renderState goes through this lock, and onRenderStateChanged runs
     * while it is held.
     */
    private final Object stateLock = new Object();   // where we are synchronizing

    private final MapEventHandler callbacks;
    private final SelectionHost selectionManager;

    /**
     * Held weakly so this loop does not keep the container view alive. It starts out empty, so
     * get() returns null until setContainerView is called.
     */
    private WeakReference<View> containerRef = new WeakReference<>( null );

    private volatile int renderState = MPCONTROL_NONE;

    /**
     * The thread name includes this instance's toString, so each loop's thread can be told apart.
     */
    private final HandlerThreadWrapper renderLoop = new HandlerThreadWrapper( "MISDKRenderLoop" + this );

    /**
     * This is the thread most recently started by applyFilter. A newer filter call or release
     * interrupts it.
     */
    private Thread renderThread;

    /**
     * Listen to floor events from the default FloorSelector.
     */
    private final FloorHolder floorSelectedListener;

    private OnPositionUpdateListener positionListener;

    LocationDataListener locationsListener;
    /**
     * This field is static, so it is shared by all instances. Each constructor points it at its
     * own onLocationsChanged, so the most recently built loop receives the calls.
     */
    static MPReadyListener readyListener = MapRenderLoop::noOp;

    private List<MPLocation> locations = new ArrayList<>();

    /**
     * Markers are keyed by string. The cache is handed out through getMarkerCache and emptied by
     * release.
     */
    private final HashMap<String, Marker> markerCache;

    MPClusterIconAdapter clusterIconAdapter;

    static final String TAG   = "b3";
    /**
     * This flag ensures that runRenderLoop is posted only once. startRenderThread sets it and
     * clearMapStyle clears it.
     */
    boolean    renderScheduled = false;
    /**
     * Set when locations change while refreshes cannot run. It is consumed the next time the state
     * changes to MPCONTROL_RENDERING.
     */
    private boolean deferredRefresh = false;
    private View watermarkView;
    private ImageView watermarkImage;
    /**
     * These hold the watermark's margins from its layout at the moment of inflation.
     * updateWatermark adds the current insets to these base values, so repeated calls do not
     * accumulate.
     */
    private int marginStart;
    private int marginTop;
    private int marginEnd;
    private int marginBottom;
    /**
     * Holds the locations highlighted by showLocations. clearLocations unhighlights them and
     * empties the list.
     */
    private final ArrayList<MPLocation> selectedLocations = new ArrayList<>();

    /**
     * Set by applyFilter on the caller's thread and read later in onLocationsRendered on the
     * default thread.
     */
    private boolean singleSelect;

    volatile boolean stopped = false;
    volatile boolean paused  = false;
    /**
     * True from the moment runRenderLoop hands a task to the render thread until signalRenderDone
     * runs. While it is set, the loop skips its wake-ups.
     */
    AtomicBoolean updating = new AtomicBoolean( false );
    private final Object updateLock = new Object();   // guards updating and pendingUpdate
    /**
     * Only the newest task is kept. If a task is scheduled before the loop has taken the previous
     * one, it overwrites that one.
     */
    private UpdateMapLocationsTask pendingUpdate;

    MapRenderLoop( MapHost sdk, MapEventHandler callbacks, SelectionHost selectionManager )
    {
        this.sdk = sdk;
        this.callbacks = callbacks;
        this.selectionManager = selectionManager;

        floorSelectedListener = new FloorSelectedForwarder( callbacks );
        positionListener = new PositionForwarder( sdk );
        locationsListener = new LocationsListener( this );

        // Moving from NONE to INIT calls onRenderStateChanged, which takes no action for INIT.
        setRenderState( MPCONTROL_INIT );
        this.markerCache = new HashMap<>();
        deferredRefresh = false;

        callbacks.dispose();

        // From here on, ready notifications reach this instance, not an earlier one.
        MapRenderLoop.readyListener = this::onLocationsChanged;
        // With fixed position on, prepareLocationList keeps the existing locations list and only
        // empties it.
        setFollowPosition( true );
    }

    /**
     * Returns false when no solution is loaded yet.
     */
    private boolean isSelectionEnabled()
    {
        MPSolution solution = QuadaRix.getSolution();
        if ( solution == null )
        {
            return false;
        }
        return solution.getConfig().isSelectionEnabled();
    }

    private static void noOp()
    {
        // dummy listener
    }

    /**
     * Runs on the default thread because it builds views. The container must be a ViewGroup. When
     * there is no context, the selector is skipped, but the venue lookup still runs.
     */
    private void initFloorSelector()
    {
        Context appCtx = sdk.getContext();
        if ( appCtx != null )
        {
            MPDefaultFloorSelector defaultFloorSelector = new MPDefaultFloorSelector( appCtx );

            FloorSelectorPresenter presenter = selectionManager.getSelectionState();

            presenter.attach( defaultFloorSelector, (ViewGroup) containerRef.get() );
            presenter.setListener( floorSelectedListener );
        }

        showDefaultFloorLocations();
    }

    /**
     * On error, the state stops at SETINITIALVENUE (3), which is below RENDERING, so every
     * refreshMap returns early. On success, the order is: listen for positions, set up the
     * watermark and floor selector, enter RENDERING through onStarted (which also runs any
     * deferred refresh), then give the default venue to the tile overlay.
     */
    final void onInitComplete( MIError placesError )
    {
        if ( placesError != null )
        {
            setRenderState( MPCONTROL_SETINITIALVENUE );
        } else
        {
            final QuadaRixInternal internal = QuadaRix.getInternal();

            internal.addOnPositionUpdateListener( positionListener );

            updateCameraLock();

            initMap();

            onStarted();

            MPVenueCollection venueCollection = QuadaRix.getVenues();
            if( venueCollection != null && venueCollection.getDefaultVenue() != null )
            {
                TileOverlayManager overlayManager = sdk.getMapOptions().getVenueTracker();
                if( overlayManager != null )
                {
                    overlayManager.setVenue( venueCollection.getDefaultVenue() );
                }
            }
        }
    }

    private void initMap()
    {
        // The default selector is created only when none is set and the selector flag is true.
        if ( sdk.getFloorSelector() == null && sdk.isFloorSelectorEnabled() )
        {
            ThreadManager.runOnDefaultThread( this::initFloorSelector );
        }
    }

    /**
     * Shows the watermark when no solution is loaded or the solution does not hide it, then lays
     * it out if it is visible.
     */
    private void updateCameraLock()
    {
        MPSolution solution = QuadaRix.getSolution();
        boolean showWatermark = solution == null || !solution.isWatermarkHidden();
        sdk.getLocationSource().setWatermarkVisible( showWatermark );
        updateWatermarkIfVisible();
    }

    void highlightLocations( List<MPLocation> mpLocationCollection )
    {
        LocationUpdateTracker.getInstance().flushTrackedLocations( mpLocationCollection );
    }

    /**
     * Removes the highlight from the selected locations and clears them.
     */
    void clearLocations()
    {
        // Each location's highlight is cleared before the list is emptied. The refresh then
        // redraws the map without the highlights.
        for ( MPLocation loc : selectedLocations )
        {
            loc.setHighlighted( false );
        }
        selectedLocations.clear();
        refreshMap();
    }

    void setLocationList( List<MPLocation> locations )
    {
        this.locations = locations;
    }

    /**
     * Listeners are unregistered first, and a second call skips them because the fields are null.
     * Setting stopped and notifying under updateLock makes runRenderLoop leave its loop on its
     * next check. Watermark removal is posted to the default thread because it touches views.
     */
    void release()
    {
        QuadaRixInternal internal = QuadaRix.getInternal();
        if ( positionListener != null )
        {
            internal.removeOnPositionUpdateListener( positionListener );
            positionListener = null;
        }

        if ( locationsListener != null )
        {
            internal.removeLocationsUpdatedListener( locationsListener );
            locationsListener = null;
        }

        internal.clearOnInternalStateChangedListener();

        clusterIconAdapter = null;

        if ( markerCache != null )
        {
            markerCache.clear();
        }

        if ( renderThread != null )
        {
            renderThread.interrupt();
        }

        synchronized ( updateLock )
        {
            stopped = true;
            updateLock.notifyAll();
        }

        ThreadManager.runOnDefaultThread( this::removeWatermark );
    }

    final void onStarted()
    {
        // The list is emptied before the switch to RENDERING, because that switch may run a
        // deferred refresh.
        prepareLocationList();

        setRenderState( MPCONTROL_RENDERING );

        callbacks.onError( null );
    }

    /**
     * Refreshes the map when the zoom level or the locations in the visible region change.
     */
    synchronized void onCameraEvent( MPCameraEvent action )
    {
        MapState mapOptions = sdk.getMapOptions();
        if ( mapOptions.getCameraState().getMapProvider() == null )
        {
            return;
        }
        mapOptions.getCameraState().updateCameraPosition();
        mapOptions.getCameraState().updateProjection();
        float newZoom = mapOptions.getCameraState().getCameraPosition().getZoom();

        if ( !isRendering() )
        {
            return;
        }

        switch ( action )
        {
            case MOVE_STARTED_GESTURE:
            case ON_MOVE:
            case MOVE_STARTED_DEVELOPER_ANIMATION:
            case MOVE_STARTED_API_ANIMATION:
                break;
            default:
                if ( QuadaRix.getVenues() != null )
                {
                    findVenueAtCameraTarget( selectionManager.getVenueFoundListener() );
                }
                break;
        }

        // Only the integer parts of the zoom levels are compared. For example, 17.2 to 17.9 stays
        // at 17 and falls to the else branch, while 17.9 to 18.1 refreshes. lastZoom changes only
        // when a refresh happens.
        if ( (int) newZoom != (int) mapOptions.getCameraState().getLastZoom() )
        {
            mapOptions.getCameraState().setLastZoom( newZoom );
            selectionManager.getSelectionState().onZoomLevelChanged( newZoom );

            refreshMap();
        } else
        {
            MPIProjection projection = mapOptions.getCameraState().getProjection();
            MPMapExtend newExtent = new MPMapExtend( projection.getVisibleRegion().latLngBounds );
            Set<MPLocation> newLocs = new HashSet<>( QuadaRix.getInternal().getLocationService().getLocationsWithin( newExtent ) );

            // A refresh happens only when locations that were not visible before come into view.
            // Panning so that a subset of the old set is visible does not redraw, but the stored
            // set still shrinks to the new one.
            if ( !visibleLocations.containsAll( newLocs ) )
            {
                mapOptions.getCameraState().setLastZoom( newZoom );
                refreshMap();
            }

            visibleLocations = newLocs;
        }
    }

    /**
     * Holds the locations found in the visible region at the last camera event that did not change
     * the integer zoom.
     */
    private Set<MPLocation> visibleLocations = new HashSet<MPLocation>();

    void markDeferredRefresh()
    {
        deferredRefresh = true;
    }

    /**
     * A refresh goes ahead only when the state is at least MPCONTROL_RENDERING and either the SDK
     * is READY or the location service reports AVAILABLE. Otherwise the request is dropped.
     */
    void refreshMap()
    {
        if ( this.containerRef == null || getRenderState() < MPCONTROL_RENDERING )
        {
            return;
        }

        final QuadaRixInternal quadaRix = QuadaRix.getInternal();
        if ( quadaRix.getState() == QuadaRixState.READY || quadaRix.getLocationService()
                                                                            .getStatus() == MPLocationSourceStatus.AVAILABLE )
        {
            requestRender();
        }
    }

    /**
     * Runs on the thread started by applyFilter. The position history is replaced there, and the
     * selection decision is posted to the default thread.
     */
    private void selectLocationsSafely( List<MPLocation> locatons )
    {
        Context c = sdk.getContext();
        MapState mapOptions = sdk.getMapOptions();

        if ( c == null || mapOptions.getCameraState().getMapProvider() == null )
        {
            return;
        }

        mapOptions.replacePositionHistory( locatons );

        ThreadManager.runOnDefaultThread( () -> onLocationsRendered( locatons, mapOptions ) );
    }

    /**
     * Each render config built by scheduleUpdate reads this typeface, so a new typeface takes
     * effect from the next render.
     */
    private Typeface typeface = Typeface.DEFAULT;

    final void setTypeface( Typeface tf )
    {
        typeface = tf;
    }

    /**
     * Sets the 'Fixed position' of the camera.
     *
     * @param lock boolean
     */
    void setFollowPosition( boolean lock )
    {
        sdk.getMapOptions().setFixedPosition( lock );
    }

    /**
     * Returns the location with the id of the given marker, or null.
     */
    final MPLocation getLocationForMarker( MPIMarker m )
    {
        MPLocation location = null;
        if ( m != null && QuadaRix.getLocationById( m.getId() ) != null )
        {
            location = QuadaRix.getLocationById( m.getId() );
        }

        return location;
    }

    /**
     * If reading the projection throws IllegalStateException, visibleRegion stays null and the
     * listener receives a null venue. A camera target of exactly (0, 0) returns before the
     * listener is called at all. The map provider must be non-null when this is called.
     */
    void findVenueAtCameraTarget( OnVenueFoundAtCameraTargetListener listener )
    {
        MPVenue venue = null;

        MPVenueCollection vc = QuadaRix.getVenues();
        MPLatLngBounds visibleRegion = null;

        MPIMapProvider m = sdk.getMapOptions().getCameraState().getMapProvider();

        try
        {
            visibleRegion = m.getCameraOperator().getProjection().getVisibleRegion().latLngBounds;
        } catch ( IllegalStateException exceptionWhileCheckingProjection )
        {
            MPDebugLog.LogE( TAG, "IllegalStateException caught: " + exceptionWhileCheckingProjection.getMessage() );
        }

        MPLatLng cameraTarget = m.getCameraOperator().getCameraPosition().getTarget();
        if ( cameraTarget.getLat() == 0 && cameraTarget.getLng() == 0 )
        {
            return;
        }

        if ( vc != null && visibleRegion != null )
        {
            List<MPVenue> venues = vc.getVenuesInBounds( visibleRegion );
            if ( venues != null && !venues.isEmpty() )
            {
                venue = MPVenueCollection.getVenueClosestToCameraTarget( cameraTarget, venues );
            }
        }

        listener.onVenueFoundAtCameraTargetListener( venue );
    }

    /**
     * Setting the same state again does nothing. For example, RENDERING to RENDERING does not run
     * onRenderStateChanged, so a deferred refresh is not consumed twice.
     */
    void setRenderState( int state )
    {
        synchronized ( stateLock )
        {
            if ( state != renderState )
            {
                renderState = state;

                onRenderStateChanged( state );
            }
        }
    }

    /**
     * Runs a deferred refresh once rendering starts.
     *
     * @param newState
     */
    final void onRenderStateChanged( int newState )
    {
        // Called with stateLock held. The call from refreshMap to getRenderState takes the same
        // lock again, which Java monitors allow.
        switch ( newState )
        {
            case MPCONTROL_RENDERING:
                if ( deferredRefresh )
                {
                    // The refresh runs before the flag is cleared. If refreshMap drops the request
                    // because the SDK or source is not ready, the deferred refresh is lost anyway.
                    refreshMap();

                    deferredRefresh = false;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Removes user selection from the maps view.
     */
    void clearSelection()
    {
        // Must run on the main thread. The method returns without changes when there is no context
        // or the SDK is not ready.
        SdkPreconditions.requireMainThread();

        if ( sdk.getContext() == null || !QuadaRix.isReady() )
        {
            return;
        }

        sdk.getMapOptions().replacePositionHistory( new ArrayList<>() );

        selectionManager.deselectLocation();

        // Forcing RENDERING lets the refresh below pass the state check, and it runs any deferred
        // refresh when the state actually changes.
        setRenderState( MPCONTROL_RENDERING );

        refreshMap();
    }

    void setContainerView( View view )
    {
        containerRef = new WeakReference<>( view );
    }

    /**
     * The view is inflated once. Under LTR the image is placed at the end with FIT_END, and under
     * RTL at the start with FIT_START. The view is added to the container only at inflation, and
     * only if a container is present then.
     */
    private void updateWatermark( Context context )
    {
        ViewGroup.MarginLayoutParams layoutParams;

        if ( watermarkView == null )
        {
            watermarkView = LayoutInflater.from( context ).inflate( R.layout.misdk_control_watermark, null, false );
            watermarkImage = watermarkView.findViewById( R.id.mp_watermark );
            final int layoutDirection = context.getResources().getConfiguration().getLayoutDirection();

            if ( layoutDirection == View.LAYOUT_DIRECTION_LTR )
            {
                watermarkImage.setScaleType( ImageView.ScaleType.FIT_END );
            } else if ( layoutDirection == View.LAYOUT_DIRECTION_RTL )
            {
                watermarkImage.setScaleType( ImageView.ScaleType.FIT_START );
            }

            layoutParams = (ViewGroup.MarginLayoutParams) watermarkImage.getLayoutParams();
            marginStart = layoutParams.getMarginStart();
            marginTop = layoutParams.topMargin;
            marginEnd = layoutParams.getMarginEnd();
            marginBottom = layoutParams.bottomMargin;

            if ( containerRef != null && containerRef.get() != null )
            {
                ((ViewGroup) containerRef.get()).addView( watermarkView );
            }
        } else
        {
            layoutParams = (ViewGroup.MarginLayoutParams) watermarkImage.getLayoutParams();
        }

        Insets insets = sdk.getLocationSource().getPadding();

        // Each margin is set to its base value plus the current map padding. For example, a base
        // start margin of 8 with a start inset of 100 gives 108, and a second call with the same
        // insets still gives 108, not 208.
        layoutParams.setMarginStart( marginStart + insets.getStart() );
        layoutParams.topMargin = marginTop + insets.getTop();
        layoutParams.setMarginEnd( marginEnd + insets.getEnd() );
        layoutParams.bottomMargin = marginBottom + insets.getBottom();
        watermarkImage.setLayoutParams( layoutParams );
    }

    /**
     * Also clears containerRef, so getContainerView returns null afterwards. If the container is
     * already gone, the watermark fields keep their views.
     */
    private void removeWatermark()
    {
        if ( containerRef != null && containerRef.get() != null )
        {
            if ( watermarkView != null )
            {
                ((ViewManager) containerRef.get()).removeView( watermarkView );
                watermarkView = null;
                watermarkImage = null;
            }
            containerRef.clear();
        }
    }

    /**
     * Tells whether the current render state allows rendering.
     */
    boolean isRendering()
    {
        return SdkState.isInvalidState( getRenderState() );
    }

    void showLocations( List<MPLocation> filteredLocations, boolean animateCamera, int searchTimeInMs,
                        boolean animateMarkers, Double automatedZoomLimit )
    {
        MapState mapOptions = sdk.getMapOptions();
        // A previous selection is cleared first. clearLocations triggers a refresh of its own.
        if ( !selectedLocations.isEmpty() )
        {
            clearLocations();
        }

        // When no limit is passed, the solution config's automated zoom limit is used. It stays
        // null if no solution is loaded.
        if ( automatedZoomLimit == null )
        {
            MPSolution solution = QuadaRix.getSolution();
            if ( solution != null )
            {
                automatedZoomLimit = solution.getConfig().getAutomatedZoomLimit();
            }
        }

        final Double finalAutomatedZoomLimit = automatedZoomLimit;

        // The camera fit is posted to the default thread, so the highlights and refresh below run
        // before the camera has moved. An empty list skips the fit but still clears and refreshes.
        if ( !filteredLocations.isEmpty() && animateCamera && mapOptions != null )
        {
            MPLatLngBounds.Builder builder = new MPLatLngBounds.Builder();
            for ( MPLocation mpLocation : filteredLocations )
            {
                builder.include( mpLocation.getPoint().getLatLng() );
            }

            ThreadManager.runOnDefaultThread( () -> fitBounds( mapOptions, builder, animateCamera, searchTimeInMs,
                                                               animateMarkers, finalAutomatedZoomLimit ) );
        }
        for ( MPLocation location : filteredLocations )
        {
            location.setHighlighted( true );
            selectedLocations.add( location );
        }
        refreshMap();
    }

    private void fitBounds( MapState mapOptions, MPLatLngBounds.Builder builder, boolean animateCamera,
                            int searchTimeInMs, boolean animateMarkers, Double automatedZoomLimit )
    {
        // The provider is checked again because it may be gone by the time the posted fit runs.
        // Each move event then triggers a refresh through onMoveEvent.
        if ( mapOptions.getCameraState().getMapProvider() != null )
        {
            MapCameraHelper.moveOrAnimateToBoundsWithListener( mapOptions.getCameraState().getMapProvider(), builder.build(),
                                                               0, animateCamera, searchTimeInMs,
                                                               animateMarkers, automatedZoomLimit,
                                                               this::onMoveEvent );
        }
    }

    private void onMoveEvent( MPCameraEvent event )
    {
        refreshMap();
    }

    void filterLocations( MPFilter filter, boolean animateCamera, boolean singleSelect, int searchTimeInMs,
                          boolean cameraAnimationEnabled, MPSuccessListener listener, boolean animateMarkers,
                          Double automatedZoomLimit )
    {
        // The locations are queried asynchronously. A null result reports failure, and an error
        // that arrives with a non-null result is ignored.
        QuadaRix.getLocationsAsync( null, filter, ( mpLocations, error ) -> onFilteredLocations( animateCamera,
                                                                                                    singleSelect, searchTimeInMs,
                                                                                                    cameraAnimationEnabled,
                                                                                                    listener,
                                                                                                    animateMarkers,
                                                                                                    automatedZoomLimit,
                                                                                                    mpLocations,
                                                                                                    error ) );
    }

    private void onFilteredLocations( boolean animateCamera, boolean singleSelect, int searchTimeInMs, boolean cameraAnimationEnabled,
                                      MPSuccessListener listener, boolean animateMarkers, Double automatedZoomLimit,
                                      List<MPLocation> collection, MIError error )
    {
        if ( collection != null )
        {
            applyFilter( collection, animateCamera, singleSelect, searchTimeInMs, cameraAnimationEnabled, listener, animateMarkers,
                         automatedZoomLimit );
        } else
        {
            if ( listener != null )
            {
                listener.onFailure();
            }
        }
    }

    /**
     * The checks run in this order: context, map provider, non-negative duration. Each failure
     * calls onFailure and returns false.
     */
    boolean applyFilter( List<MPLocation> filteredLocations, final boolean animateCamera, boolean singleSelect,
                         int searchTimeInMs, final boolean cameraAnimationEnabled, MPSuccessListener listener,
                         boolean animateMarkers, Double automatedZoomLimit )
    {
        final Context context = sdk.getContext();
        final MapState mapOptions = sdk.getMapOptions();

        String errO = "setFilter() - ";
        if ( context == null )
        {
            MPDebugLog.LogE( TAG, errO + "Context is null" );
            if ( listener != null )
            {
                listener.onFailure();
            }
            return false;
        } else if ( mapOptions.getCameraState().getMapProvider() == null )
        {
            MPDebugLog.LogE( TAG, errO + "Map is null" );
            if ( listener != null )
            {
                listener.onFailure();
            }
            return false;
        } else if ( !SdkPreconditions.require( searchTimeInMs >= 0, "durationMs can't be negative" ) )
        {
            if ( listener != null )
            {
                listener.onFailure();
            }
            return false;
        }

        // Removes every null entry, and it does so in place in the caller's list.
        filteredLocations.removeAll( Collections.singletonList( null ) );

        this.singleSelect = singleSelect;

        // RENDERING is forced so that refreshes from the render thread are not dropped.
        setRenderState( MPCONTROL_RENDERING );

        if ( renderThread != null && renderThread.isAlive() )
        {
            renderThread.interrupt();

            String msg = errO + "Interrupted";
            MPDebugLog.LogW( TAG, msg );
        }

        // When animating, success is reported on the default thread after the camera call.
        // Otherwise it is reported at once, before rendering begins.
        if ( mapOptions.getCameraState().getMapProvider() != null && !filteredLocations.isEmpty() && animateCamera )
        {
            MPLatLngBounds.Builder builder = new MPLatLngBounds.Builder();
            for ( MPLocation mpLocation : filteredLocations )
            {
                builder.include( mpLocation.getPoint().getLatLng() );
            }

            if ( automatedZoomLimit == null )
            {
                MPSolution solution = QuadaRix.getSolution();
                if ( solution != null )
                {
                    automatedZoomLimit = solution.getConfig().getAutomatedZoomLimit();
                }
            }

            Double finalAutomatedZoomLimit = automatedZoomLimit;
            ThreadManager.runOnDefaultThread( () -> fitBoundsAndNotify( mapOptions, builder, animateCamera,
                                                                        searchTimeInMs, animateMarkers,
                                                                        finalAutomatedZoomLimit, listener ) );
        } else if ( listener != null )
        {
            listener.onSuccess();
        }

        // Each call starts a new thread. Any earlier thread has been interrupted above but is not
        // waited for.
        renderThread = ThreadManager.newThread( () -> renderLocations( filteredLocations ) );

        renderThread.start();

        return true;
    }

    /**
     * Reports success even when the map provider is gone and the camera did not move.
     */
    private static void fitBoundsAndNotify( MapState mapOptions, MPLatLngBounds.Builder builder,
                                            boolean animateCamera, int searchTimeInMs, boolean animateMarkers,
                                            Double automatedZoomLimit, MPSuccessListener listener )
    {
        if ( mapOptions.getCameraState().getMapProvider() != null )
        {
            MapCameraHelper.moveOrAnimateToBoundsWithListener( mapOptions.getCameraState().getMapProvider(), builder.build(), 0,
                                                               animateCamera, searchTimeInMs, animateMarkers,
                                                               automatedZoomLimit, null );
        }
        if ( listener != null )
        {
            listener.onSuccess();
        }
    }


    private void renderLocations( List<MPLocation> filteredLocations )
    {
        selectLocationsSafely( filteredLocations );
    }

    /**
     * The selection is kept only when singleSelect is on, exactly one location was filtered and
     * its order matches the selected location's order. For example, orders 5 and 5 keep it, while
     * 5 and 7 deselect. In every other case the location is deselected.
     */
    private void onLocationsRendered( List<MPLocation> filteredLocations, MapState mapOptions )
    {
        int selectedCount = filteredLocations.size();

        if ( mapOptions.getUserLocation() != null && singleSelect && selectedCount == 1 )
        {
            MPLocation location = filteredLocations.get( 0 );
            // Keep the selection only when it is the single filtered location
            if ( mapOptions.getUserLocation().getOrder() != location.getOrder() )
            {
                selectionManager.deselectLocation();
            }
        } else
        {
            selectionManager.deselectLocation();
        }

        // DONE (6) is above RENDERING, so the refresh that follows still passes refreshMap's state
        // check.
        setRenderState( MPCONTROL_DONE );
        refreshMap();
    }

    void postToRenderLoop( Runnable action )
    {
        renderLoop.runOnThread( action );
    }

    /**
     * Holds updateLock for the whole loop, and each wait releases it. A wake-up comes from a
     * notify in scheduleUpdate, signalRenderDone, resumeRendering, release or clearMapStyle.
     */
    private void runRenderLoop()
    {
        synchronized ( updateLock )
        {
            while ( !stopped )
            {
                // Wait for next event to update
                while ( paused && !stopped )
                {
                    // Interrupts are ignored; only paused going false or stopped ends this wait.
                    try
                    {
                        updateLock.wait();
                    }
                    catch ( InterruptedException ignored )
                    {
                        // keep going
                    }
                }

                try
                {
                    updateLock.wait();
                }
                catch ( InterruptedException ignored )
                {
                    // keep going
                }

                WeakReference<DisplayRuleManager> displayRuleManagerRef =
                        QuadaRix.getInternal().getDisplayRuleManager();
                // A skipped wake-up leaves pendingUpdate in place. For example, a task scheduled
                // while another is running is picked up when signalRenderDone notifies.
                if ( paused || stopped || updating.get() || displayRuleManagerRef.get() == null )
                {
                    continue;
                }

                updating.set( true );

                // Run the pending update task on the render thread
                UpdateMapLocationsTask updateTask = pendingUpdate;
                pendingUpdate = null;
                if ( updateTask != null )
                {
                    // updating stays true until signalRenderDone, which scheduleUpdate hands to
                    // the task as its callback, is invoked.
                    ThreadManager.runOnRenderThread( updateTask );
                }
                else
                {
                    // Nothing pending, release the "updating" flag
                    updating.set( false );
                }
            }
        }
    }

    /**
     * The loop is posted only on the first request. The task itself is always built on the default
     * thread.
     */
    void requestRender()
    {
        if ( !renderScheduled )
        {
            startRenderThread();
        }
        ThreadManager.runOnDefaultThread( this::scheduleUpdate );
    }

    private void signalRenderDone()
    {
        // The notify wakes the loop so that it can take any task scheduled while the previous one
        // was running.
        synchronized ( updateLock )
        {
            updating.set( false );
            updateLock.notifyAll();
        }
    }

    /**
     * Returns silently when the map provider, the display rule manager or the camera operator is
     * missing. The config captures the current projection and solution settings at this moment, so
     * later setting changes need a new request.
     */
    private void scheduleUpdate()
    {
        WeakReference<DisplayRuleManager> displayRuleManagerRef = QuadaRix.getInternal().getDisplayRuleManager();
        if ( sdk.getMapControl().getMapProvider() == null || displayRuleManagerRef.get() == null )
        {
            return;
        }

        MPICameraOperator co = sdk.getMapControl().getMapProvider().getCameraOperator();

        if ( co == null )
        {
            return;
        }

        MPMapRendererConfig renderConfig =
                new MPMapRendererConfig.Builder().setProjection( co.getProjection() )
                                           .setSelectionHighlightRule( displayRuleManagerRef.get().getSystemRule( MPSolutionDisplayRule.SELECTION_HIGHLIGHT ) )
                                           .setCollisionHandling( getCollisionHandling() )
                                           .setSelectionEnabled( isSelectionEnabled() )
                                           .setExtrusionHeightScale( getExtrusionHeightScale() )
                                           .setExtrusionScale( getExtrusionScale() )
                                           .set2DWallsEnabled( is2DWallsEnabled() )
                                           .set3DWallsEnabled( is3DWallsEnabled() )
                                           .set3DExtrusionsEnabled( is3DExtrusionsEnabled() )
                                           .setClusteringEnabled( isClusteringEnabled() )
                                           .setTypeface( typeface )
                                           .build();

        UpdateMapLocationsTask updateTask =
                new UpdateMapLocationsTask( renderConfig, this, this::signalRenderDone, sdk, QuadaRix.getInternal().getDisplayRuleManager() );
        synchronized ( updateLock )
        {
            // schedule pending task
            pendingUpdate = updateTask;
            updateLock.notifyAll();
        }
    }

    /**
     * These getters, like the ones below, fall back to fixed defaults when no solution is loaded:
     * false for each flag and LabelLayout.collisionMode for collision handling.
     */
    private boolean isClusteringEnabled()
    {
        MPSolution solution = QuadaRix.getSolution();
        if ( solution == null )
        {
            return false;
        }
        return solution.isClusteringEnabled();
    }

    private boolean is3DWallsEnabled()
    {
        MPSolution solution = QuadaRix.getSolution();
        if ( solution == null )
        {
            return false;
        }
        return solution.is3DWallsEnabled();
    }

    private boolean is2DWallsEnabled()
    {
        MPSolution solution = QuadaRix.getSolution();
        if ( solution == null )
        {
            return false;
        }
        return solution.is2DWallsEnabled();
    }

    private MPCollisionHandling getCollisionHandling()
    {
        MPSolution solution = QuadaRix.getSolution();
        if ( solution == null )
        {
            return LabelLayout.collisionMode;
        }
        return solution.getConfig().getCollisionHandling();
    }

    /**
     * The fallback is a scale of 1.0. The configured value is narrowed to float and then widened
     * back to double, so it keeps only float precision.
     */
    private double getExtrusionHeightScale()
    {
        MPSolution solution = QuadaRix.getSolution();
        if ( solution == null )
        {
            return 1.0f;
        }
        return solution.getConfig()
                       .getSettings3D()
                       .getExtrusionHeightScale()
                       .floatValue();
    }

    private double getExtrusionScale()
    {
        MPSolution solution = QuadaRix.getSolution();
        if ( solution == null )
        {
            return 1.0f;
        }
        return solution.getConfig()
                       .getSettings3D()
                       .getExtrusionScale()
                       .floatValue();
    }

    private boolean is3DExtrusionsEnabled()
    {
        MPSolution solution = QuadaRix.getSolution();
        if ( solution == null )
        {
            return false;
        }
        return solution.is3DExtrusionsEnabled();
    }

    void resumeRendering()
    {
        // paused is written before the lock is taken. The notify releases the loop from its paused
        // wait.
        paused = false;
        synchronized ( updateLock )
        {
            updateLock.notifyAll();
        }
    }

    void pauseRendering()
    {
        // No notify is needed here, because the loop reads paused at its next wake-up and then
        // waits.
        paused = true;
    }

    void startRenderThread()
    {
        if ( renderScheduled )
        {
            return;
        }
        this.renderScheduled = true;
        // The loop occupies the render-loop thread until stopped becomes true.
        postToRenderLoop( this::runRenderLoop );
    }

    void clearMapStyle()
    {
        MapState mapOptions = sdk.getMapOptions();

        // Stops the loop at its next wake-up and wakes it. Clearing renderScheduled lets a later
        // requestRender post a new loop, but stopped stays true.
        synchronized ( updateLock )
        {
            stopped = true;
            updateLock.notifyAll();
        }
        renderScheduled = false;

        // The main-thread requirement applies only when there is a provider whose style is
        // cleared.
        if ( mapOptions.getCameraState().getMapProvider() != null )
        {
            SdkPreconditions.requireMainThread();
            mapOptions.getCameraState().getMapProvider().setMapStyle( null );
        }
    }

    /**
     * Runs the venue lookup only when the SDK is ready, rendering is allowed, buildings are loaded
     * and a map provider exists.
     */
    final void showDefaultFloorLocations()
    {
        if ( QuadaRix.isReady() )
        {
            MPBuildingCollection buildings = QuadaRix.getBuildings();
            if ( isRendering() && buildings != null && sdk.getMapOptions().getCameraState().getMapProvider() != null )
            {
                findVenueAtCameraTarget( selectionManager.getVenueFoundListener() );
            }
        }
    }

    /**
     * Makes sure that the location list is as it should be before rendering starts.
     */
    final void prepareLocationList()
    {
        MPSolution solution = QuadaRix.getSolution();
        MapState mapOptions = sdk.getMapOptions();

        // The watermark is visible only when a solution is loaded and does not hide it.
        sdk.getLocationSource()
           .setWatermarkVisible( solution != null && !solution.isWatermarkHidden() );

        // Without fixed position, a fresh list is created and marked as prepared. With it, the
        // current list is emptied in place, including a list passed in through setLocationList.
        if ( !mapOptions.isFixedPosition() )
        {
            mapOptions.setLocationsPrepared( true );
            locations = new ArrayList<>( 128 );
        }

        locations.clear();
    }

    /**
     * Live tracking turns this into a no-op that returns false. RENDERING refreshes and returns
     * true. DONE refreshes and also falls through to defer a refresh. INITIALIZED, INTERRUPTED and
     * FAILED only defer one. NONE, INIT and SETINITIALVENUE do nothing.
     */
    boolean onLocationsChanged()
    {
        if ( sdk.getMapOptions().isLiveTracking() )
        {
            return false;
        }

        switch ( getRenderState() )
        {
            case MPCONTROL_RENDERING:
                refreshMap();
                return true;

            case MPCONTROL_DONE:
                refreshMap();
                // CONTINUE
            case MPCONTROL_INITIALIZED:
            case MPCONTROL_INTERRUPTED:
            case MPCONTROL_FAILED:
                markDeferredRefresh();
                break;

            default:
                break;
        }

        return false;
    }

    void showSelectedInfoWindow()
    {
        MPLocation userSelectedLocation = sdk.getMapOptions().getUserLocation();
        if ( userSelectedLocation != null )
        {
            FloorSelectorPresenter floorState = selectionManager.getSelectionState();
            // The info window is told whether the selected location's floor matches the floor the
            // selector currently shows.
            boolean currentFloorShowing = userSelectedLocation.getFloorIndex() == floorState.getFloorIndex();

            userSelectedLocation.showInfoWindow( currentFloorShowing );
        }
    }

    final int getRenderState()
    {
        synchronized ( stateLock )
        {
            return renderState;
        }
    }

    final void updateWatermarkIfVisible()
    {
        if ( sdk.getLocationSource()
                .isWatermarkVisible() )
        {
            Context context = sdk.getContext();
            if ( context == null )
            {
                return;
            }

            // The context is captured before the view work is posted to the default thread.
            ThreadManager.runOnDefaultThread( () -> updateWatermark( context ) );
        }
    }

    List<MPLocation> getLocations()
    {
        return locations;
    }

    MPCameraPosition getCameraPosition()
    {
        // There are no null checks, so a map provider and camera operator must exist.
        return sdk.getMapOptions().getCameraState().getMapProvider().getCameraOperator().getCameraPosition();
    }

    HashMap<String, Marker> getMarkerCache()
    {
        return markerCache;
    }

    View getContainerView()
    {
        return containerRef.get();
    }

    /**
     * Looks up the handler's listener on every event, so a listener set later takes effect without
     * re-registration. Only the floor's index is passed on.
     */
    private static class FloorSelectedForwarder implements FloorHolder
    {
        private final MapEventHandler handler;

        FloorSelectedForwarder( MapEventHandler handler )
        {
            this.handler = handler;
        }

        @Override
        public void onFloorSelected( MPFloor floorIndex )
        {
            if ( handler.getFloorSelectedListener() != null )
            {
                handler.getFloorSelectedListener()
                       .onFloorSelected( floorIndex.getFloorIndex() );
            }
        }
    }

    /**
     * Stores each position result in the map options. Positioning start and failure are ignored.
     */
    private static class PositionForwarder implements OnPositionUpdateListener
    {
        private final MapHost host;

        PositionForwarder( MapHost host )
        {
            this.host = host;
        }

        @Override
        public void onPositionUpdate( MPPositionResultInterface result )
        {
            host.getMapOptions().setPositionResult( result );
        }

        @Override
        public void onPositioningStarted( MPPositionProvider provider )
        {}

        @Override
        public void onPositionFailed( MPPositionProvider provider )
        {}
    }
    
    
    /**
     * Every event ends in onLocationsChanged, but status changes count only when the source
     * becomes AVAILABLE. Removed locations are not tracked.
     */
    private static class LocationsListener implements LocationDataListener
    {
        private final MapRenderLoop renderLoop;

        LocationsListener( MapRenderLoop renderLoop )
        {
            this.renderLoop = renderLoop;
        }

        @Override
        public void onLocationsUpdated( List<MPLocation> locations, int locationsHashCode )
        {
            // Updated locations (live data) are tracked like loaded ones, so the will-update
            // listeners hear of them when they are drawn.
            LocationUpdateTracker.getInstance().trackLocations( locations );
            renderLoop.onLocationsChanged();
        }

        @Override
        public void onLocationsLoaded( List<MPLocation> locations, int locationsHashCode )
        {
            LocationUpdateTracker.getInstance().trackLocations( locations );
            renderLoop.onLocationsChanged();
        }

        @Override
        public void onLocationsRemoved( List<MPLocation> locations, int sourceId )
        {
            renderLoop.onLocationsChanged();
        }

        @Override
        public void onStatusChanged( MPLocationSourceStatus status, int locationsHashCode )
        {
            if ( status == MPLocationSourceStatus.AVAILABLE )
            {
                renderLoop.onLocationsChanged();
            }
        }
    }
}
