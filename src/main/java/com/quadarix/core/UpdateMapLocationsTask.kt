/*
 * Builds the set of view makers for what is visible on the map in one pass and hands it to the map
 * provider. The pass reads zoom, bearing, visible bounds and floor index once, gets the tile cells
 * covering that extent, and runs each location in each cell through createViewMaker.
 * createViewMaker resolves a display rule and attaches derived wall and extrusion geometry when
 * both config and rule allow it. The rendered locations go to the render loop, which can feed
 * clustering. Building outline, floor plan and venue clip view makers are then appended, and the
 * finished set goes to provider.setViewModels together with the ready listener.
 */
package com.quadarix.core

import com.quadarix.core.models.MPLatLngBounds

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Handles the logic necessary to compute the geometry that needs to be rendered/updated. The resulting
 * view models are handed to the map provider.
 */
internal class UpdateMapLocationsTask(private val config: MPMapRendererConfig,
                             private val renderController: MapRenderLoop,
                             private val readyListener: MPReadyListener,
                             private val stateCallbacks: MapHost?,
                             private val displayRuleManager: WeakReference<DisplayRuleManager>
                             ) : Runnable {

    /**
     * Both rules are looked up once, when the task is built. Either one is null if the weakly held
     * manager was already collected at that time, or if the lookup yields nothing.
     */
    val buildingOutlineDisplayRule: MPDisplayRule? = displayRuleManager.get()?.getSystemRule(MPSolutionDisplayRule.BUILDING_OUTLINE)
    val floorPlanDisplayRule: MPDisplayRule? = displayRuleManager.get()?.findRule("FLOORPLAN")

    /**
     * Returns null when the location is not drawn: the manager is gone, no rule resolves, or the
     * rule is hidden at this zoom and the location is not the user's own.
     */
    private fun createViewMaker(location: MPLocation,
                                wallGeometryCollection: GeometryMap?,
                                geoExtrusionCollection: GeometryMap?,
                                zoom: Float,
                                bearing: Float)  : Pair<MPViewMaker, MPLocation>?  {
        // The manager is held weakly, so once it is collected no location gets a view maker.
        if (displayRuleManager.get() == null) {
            return null
        }

        val rule = displayRuleManager.get()?.resolveDisplayRule(location)

        if (rule != null) {

            // Wall geometry needs four things: a collection, 3D walls enabled in config, walls
            // visible at this zoom, and geometry for this location id. getGeometry is only reached
            // after hasGeometry returned true for the same id.
            val wallGeometry: MPDerivedGeometry? = if (
                    wallGeometryCollection != null &&
                    config.is3DWallsEnabled == true && // Only fetch if globally enabled
                    rule.isWallVisibleAt(zoom) &&
                    wallGeometryCollection.hasGeometry(location.locationId)
                ) {
                    wallGeometryCollection.getGeometry(location.locationId)!!
                } else {
                    null
                }

            // The same four checks as for walls, applied to extrusions.
            val extrusionGeometry: MPDerivedGeometry? = if (
                    geoExtrusionCollection != null &&
                    config.is3DExtrusionsEnabled == true && // Only fetch if globally enabled
                    rule.isExtrusionVisibleAt(zoom) &&
                    geoExtrusionCollection.hasGeometry(location.locationId)
                ) {
                    geoExtrusionCollection.getGeometry(location.locationId)!!
                } else {
                    null
                }

            // In render-all debug mode, every location that has a rule gets a view maker with the
            // last flag set to true, whatever the zoom.
            if(MPDebugLog.isRenderAll()) {
                return Pair(MPViewMaker(location, rule, zoom, bearing, extrusionGeometry, wallGeometry, true), location)
            } else {
                val userLocation = stateCallbacks?.mapOptions?.userLocation

                // The user's location is drawn with the flag true even when its rule is hidden at
                // this zoom.
                if (location === userLocation) { // Important not to use a custom equals method as other locations with same data should not be treated as user location
                    return Pair(MPViewMaker(
                            location,
                            rule,
                            zoom,
                            bearing,
                            extrusionGeometry,
                            wallGeometry, true), location)
                }

                // Every other location is drawn only when its rule is visible at the current zoom,
                // and its flag is false.
                if (rule.isVisibleAt(zoom)) {
                    return Pair(MPViewMaker(
                            location,
                            rule,
                            zoom,
                            bearing,
                            extrusionGeometry,
                            wallGeometry, false), location)
                }
            }
        }
        return null
    }

    override fun run() {
        // runBlocking makes the caller's thread wait until the whole pass finishes, while the work
        // itself runs on Dispatchers.Default.
        runBlocking(Dispatchers.Default) {
            // This exit happens before any work, and readyListener is not called on it.
            if (QuadaRix.internal.isTerminating || !QuadaRix.isInitialized() || stateCallbacks == null) {
                return@runBlocking
            }

            // Snapshot the camera state at the time the task starts
            val projection = config.projection
            val bearing = stateCallbacks.mapOptions.cameraState.bearing
            val zoom: Float = projection.zoom
            val bounds: MPLatLngBounds = projection.visibleRegion.latLngBounds
            // The visible bounds are wrapped as an extent so the location service can return the
            // cells that cover them.
            val mapExtend: MPMapExtend = MPMapExtend(bounds)
            val floorIndex = stateCallbacks.mapOptions.floorIndex
            val derivedWallsCollection = QuadaRix.internal.getDerivedWalls()
            val derivedExtrusionsCollection = QuadaRix.internal.getDerivedExtrusions()
            val tileProvider = QuadaRix.internal.getLocationService()

            val cells: List<Cell> = tileProvider.getCellsInExtent(mapExtend)

            // A HashSet, so view makers that are equal collapse into one entry. The 128 only
            // presizes the set.
            var newViewModels: MutableSet<MPViewMaker> = HashSet(128)
            val renderedLocations = ArrayList<MPLocation>(128)

            for (cell in cells) {
                // With no venues on the host, all locations in the cell on the current floor are
                // taken. Otherwise they are filtered by the host's venues list.
                val locationList: MutableList<MPLocation> = if (stateCallbacks.venues.isEmpty()) {
                    tileProvider.getLocationsInCell(cell, floorIndex, true)
                } else {
                    tileProvider.getLocationsInCellFiltered(cell, floorIndex, true, stateCallbacks.venues as List<MPLocation>)
                }

                if (!locationList.isEmpty()) {
                    // Highlighting receives the list before visibility is reset and inactive
                    // locations are dropped, so inactive locations are still included.
                    renderController.highlightLocations(locationList)
                }

                // Unless render-all debugging is on, hide the locations and drop the inactive ones
                if (!MPDebugLog.isRenderAll()) {
                    val locationsToRemove = ArrayList<MPLocation>()
                    for (location in locationList) {
                        // isVisible is reset to false on every location before its view maker is
                        // built.
                        location.isVisible = false

                        if (!location.isActive) {
                            locationsToRemove.add(location)
                        }
                    }
                    // Removal happens after the loop because removing from a MutableList while
                    // iterating over it can throw ConcurrentModificationException.
                    locationList.removeAll(locationsToRemove)
                }

                // Either caught exception is logged. In developer mode it is rethrown. Otherwise
                // the whole pass returns early, so no view models reach the provider and
                // readyListener is not called.
                try {
                    for (location in locationList) {
                        val viewMakerPair = createViewMaker(location, derivedWallsCollection, derivedExtrusionsCollection, zoom, bearing)
                        viewMakerPair?.let {
                            newViewModels.add(it.first)
                            renderedLocations.add(it.second)
                        }
                    }
                } catch (e: NullPointerException) {
                    MPDebugLog.LogE(TAG, "Error rendering location: " + e.message)
                    if (MPDebugLog.isDeveloperMode()) {
                        throw e
                    } else {
                        return@runBlocking
                    }
                } catch (e: ArrayIndexOutOfBoundsException) {
                    MPDebugLog.LogE(TAG, "Error rendering location: " + e.message)
                    if (MPDebugLog.isDeveloperMode()) {
                        throw e
                    } else {
                        return@runBlocking
                    }
                }
            }

            // This list gathers the locations of every cell that produced a view maker. The
            // clustering below reads renderController.locations.
            renderController.setLocationList(renderedLocations)

            if (!MPDebugLog.isRenderAll()) {
                // The max zoom is read on the main thread. When the provider or its max zoom is
                // missing, 0.0 is used, which disables clustering for any non-negative zoom.
                // Example: zoom 17 with max 21 clusters, but zoom 21 does not.
                val maxZoom = withContext(Dispatchers.Main) {
                    if (stateCallbacks.mapOptions?.cameraState?.mapProvider?.maxZoomLevel == null) {
                        0.0f
                    } else {
                        stateCallbacks.mapOptions.cameraState.mapProvider.maxZoomLevel!!
                    }
                }

                if (config.isClusteringEnabled() && zoom < maxZoom) {

                    val clusterer = LocationClusterer(stateCallbacks.mapOptions, renderController.clusterIconAdapter, config.projection)
                    // Cluster view makers are added first. Then every view maker whose
                    // isPartOfCluster is true is removed.
                    val cl: List<MPViewMaker> = clusterer.cluster(renderController.locations) as List<MPViewMaker>
                    newViewModels.addAll(cl)

                    // Cluster icons have been produced, so let's remove the separate ones.
                    val b: List<MPViewMaker> = newViewModels.filter {
                        it.isPartOfCluster
                    }
                    newViewModels.removeAll(b)
                }
            }

            // The outline is drawn only when a building is set on the host, it has a floor at the
            // current index, and the outline rule is visible at this zoom.
            val building = stateCallbacks.mapOptions.building?.let { it.getLocation(it.venueId) }
            val floor = stateCallbacks.mapOptions.building?.getFloorByIndex(stateCallbacks.mapOptions.floorIndex)

            // Building Outline
            if (building != null && floor != null && buildingOutlineDisplayRule != null) {
                if (buildingOutlineDisplayRule.isOutlineVisibleAt(zoom)) {
                    val buildingOutlineViewMaker = MPBuildingOutlineViewMaker(
                        building,
                        buildingOutlineDisplayRule,
                        zoom,
                        bearing,
                        null,
                        null)
                    newViewModels.add(buildingOutlineViewMaker)
                }
            }

            // Floor Plans
            if (config.isFloorPlanEnabled == true) {
                // Each building in the visible bounds gets one floor plan view maker when it has a
                // floor at the host's floor index and derived geometry exists for that floor id.
                // Nothing is added when the FLOORPLAN rule is null.
                val derivedFloorplans = QuadaRix.internal.getDerivedFloorplans()
                val buildings = QuadaRix.getBuildings()

                if (derivedFloorplans != null && buildings != null) {
                    val buildingsInBounds: List<MPBuilding> = buildings.getBuildingsInBounds(projection.visibleRegion.latLngBounds)

                    buildingsInBounds.forEach { building ->
                        val floorAtIndex = building.getFloorByIndex(stateCallbacks.mapOptions.floorIndex)

                        if (floorAtIndex != null && derivedFloorplans.hasGeometry(floorAtIndex.floorId)) {
                            floorPlanDisplayRule?.let {
                                val floorPlanLocation = floorAtIndex.getLocation(building.venueId)
                                val floorPlanViewMaker = MPFloorPlanViewMaker(
                                    floorPlanLocation,
                                    it,
                                    zoom,
                                    bearing,
                                    null,
                                    derivedFloorplans.getGeometry(floorAtIndex.floorId)!!)
                                newViewModels.add(floorPlanViewMaker)
                            }
                        }
                    }
                }
            }

            // Clip Layer
            if (config.isClipLayerEnabled) {
                // Each venue inside the visible bounds gets one clip view maker, styled with the
                // floor plan rule, and none is built when that rule is null.
                val venues = QuadaRix.getVenues()

                if (venues != null && floorPlanDisplayRule != null) {
                    val venuesInBounds: List<MPVenue> = venues.getVenuesInBounds(projection.visibleRegion.latLngBounds)!!

                    venuesInBounds.forEach { venue ->
                        val venueLocation = venue.location
                        val venueClipViewMaker = MPVenueClipViewMaker(
                            venueLocation,
                            floorPlanDisplayRule!!, // The clip viewmaker depends on the floorplan styling
                            zoom,
                            bearing,
                            null,
                            null
                        )
                        newViewModels.add(venueClipViewMaker)
                    }
                }
            }

            val provider = stateCallbacks.mapControl.mapProvider

            if (provider != null) {
                // Termination is checked again just before the hand-off, because it can change
                // while the pass runs.
                if (QuadaRix.internal.isTerminating || !QuadaRix.isInitialized()) {
                    return@runBlocking
                }

                // The list follows HashSet iteration order, not the order in which view makers
                // were added.
                provider.setViewModels(newViewModels.toList(), config, readyListener)
            } else {
                // Without a provider, the ready listener is still told of a result, although no
                // view models were set.
                readyListener.onResult()
            }
        }
    }

    companion object {
        const val SOURCE_KEY = "MIGeojson";
    }
}
