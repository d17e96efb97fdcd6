/*
 * Loads the data sets a map view needs through six CachedLoader instances, each created on its
 * first load and reused after that. The constructor hands reload to ThreadManager.executeAsync.
 * loadAll requests buildings, venues and spaces, waits on a latch until all three have reported,
 * records their errors in the shared static list and notifies the listener. Only after that does
 * it request floor plans, extrusions and walls, whose errors are dropped. Getters return each
 * loader's cached value, or null before that loader exists. release cancels the loaders and cancel
 * clears their caches.
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Utility class for loading various data needed for displaying a map view.
 *
 */
class MapDataLoader
{
    private CachedLoader    buildings;
    private CachedLoader    venues;
    private CachedLoader    floorPlans;
    private CachedLoader    extrusions;
    private CachedLoader    walls;
    private CachedLoader    spaces;

    private String          solutionId;
    private OnResultReadyListener readyListener;

    /**
     * Static, so every instance appends to the same list; each failed load in loadAll's first
     * phase adds one entry.
     */
    static List<MIError> errors = new ArrayList<>();

    /**
     * Filters out an error from an async loader
     *
     * @param p ignored error
     */
    private static void ignoreWallError(MIError p) {

    }

    /**
     * Filters out an error from an async loader
     *
     * @param p ignored error
     */
    private static void ignoreExtrusionError(MIError p) {

    }

    /**
     * Filters out an error from an async loader
     *
     * @param p ignored error
     */
    private static void ignoreFloorPlanError(MIError p) {
        
    }

    /**
     * A basic sequence of load tasks. This uses an internal CountDownLatch
     * to wait for the tasks to complete and then notifies on the supplied
     * listener.
     *
     * The derived geometries are requested afterwards.
     */
    void loadAll(final OnResultReadyListener cb) {
        // The count of 3 matches the three loads below. Each of their callbacks counts down
        // exactly once through recordResult, so adding or removing a load here means changing this
        // count too.
        final CountDownLatch latch = new CountDownLatch(3);

        loadBuildings(( p) -> {
            onLoaded(latch, p);
        });

        loadVenues((p) -> {
            onBuildingLoaded(latch, p);
        });

        loadSpaces( (p) -> {
            onExtrusionLoaded(latch, p);
        });

        // Waits on the latch; the listener call below only runs after this returns.
        ThreadUtils.awaitLatch(latch);

        // Once the above loads have reported back, the listener is invoked on the current thread.

        if ( cb != null) {
            // Passes null whether or not any of the three loads failed; their errors are only in
            // the static errors list.
            cb.onResultReady(null);
        }

        // Load derived geometries; their errors are ignored
        loadFloorPlans( (p) -> {
            ignoreFloorPlanError(p);
        });
        // These loads are requested after the listener call, so the listener may still see null
        // from getFloorPlans, getExtrusions and getWalls.
        loadExtrusions( (p) -> {
            ignoreExtrusionError(p);
        });
        loadWalls( (p) -> {
            ignoreWallError(p);
        });
    }

    /**
     * Returns null until loadFloorPlans has created the loader; after that, whatever the loader
     * has cached, cast to GeometryMap.
     */
    GeometryMap getFloorPlans() {
        return (floorPlans == null) ? null : (GeometryMap) floorPlans.getCached();
    }

    GeometryMap getWalls() {
        return (walls == null) ? null : (GeometryMap) walls.getCached();
    }

    GraphSet getVenues() {
        return (venues == null) ? null : (GraphSet) venues.getCached();
    }

    RouteList getSpaces() {
        return (spaces == null) ? null : (RouteList) spaces.getCached();
    }

    /**
     * Cancels each loader that exists. The fields stay assigned, so a later load call reuses these
     * loaders instead of building new ones.
     */
    void release() {
        if (buildings != null) {
            buildings.cancel();
        }
        if (venues != null) {
            venues.cancel();
        }
        if (floorPlans != null) {
            floorPlans.cancel();
        }
        if (extrusions != null) {
            extrusions.cancel();
        }
        if (walls != null) {
            walls.cancel();
        }
        if (spaces != null) {
            spaces.cancel();
        }
    }

    MPBuildingCollection getBuildings() {
        return (MPBuildingCollection) (buildings == null ? null : buildings.getCached());
    }

    GeometryMap getExtrusions() {
        return (extrusions == null) ? null : (GeometryMap) extrusions.getCached();
    }

    /**
     * The loader is created once, with kind "floorplan". cb must not be null: it is called either
     * by the report helper or directly when the feature is off.
     */
    void loadFloorPlans(OnResultReadyListener cb) {
        if (floorPlans == null) {
            floorPlans = new DerivedGeometryLoader(new WeakReference<>(QuadaRix.getAppContext()), "floorplan",
                                                    QuadaRix.getAPIKey(),
                                                    solutionId);
        }
        // Boolean.TRUE.equals treats a null flag as off. When 2D walls are off or no solution is
        // set, cb gets null at once and nothing is fetched.
        if (QuadaRix.getSolution() != null && Boolean.TRUE.equals(QuadaRix.getSolution().is2DWallsEnabled())) {
            floorPlans.deliverFromCache(( p, error) -> {
                reportFloorPlanResult(cb, (GeometryMap) p, error);
            });
        } else {
            cb.onResultReady(null);
        }

    }

