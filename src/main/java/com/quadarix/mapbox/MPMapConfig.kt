/*
 * Collects the map options in nullable fields that MapControl reads back through the MPIMapConfig
 * getters, and builds the map provider for the given view as soon as the config is constructed.
 * Each setter stores its value and returns the same config, so calls chain, and each getter
 * returns whatever was last set. The provider is kept until destroy hands its map back; after
 * that, getMapProvider returns null.
 */
package com.quadarix.mapbox

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.View
import com.mapbox.maps.MapView
import com.quadarix.core.MPClusterIconAdapter
import com.quadarix.core.MPFloorSelectorInterface
import com.quadarix.core.MPIMapConfig
import com.quadarix.core.MPSelectionMode
import com.quadarix.core.models.IInfoWindowAdapter
import com.quadarix.core.models.MPIMapProvider
import com.quadarix.mapbox.internal.MapProvider

/**
 * What the app hands to MapControl.create to show the map in [mapView] (a Mapbox MapView in its
 * layout): the Mapbox map provider it makes for the view, and the map's options. An option left
 * null keeps MapControl's default; the building and floor are selected automatically unless set.
 */
class MPMapConfig @JvmOverloads constructor(
    private val activity: Activity,
    private val mapView: MapView,
    showPoiLabels: Boolean? = null,
    showRoadLabels: Boolean? = null
) : MPIMapConfig {

    /**
     * Built eagerly here, so the provider's style setup starts as soon as the config is
     * constructed. destroy sets this to null, so a second destroy does nothing.
     */
    private var mapProvider: MapProvider? = MapProvider(activity, mapView, showPoiLabels, showRoadLabels)
    private var _showFloorSelector: Boolean? = null
    private var _tileFadeInEnabled: Boolean? = null
    private var _showInfoWindowOnClickedLocation: Boolean? = null
    private var _showUserPosition: Boolean? = null
    private var _showFontHalo: Boolean? = null
    private var _fontTypeface: Typeface? = null
    private var _fontColor: String? = null
    /**
     * Unlike the other options, this one is not nullable: it starts at 0, and the getter returns 0
     * until a size is set.
     */
    private var _fontTextSize: Int = 0
    private var _floorSelector: MPFloorSelectorInterface? = null
    private var _clusterIconAdapter: MPClusterIconAdapter? = null
    private var _infoWindowAdapter: IInfoWindowAdapter? = null
    /**
     * Both selection modes start at AUTOMATIC rather than null; setting null passes null to
     * MapControl instead of AUTOMATIC.
     */
    private var _buildingSelectionMode: MPSelectionMode? = MPSelectionMode.AUTOMATIC
    private var _floorSelectionMode: MPSelectionMode? = MPSelectionMode.AUTOMATIC
    private var _initialFloorIndex: Int? = null

    /**
     * The activity given to the constructor also serves as the map's context.
     */
    override fun getContext(): Context = activity

    override fun getMapView(): View = mapView

    override fun getMapProvider(): MPIMapProvider? = mapProvider

    override fun getShowFloorSelector() = _showFloorSelector

    /**
     * apply returns this config, so setters chain from Java or Kotlin, for example
     * setShowFloorSelector(true).setShowUserPosition(false).
     */
    fun setShowFloorSelector(value: Boolean?) = apply { _showFloorSelector = value }

    override fun getTileFadeInEnabled() = _tileFadeInEnabled

    fun setTileFadeInEnabled(value: Boolean?) = apply { _tileFadeInEnabled = value }

    override fun getShowInfoWindowOnClickedLocation() = _showInfoWindowOnClickedLocation

    fun setShowInfoWindowOnClickedLocation(value: Boolean?) = apply { _showInfoWindowOnClickedLocation = value }

    override fun getShowUserPosition() = _showUserPosition

    fun setShowUserPosition(value: Boolean?) = apply { _showUserPosition = value }

    override fun getShowFontHalo() = _showFontHalo

    fun setShowFontHalo(value: Boolean?) = apply { _showFontHalo = value }

    override fun getFontTypeface() = _fontTypeface

    fun setFontTypeface(value: Typeface?) = apply { _fontTypeface = value }

    override fun getFontColor() = _fontColor

    fun setFontColor(value: String?) = apply { _fontColor = value }

    override fun getFontTextSize() = _fontTextSize

    fun setFontTextSize(value: Int) = apply { _fontTextSize = value }

    override fun getFloorSelector() = _floorSelector

    fun setFloorSelector(value: MPFloorSelectorInterface?) = apply { _floorSelector = value }

    override fun getClusterIconAdapter() = _clusterIconAdapter

    fun setClusterIconAdapter(value: MPClusterIconAdapter?) = apply { _clusterIconAdapter = value }

    override fun getInfoWindowAdapter() = _infoWindowAdapter

    fun setInfoWindowAdapter(value: IInfoWindowAdapter?) = apply { _infoWindowAdapter = value }

    override fun getBuildingSelectionMode() = _buildingSelectionMode

    fun setBuildingSelectionMode(value: MPSelectionMode?) = apply { _buildingSelectionMode = value }

    override fun getFloorSelectionMode() = _floorSelectionMode

    fun setFloorSelectionMode(value: MPSelectionMode?) = apply { _floorSelectionMode = value }

    override fun getInitialFloorIndex() = _initialFloorIndex

    fun setInitialFloorIndex(value: Int?) = apply { _initialFloorIndex = value }

    /** A config that waits for the SDK and is dropped gives its map back. */
    override fun destroy() {
        // No listener is passed, so nothing is told when the map has been torn down.
        mapProvider?.destroyMap(null)
        // Cleared after the call, so getMapProvider then answers null and a repeated destroy skips
        // the provider.
        mapProvider = null
    }
}
