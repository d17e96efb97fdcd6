package com.quadarix.core.models;

import com.quadarix.core.MPIDirectionsService;
import com.quadarix.core.MPDistanceMatrixServiceInterface;
import com.quadarix.core.MPFeatureType;
import com.quadarix.core.MPIPositionPresenter;
import com.quadarix.core.MPIRouteRenderer;
import com.quadarix.core.MPMapRendererConfig;
import com.quadarix.core.MPReadyListener;
import com.quadarix.core.MPViewMaker;

import java.util.List;

/**
 * A map provider: the map view of one map SDK that MapControl draws into, moves and listens to.
 */
public interface MPIMapProvider {
    MPICameraOperator getCameraOperator();

    void setPadding(int start, int top, int end, int bottom);

    void setInfoWindowAdapter(IInfoWindowAdapter adapter);

    /** Removes everything drawn on the map. */
    void clear();

    /** Destroys the map; the listener, when given, is told once that is done. */
    void destroyMap(MPReadyListener listener);

    /** A null style goes back to the provider's own. */
    void setMapStyle(MPMapStyle mapStyle);

    void setOnMapClickListener(IOnMapClickListener listener);

    void setOnMarkerClickListener(MPOnMarkerClickListener listener);

    void setOnGroundoverlayClickListener(MPOnFeatureClickListener listener);

    void setOnExtrusionClickListener(MPOnFeatureClickListener listener);

    void setOnModel3DClickListener(MPOnFeatureClickListener listener);

    void setOnInfoWindowClickListener(MPOnInfoWindowClickListener listener);

    void setOnInfoWindowCloseListener(MPOnInfoWindowClickListener listener);

    void setOnCameraEventListener(MPCameraEventListener listener);

    MPITileOverlay addTileOverlay(MPTileOverlayOptions options);

    void setHiddenFeatures(List<MPFeatureType> features);

    List<MPFeatureType> getHiddenFeatures();

    MPIPositionPresenter getPositionPresenter();

    MPIRouteRenderer getRouteRenderer();

    MPIDirectionsService getDirectionsService();

    MPDistanceMatrixServiceInterface getDistanceMatrixService();

    String getProviderName();

    /** Draws the given view models; the listener is told when they are on the map. */
    void setViewModels(List<MPViewMaker> models, MPMapRendererConfig config, MPReadyListener listener);

    /** The highest zoom the map can show, or null before it knows. */
    Float getMaxZoomLevel();

    void selectLocation(String locationId, boolean showInfoWindow);

    void deselectLocation();
}