    /**
     * Same pattern as loadFloorPlans, with kind "wall" and gated on the 3D walls flag.
     */
    void loadWalls(OnResultReadyListener cb) {
        if (walls == null) {
            walls = new DerivedGeometryLoader(new WeakReference<>(QuadaRix.getAppContext()), "wall",
                                              QuadaRix.getAPIKey(),
                                              solutionId);
        }
        if (QuadaRix.getSolution() != null && Boolean.TRUE.equals(QuadaRix.getSolution().is3DWallsEnabled())) {
            walls.deliverFromCache(( p, error) -> {
                reportWallResult(cb, (GeometryMap) p, error);
            });
        } else {
            cb.onResultReady(null);
        }
    }

    /**
     * Venues are fetched on every call, with no solution flag check, using the current language
     * when the loader is first created.
     */
    void loadVenues(OnResultReadyListener cb) {
        if (venues == null) {
            venues = new GraphLoader(new WeakReference<>(QuadaRix.getAppContext()), QuadaRix.getAPIKey(), QuadaRix.getLanguage(), solutionId);
        }
        venues.deliverFromCache( (p, error)-> {
            reportVenueResult(cb, (GraphSet) p, error);
        });
    }

    void loadSpaces(OnResultReadyListener cb) {
        if (spaces == null) {
            spaces = new RouteLayerLoader(new WeakReference<>(QuadaRix.getAppContext()), QuadaRix.getAPIKey(), QuadaRix.getLanguage(), solutionId);

        }
        spaces.deliverFromCache((p, error) -> {
            reportSpaceResult(cb, (RouteList) p, error);
        });
    }

    void loadBuildings(OnResultReadyListener cb) {
        if (buildings == null) {
            buildings = new BuildingCollectionCache(new WeakReference<>(QuadaRix.getAppContext()), QuadaRix.getAPIKey(), QuadaRix.getLanguage(), solutionId);
        }
        buildings.deliverFromCache((p, error) -> {
            reportBuildingResult(cb, (MPBuildingCollection) p, error);
        });
    }

    /**
     * Same pattern as loadFloorPlans, with kind "extrusion" and gated on the 3D extrusions flag.
     */
    void loadExtrusions(OnResultReadyListener cb) {
        if (extrusions == null) {
            extrusions = new DerivedGeometryLoader(new WeakReference<>(QuadaRix.getAppContext()), "extrusion",
                                                    QuadaRix.getAPIKey(),
                                                    solutionId);
        }

        if (QuadaRix.getSolution() != null && Boolean.TRUE.equals(QuadaRix.getSolution().is3DExtrusionsEnabled())) {
            extrusions.deliverFromCache(( p, error) -> {
                reportExtrusionResult(cb, (GeometryMap) p, error);
            });
        } else {
            cb.onResultReady(null);
        }
    }

    /**
     * Each report helper forwards only the error to cb; the loaded value p is not passed on.
     */
    private static void reportWallResult(OnResultReadyListener cb, GeometryMap p, MIError error) {
        cb.onResultReady(error);
    }

    private static void reportFloorPlanResult(OnResultReadyListener cb, GeometryMap p, MIError error) {
        cb.onResultReady(error);
    }

    /**
     * Counts down even when p holds an error, so a failed load still releases loadAll's wait.
     * Example: buildings fail while venues and spaces succeed, so errors gains one entry and the
     * latch reaches 0 on the third callback.
     */
    private void recordResult(CountDownLatch latch, MIError p, List<MIError> ee) {
        if (p != null) {
            ee.add(p);
        }
        latch.countDown();
    }

    private static void reportBuildingResult(OnResultReadyListener cb, MPBuildingCollection p, MIError error) {
        cb.onResultReady(error);
    }

    private static void reportExtrusionResult(OnResultReadyListener cb, GeometryMap p, MIError error) {
        cb.onResultReady(error);
    }

    private static void reportVenueResult(OnResultReadyListener cb, GraphSet p, MIError error) {
        cb.onResultReady(error);
    }

    private static void reportSpaceResult(OnResultReadyListener cb, RouteList p, MIError error) {
        cb.onResultReady(error);
    }

    private void onExtrusionLoaded(CountDownLatch latch, MIError p) {
        recordResult(latch, p, errors);
    }

    private void onLoaded(CountDownLatch latch, MIError p) {
        recordResult(latch, p, errors);
    }

    private void onBuildingLoaded(CountDownLatch latch,  MIError p) {
        recordResult(latch, p, errors);
    }

    /**
     * Only the buildings loader gets the new language. buildings is dereferenced without a null
     * check, so loadBuildings must have run first.
     */
    void setLanguage(String language) {
        buildings.setLanguage(language);
    }

    /**
     * Clears each existing loader's cache; release is the method that cancels the loaders.
     */
    void cancel() {
        if (buildings != null) {
            buildings.clearCache();
        }
        if (venues != null) {
            venues.clearCache();
        }
        if (floorPlans != null) {
            floorPlans.clearCache();
        }
        if (extrusions != null) {
            extrusions.clearCache();
        }
        if (walls != null) {
            walls.clearCache();
        }
        if (spaces != null) {
            spaces.clearCache();
        }
    }

    /**
     * Loading starts during construction: reload is passed to ThreadManager.executeAsync rather
     * than called here.
     */
    MapDataLoader(String solutionId, OnResultReadyListener cb) {
        this.solutionId = solutionId;
        this.readyListener = cb;
        ThreadManager.executeAsync(() -> reload() );

    }

    /**
     * Loads all data and notifies the listener given at construction.
     */
    void reload() {
        // The listener may be null; loadAll checks for that before notifying.
        loadAll(readyListener);
    }
}
