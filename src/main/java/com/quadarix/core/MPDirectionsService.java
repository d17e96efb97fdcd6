/*
 * Plans routes between two points that may lie inside indoor graphs or outside them, and passes
 * results and errors to a single listener on a fresh thread. query sorts each request by where its
 * ends lie. Both ends outside go to the map provider's directions service, and both ends in one
 * graph go to a single graph route request. The split cases first fetch distance matrices so the
 * best entry points can be chosen. matchEntryPoints stores those matrices in instance fields,
 * picks entry points and requests two or three segment routes; onRouteComputed fills the route
 * slots and, once all are present, mergeLegs stitches them into one route. Graph data, transit
 * data, the waiting-listener lists and the fair lock are static and shared by every instance,
 * while avoid and exclude lists, travel mode and time belong to each instance and feed every
 * request it makes.
 */
package com.quadarix.core;

import android.content.Context;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.errors.MIErrorEnum;
import com.quadarix.core.errors.QuadaRixException;
import com.quadarix.core.models.MPIMapProvider;
import log.model.LogEvent;
import log.event.EventAction;
import log.event.EventCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The MPDirectionsService is used to search for routes between a start and
 * destination point for a specified travel mode.
 */
public final class MPDirectionsService implements MPDirectionsServiceInterface {

    /**
     * Tag for the MPDebugLog messages written by this class.
     */
    private static final String TAG = MPDirectionsService.class.getSimpleName();
    /**
     * Cached by getMapProvider on the first successful lookup; it stays null until a MapControl is
     * active.
     */
    private MPIMapProvider mapProvider;
    /**
     * Static, so one setTransitData call serves every instance; while it is null, offline graph
     * requests queue a callback and wait instead of routing.
     */
    private static RouteList transitData;
    /**
     * Static graph data shared by all instances; query defers itself while it is null, and
     * findGraphId and findEntryPoints read it.
     */
    private static GraphSet graphSet;
    /**
     * The entry point chosen on the destination side of a split route; its label is copied onto
     * the first step of non-origin graph segments, and its isIndoor flag steers the non-transit
     * merge in mergeLegs.
     */
    EntryPoint originEntry;
    /**
     * Set by matchEntryPoints alongside originEntry to the other chosen entry point.
     */
    EntryPoint destinationEntry;
    /**
     * Fair, static lock shared by every instance; it guards the matrix fields and route slots in
     * matchEntryPoints and onRouteComputed, so matrix responses and segment results handled
     * concurrently do not interleave their updates.
     */
    private final static Lock routeLock = new ReentrantLock(true);
    /**
     * Cap on entry points per graph for routes spanning two graphs; query and matchEntryPoints
     * both use it with the same targets, so matrix indices line up with list positions.
     */
    int maxEntryPoints = 10;
    /**
     * Cap for one-graph split routes; query and matchEntryPoints must use it with the same target
     * point, or matrix columns would no longer match entry list positions.
     */
    int maxExpandedEntryPoints = 25;

    /**
     * Callbacks waiting for setGraphSet; each query made before graph data exists adds one, and
     * since the list is static a pending query from any instance is resumed.
     */
    private static final List<OnResultReadyListener> graphReadyListeners = new ArrayList<>(1);
    /**
     * Callbacks waiting for setTransitData, added by offline graph requests and cleared by
     * whichever callback runs first.
     */
    private static final List<OnResultReadyListener> transitReadyListeners = new ArrayList<>(1);

    /**
     * Slots for the segments of a split query: the indoor segment at the start, the outdoor
     * segment, and on two-graph routes the indoor segment at the destination; onRouteComputed
     * fills them in any order.
     */
    private MPRoute firstRoute;
    private MPRoute secondRoute;
    private MPRoute thirdRoute;

    /**
     * Matrices held between callbacks. On a one-graph split, originMatrix is the graph matrix and
     * destinationMatrix the external one. On a two-graph route, originMatrix comes from the origin
     * graph, middleMatrix from the destination graph, and destinationMatrix is the external
     * entry-to-entry matrix.
     */
    private MPDistanceMatrixResponse originMatrix, destinationMatrix, middleMatrix;
    // 0: the route touches one graph, 1: the route spans two graphs
    private int routeType;

    /**
     * Graph ids of the current split query. For a route into a graph from outside, originGraphId
     * holds the destination's graph, because matchEntryPoints always looks up entry points in
     * originGraphId.
     */
    private String originGraphId;
    private String destinationGraphId;

    /**
     * Raw lists whose readers cast each entry to String. Avoids reach every request and the
     * external config; excludes reach graph requests and matrices only.
     */
    private final List avoidWayTypes = new ArrayList();
    private final List excludeWayTypes = new ArrayList();

    /**
     * Together with time, decides whether buildConfig and graph requests read the time as a
     * departure or an arrival.
     */
    private boolean isDeparture = true;
    private Date time = null;

    /**
     * Passed unchanged to graph requests, entry point lookup and the external config; offline
     * graph routing ignores it and always walks.
     */
    private String travelMode = "WALKING";

    /**
     * While this is null, postRouteResult drops every result.
     */
    private OnRouteResultListener routeResultListener;

    /**
     * Re-read from QuadaRix on each logged request and used only for the log event.
     */
    private List<MPUserRole> userRoles;

    /**
     * Fixed at construction, so a later language change does not reach this instance's requests.
     */
    private final String language;

    /**
     * Falls back to LanguageManager's fallback language when no LanguageManager instance exists
     * yet, so the service can be built before language setup.
     */
    public MPDirectionsService() {
        userRoles = QuadaRix.getAppliedUserRoles();

        language = LanguageManager.isInstanceCreated() ? LanguageManager.getInstance().getCurrentLanguage() : LanguageManager.getFallbackLanguage();
    }

    @Deprecated(since = "4.1.0")
    public MPDirectionsService(Context context) {
        // The context is ignored; this only delegates to the no-argument constructor.
        this();
    }

    /**
     * Looks up the active MapControl's provider once and caches it. With no MapControl it logs,
     * posts error 20 to the route listener and returns null. Callers that need a provider return
     * on null, and the error is posted even when the caller is logDirectionsRequest.
     */
    MPIMapProvider getMapProvider() {
        if (mapProvider == null) {
            MapControl mapControl = QuadaRix.getInternal().getActiveMapControlInstance();
            if (mapControl == null) {
                MPDebugLog.LogE(TAG, "MPDirectionsService requires a running mapControl instance");
                postRouteResult(null, new MIError(20, "Cannot create external route, MapControl has not been initialized"));
                return null;
            }

            mapProvider = mapControl.getMapProvider();
        }

        return mapProvider;
    }

    static boolean hasTransitData() {
        // True once setTransitData has stored non-null data.
        return transitData != null;
    }

    static boolean hasGraphSet() {
        // True once setGraphSet has stored non-null graph data.
        return graphSet != null;
    }

    /**
     * Stores the shared graph data and wakes every waiting query: a null graph hands each callback
     * error 3006, otherwise each gets null and runs its query again.
     */
    static void setGraphSet(GraphSet graph) {

        graphSet = graph;

        // Iterates a copy because onGraphReady clears graphReadyListeners while this loop runs,
        // and iterating the list itself would throw ConcurrentModificationException; the copy also
        // lets every callback registered before this call still run.
        for (OnResultReadyListener l : new ArrayList<>(graphReadyListeners)) {
            if (graphSet == null) {
                l.onResultReady(new MIError(3006));
            } else {
                l.onResultReady(null);
            }
        }
    }

    /**
     * Same pattern as setGraphSet: waiting offline requests resume on non-null data or receive
     * error 3006.
     */
    static void setTransitData(RouteList tr) {
        transitData = tr;

        // Copied first because each transit callback clears transitReadyListeners during the loop.
        for (OnResultReadyListener l : new ArrayList<>(transitReadyListeners)) {
            if (transitData == null) {
                l.onResultReady(new MIError(3006));
            } else {
                l.onResultReady(null);
            }
        }
    }

    /**
     * @param origin      The geographic origin from where to search for a route.
     * @param destination The geographic destination of the route search.
     */
    @Override
    public void query(final MPPoint origin, final MPPoint destination) {
        // Delegates with no intermediate targets and a null isOptimized flag, which later checks
        // treat as optimized.
        query(origin, destination, null, null);
    }

    /**
     * A new query clears the stored matrices and all three route slots before it runs.
     */
    public void query(MPPoint origin, MPPoint destination, List<MPPoint> intermediateTargets, Boolean isOptimized) {
        // Invalidate
        firstRoute = null;
        secondRoute = null;
        thirdRoute = null;
        originMatrix = null;
        destinationMatrix = null;
        middleMatrix = null;

        // Without graph data no point can be placed, so the whole query, with every argument
        // captured in the lambda, waits as a callback that onGraphReady replays once setGraphSet
        // runs.
        if (graphSet == null) {
            OnResultReadyListener l = (MIError e) -> onGraphReady(origin, destination, intermediateTargets, isOptimized, e);
            graphReadyListeners.add(l);
            return;
        }

        // Each end maps to at most one graph id, and only to a graph that has a venue; null means
        // the point lies in none.
        String originGraphId = findGraphId(origin);
        String destinationGraphId = findGraphId(destination);

        if (originGraphId == null && destinationGraphId == null) { // Both are outside any graphs
            // The external directions path takes no intermediate targets, so any given here end
            // the query with error 3013.
            if (intermediateTargets == null || intermediateTargets.isEmpty()) {
                // Get directions from external engine
                requestDirections(origin, destination, null, null, null);
            } else {
                postRouteResult(null, new MIError(3013));
            }
        } else if (originGraphId != null && destinationGraphId != null) { // Both inside graphs
            // Graph ids are compared ignoring case. Each intermediate target must lie inside
            // this same graph.
            if (originGraphId.equalsIgnoreCase(destinationGraphId)) { // Both in same graph
                // Logged before the intermediate check, so a request later rejected with 3013 is
                // still logged.
                logDirectionsRequest(originGraphId, destinationGraphId);
                if (intermediateTargets != null) {
                    for (MPPoint point : intermediateTargets) {
                        if (!originGraphId.equalsIgnoreCase(findGraphId(point))) {
                            postRouteResult(null, new MIError(3013));
                            return;
                        }
                    }
                }
                // The whole route, intermediates included, becomes one graph request, so no
                // matrices are needed.
                requestDirections(origin, destination, originGraphId, intermediateTargets, isOptimized);
            } else { // In different graphs
                // Routes spanning two graphs accept no intermediate targets.
                if (intermediateTargets == null || intermediateTargets.isEmpty()) {
                    // routeType 1 makes matchEntryPoints wait for three matrices and
                    // onRouteComputed wait for three segments.
                    routeType = 1;
                    this.originGraphId = originGraphId;
                    this.destinationGraphId = destinationGraphId;

                    // Origin-graph entries are looked up with the destination as target and
                    // destination-graph entries with the origin as target, each capped at
                    // maxEntryPoints; matchEntryPoints rebuilds the same lists to map matrix
                    // indices back to entry points.
                    List originEntryPoints = findEntryPoints(originGraphId, travelMode, destination, maxEntryPoints);
                    List destinationEntryPoints = findEntryPoints(destinationGraphId, travelMode, origin, maxEntryPoints);

                    if (originEntryPoints != null && !originEntryPoints.isEmpty() && destinationEntryPoints != null && !destinationEntryPoints.isEmpty()) {
                        // The three matrices are requested together and may return in any order;
                        // matchEntryPoints stores each one and acts only once all three are
                        // present. This one runs from the origin to every origin-graph entry on
                        // that graph's service.
                        requestMatrix(Collections.singletonList(origin), toPoints(originEntryPoints), origin, destination, this.originGraphId, true, intermediateTargets, isOptimized);
                        // Destination-graph entries to the destination, on that graph's service,
                        // with isOrigin false.
                        requestMatrix(toPoints(destinationEntryPoints), Collections.singletonList(destination), origin, destination, this.destinationGraphId, false, intermediateTargets, isOptimized);
                        // Matrix between the entry points of both graphs
                        requestMatrix(toPoints(originEntryPoints), toPoints(destinationEntryPoints), origin, destination, null, false, intermediateTargets, isOptimized);

                        // Logged only after the matrices are requested, so a 3011 failure is not
                        // logged.
                        logDirectionsRequest(originGraphId, destinationGraphId);

                    } else {
                        // One of the graphs returned no entry points, so the route cannot be
                        // split.
                        postRouteResult(null, new MIError(3011));
                    }
                } else {
                    postRouteResult(null, new MIError(3013));
                }
            }
        } else { // Going in or out of a graph
            // routeType 0: one end inside a graph and one outside, joined by one indoor and one
            // outdoor segment.
            routeType = 0;

            // Start points for the origin-side matrix; this is just the origin unless the origin
            // is in a graph and intermediate targets are given.
            List<MPPoint> firstIntermediates = new ArrayList<>();
            if (originGraphId != null && intermediateTargets != null && !intermediateTargets.isEmpty()) {
                for (MPPoint p : intermediateTargets) {
                    // Graph ids are compared case-sensitively here, so every intermediate must
                    // report exactly the origin's graph id.
                    if (!Objects.equals(findGraphId(p), originGraphId)) {
                        postRouteResult(null, new MIError(3013));
                        return;
                    }
                }

                // A null flag counts as optimized: the origin graph's entry points, looked up with
                // the origin as target and capped at maxExpandedEntryPoints, become start points;
                // otherwise only the last intermediate target does.
                if (isOptimized == null || isOptimized) {
                    List<EntryPoint> entries = findEntryPoints(originGraphId, travelMode, origin, maxExpandedEntryPoints);
                    if (entries == null) {
                        postRouteResult(null, new MIError(3011));
                        return;
                    }
                    for (EntryPoint ep : entries) {
                        firstIntermediates.add(ep.point);
                    }
                } else {
                    firstIntermediates.add(intermediateTargets.get(intermediateTargets.size() - 1));
                }
                // The first intermediate target always follows, so with optimization off and
                // targets [A, B, C] the list is [C, A].
                firstIntermediates.add(intermediateTargets.get(0));
            } else {
                firstIntermediates.add(origin);
            }

            // Mirrors firstIntermediates for the destination side, but the entries are looked up
            // with the origin as target and the first intermediate is not appended; it stays just
            // the destination unless the destination is in a graph and intermediates are given.
            List<MPPoint> secondIntermediates = new ArrayList<>();
            if (destinationGraphId != null && intermediateTargets != null && !intermediateTargets.isEmpty()) {
                for (MPPoint p : intermediateTargets) {
                    if (!Objects.equals(findGraphId(p), destinationGraphId)) {
                        postRouteResult(null, new MIError(3013));
                        return;
                    }
                }

                if (isOptimized == null || isOptimized) {
                    List<EntryPoint> entries = findEntryPoints(destinationGraphId, travelMode, origin, maxExpandedEntryPoints);
                    if (entries == null) {
                        postRouteResult(null, new MIError(3011));
                        return;
                    }
                    for (EntryPoint ep : entries) {
                        secondIntermediates.add(ep.point);
                    }
                } else {
                    secondIntermediates.add(intermediateTargets.get(intermediateTargets.size() - 1));
                }
            } else {
                secondIntermediates.add(destination);
            }

            if (originGraphId == null) { // Destination in graph
                // matchEntryPoints always looks up entry points in originGraphId, so the
                // destination's graph is stored in that field for this case.
                this.originGraphId = destinationGraphId;
                // Calculate distance matrix first
                List<EntryPoint> optimalEntryPoints = findEntryPoints(destinationGraphId, travelMode, origin, maxExpandedEntryPoints);
                if (optimalEntryPoints != null && optimalEntryPoints.size() != 0) {
                    // Get matrix from origin to entry
                    requestMatrix(firstIntermediates, toPoints(optimalEntryPoints), origin, destination, null, false, intermediateTargets, isOptimized);
                    // Get matrix from final to entry
                    requestMatrix(secondIntermediates, toPoints(optimalEntryPoints), origin, destination, this.originGraphId, false, intermediateTargets, isOptimized);

                    logDirectionsRequest(originGraphId, destinationGraphId);
                } else {
                    postRouteResult(null, new MIError(3011));
                }
            } else { // Origin in graph
                // The origin is in a graph: entries are looked up with the destination as target,
                // matching matchEntryPoints' lookup with toPoint.
                this.originGraphId = originGraphId;
                // Calculate distance matrix first
                List<EntryPoint> optimalEntryPoints = findEntryPoints(originGraphId, travelMode, destination, maxExpandedEntryPoints);
                if (optimalEntryPoints != null && optimalEntryPoints.size() != 0) {
                    // Get matrix from origin to entry
                    requestMatrix(firstIntermediates, toPoints(optimalEntryPoints), origin, destination, this.originGraphId, true, intermediateTargets, isOptimized);
                    // Get matrix from entry to final
                    requestMatrix(toPoints(optimalEntryPoints), secondIntermediates, origin, destination, null, true, intermediateTargets, isOptimized);

                    logDirectionsRequest(originGraphId, destinationGraphId);
                } else {
                    postRouteResult(null, new MIError(3011));
                }
            }
        }
    }

    /**
     * Fetches one distance matrix and hands the answer to matchEntryPoints. Offline, it posts a
     * matrix response error at once and the query stops. A graph id selects that graph's remote
     * service and null selects the map provider's service; with no provider, getMapProvider has
     * already posted an error.
     */
    private void requestMatrix(List<MPPoint> start, List<MPPoint> destinations, MPPoint from, MPPoint to, String graphId, boolean isOrigin, List<MPPoint> intermediateTargets, Boolean isOptimized) {
        if (!ConnectivityChecker.isOnline()) {
            postRouteResult(null, new MIError(MIErrorEnum.ROUTING_DISTANCE_MATRIX_RESPONSE_ERROR));
            return;
        }

        boolean useGraph = graphId != null;
        if (useGraph) {
            // The lambda passes useGraph as the first argument and isOrigin as the fourth, and
            // onMatrixResponse forwards those positions unchanged to matchEntryPoints. There, the
            // isOrigin parameter therefore tells whether the matrix came from a graph service, and
            // isSource holds this call's isOrigin flag.
            new RemoteDistanceMatrixService(graphId).getMatrix(start, destinations, avoidWayTypes, excludeWayTypes, isOrigin, (response, error) -> {
                onMatrixResponse(useGraph, from, to, isOrigin, intermediateTargets, isOptimized, response, error);
            });
        } else {
            MPIMapProvider mapProvider = getMapProvider();

            if (mapProvider == null) return;

            mapProvider
                    .getDistanceMatrixService()
                    .getMatrix(start, destinations, avoidWayTypes, excludeWayTypes, isOrigin, (response, error) -> {
                        // onMatrixResult has the same body as onMatrixResponse, so both services
                        // reach matchEntryPoints with the same argument mapping.
                        onMatrixResult(useGraph, from, to, isOrigin, intermediateTargets, isOptimized, response, error);
                    });
        }
    }

    /**
     * Delivers a route result to the route result listener on a new thread.
     */
    void postRouteResult(MPRoute route, MIError error) {
        // Each result gets its own thread, so two posts can reach the listener in either order and
        // the listener never runs on the caller's thread; with no listener set the result is
        // dropped.
        if (routeResultListener != null) {
            new Thread(() -> deliverRouteResult(route, error)).start();
        }
    }

    /**
     * Replays a deferred query once graph data is set, or reports the error from setGraphSet.
     * Clearing afterwards removes every waiting callback, but those already copied by setGraphSet
     * still run.
     */
    private void onGraphReady(MPPoint origin, MPPoint destination, List<MPPoint> intermediateTargets, Boolean isOptimized, MIError error) {
        if (error == null) {
            query(origin, destination, intermediateTargets, isOptimized);
        } else {
            postRouteResult(null, error);
        }

        graphReadyListeners.clear();
    }

    /**
     * Resumes an offline directions request once transit data arrives, or forwards the error; the
     * waiting list is cleared either way.
     */
    private void onTransitReady(MPPoint origin, MPPoint destination, String graphId, List<MPPoint> intermediateTargets, Boolean isOptimized, MIError error) {
        if (error == null) {
            requestDirections(origin, destination, graphId, intermediateTargets, isOptimized);
            transitReadyListeners.clear();
        } else {
            postRouteResult(null, error);
        }

        transitReadyListeners.clear();
    }

    /**
     * Handles a segment from an online graph request. For non-origin segments the first step's
     * start location takes originEntry's label. Any failure there, such as a null route, empty
     * legs or a null originEntry, is swallowed so the segment still reaches onRouteComputed, which
     * reports a null route as a parse error.
     */
    private void onRouteResolved(boolean isOrigin, String graphId, MPRoute result, MIError error) {
        if (!isOrigin) {
            try {
                MPRouteLeg firstLeg = result.getLegs().get(0);
                MPRouteStep firstStep = firstLeg.getSteps().get(0);

                firstStep.getStartLocation().label = originEntry.label;
            } catch (Exception ignore) {
            }
        }

        onRouteComputed(result, graphId, isOrigin);
    }

    /**
     * Constructs a route from origin to destination. The route is returned
     * asynchronously via the route result listener.
     *
     * @param origin      The starting point of the route.
     * @param destination The ending point of the route.
     * @param graphId     The id of the graph to operate on.
     */
    void requestDirections(final MPPoint origin,
                           final MPPoint destination,
                           final String graphId,
                           final List<MPPoint> intermediateTargets,
                           final Boolean isOptimized) {

        // Even graph routes need a provider here, because RouteRequest is built with the
        // provider's distance matrix service; with none, getMapProvider has already posted an
        // error.
        MPIMapProvider mapProvider = getMapProvider();
        if (mapProvider == null) {
            return;
        }

        RouteRequest request = new RouteRequest(language, mapProvider.getDistanceMatrixService());
        // Created up front but used only on the offline path.
        GraphRouter graphRouter = new GraphRouter();

        if (graphId != null) { // Calculate route in a graph
            // Online graph routing goes through RouteRequest with this instance's mode, time,
            // avoids and excludes, and its result goes straight to postRouteResult because nothing
            // needs merging.
            if (ConnectivityChecker.isOnline()) {
                request.setTravelMode(travelMode);
                // With no time set, the request carries no time and isDeparture has no effect.
                if (time != null) {
                    request.setTime(time, isDeparture);
                }

                Iterator it = avoidWayTypes.iterator();
                while (it.hasNext()) {
                    request.addAvoid((String) it.next());
                }

                it = excludeWayTypes.iterator();
                while (it.hasNext()) {
                    request.addExclude((String) it.next());
                }

                request.setRouteResultListener(this::postRouteResult);

                request.requestRoute(origin, destination, graphId, intermediateTargets, isOptimized);
            } else {
                // Offline
                if (transitData == null) {
                    // Offline routing needs transit data; until setTransitData runs, the request
                    // waits as a callback that onTransitReady resumes.
                    OnResultReadyListener l = (e) -> onTransitReady(origin, destination, graphId, intermediateTargets, isOptimized, e);
                    transitReadyListeners.add(l);
                    return;
                }

                // Offline routing always walks, whatever travelMode holds, and the intermediate
                // targets and isOptimized flag are not passed on.
                graphRouter.setGraphSet(graphSet);
                graphRouter.setTransitData(transitData);
                graphRouter.setTravelMode("WALKING");

                Iterator it = avoidWayTypes.iterator();
                while (it.hasNext()) {
                    graphRouter.addAvoid((String) it.next());
                }

                it = excludeWayTypes.iterator();
                while (it.hasNext()) {
                    graphRouter.addExclude((String) it.next());
                }

                graphRouter.setRouteResultListener(this::postRouteResult);
                graphRouter.route(origin, destination, graphId);
            }
        } else { // Calculate route using the external directions service

            if (ConnectivityChecker.isOnline()) {
                // External path: buildConfig supplies avoids, mode, time and language, and the
                // result is posted unchanged.
                mapProvider.getDirectionsService().query(origin, destination, buildConfig(), this::postRouteResult);
            } else {
                postRouteResult(null, new MIError(MIErrorEnum.NETWORK_ERROR));
            }
        }
    }

    /**
     * Requests directions again when no error was given; otherwise it reports the error.
     */
    private void retryDirections(MPPoint origin, MPPoint destination, String graphId, List<MPPoint> intermediateTargets, Boolean isOptimized, MIError error) {
        if (error == null) {
            requestDirections(origin, destination, graphId, intermediateTargets, isOptimized);
        } else {
            postRouteResult(null, error);
        }
    }

    /**
     * Turns a matrix callback into the outcome of matchEntryPoints. A null response with no error
     * becomes error 3008. A zero code means either that the match is still waiting for other
     * matrices or that segments were requested; any non-zero code reaches the listener only as the
     * generic matrix response error.
     */
    private void onMatrixResponse(boolean isOrigin,
                                  final MPPoint fromPoint,
                                  final MPPoint toPoint,
                                  boolean useGraph,
                                  List<MPPoint> intermediateTargets,
                                  Boolean isOptimized,
                                  MPDistanceMatrixResponse response,
                                  MIError error) {
        if (error == null && response == null) {
            error = new MIError(3008);
        }

        if (error == null) {
            int errorCode = matchEntryPoints(response, isOrigin, fromPoint, toPoint, useGraph, intermediateTargets, isOptimized);
            if (errorCode != 0) {
                // A non-zero code from matchEntryPoints posts a null route with a matrix response error.
                postRouteResult(null, new MIError(MIErrorEnum.ROUTING_DISTANCE_MATRIX_RESPONSE_ERROR));
            }
            return;
        }

        postRouteResult(null, error);
    }

    /**
     * Handles matrices from the map provider's service exactly as onMatrixResponse handles graph
     * matrices.
     */
    private void onMatrixResult(boolean isOrigin,
                                final MPPoint fromPoint,
                                final MPPoint toPoint,
                                boolean useGraph,
                                List<MPPoint> intermediateTargets,
                                Boolean isOptimized,
                                MPDistanceMatrixResponse response,
                                MIError error) {
        if (error == null && response == null) {
            error = new MIError(3008);
        }

        if (error == null) {
            int errorCode = matchEntryPoints(response, isOrigin, fromPoint, toPoint, useGraph, intermediateTargets, isOptimized);
            if (errorCode != 0) {
                postRouteResult(null, new MIError(MIErrorEnum.ROUTING_DISTANCE_MATRIX_RESPONSE_ERROR));
            }
            return;
        }

        postRouteResult(null, error);
    }

    /**
     * Searches the entry points for the response matrices that yields the
     * shortest time to walk and shortest time un-indoorable part of out of
     * venue routes.
     *
     * @param matrixResponse The received distance matrix.
     */
    private int matchEntryPoints(MPDistanceMatrixResponse matrixResponse, boolean isOrigin, final MPPoint fromPoint, final MPPoint toPoint,
                                 boolean isSource, List<MPPoint> intermediateTargets, Boolean isOptimized) {

        // The shared lock is held for the whole match; every return path unlocks it first, and the
        // catch unlocks it before rethrowing a runtime exception.
        routeLock.lock();
        try {

        List<EntryPoint> entryPoints = null;
        // isSource carries requestMatrix's isOrigin flag. True means the origin side is indoor, so
        // entries are looked up with toPoint as target; false uses fromPoint. Both match the lists
        // query built, which keeps indices aligned. On two-graph routes this list is only checked
        // for emptiness.
        if (isSource) {
            entryPoints = findEntryPoints(originGraphId, travelMode, toPoint, maxExpandedEntryPoints);
        } else {
            entryPoints = findEntryPoints(originGraphId, travelMode, fromPoint, maxExpandedEntryPoints);
        }

        // Returns 1 before storing the matrix, so this response is lost and the listener receives
        // a matrix error.
        if (CollectionUtils.isNullOrEmpty(entryPoints)) {
            MPDebugLog.LogW(TAG, "No entry points found! Not able to give a response from matrixResultReceiver");
            routeLock.unlock();
            return 1;
        }

        // Graph matrices are stored in originMatrix, or in middleMatrix on two-graph routes when
        // isSource is false; external matrices are always stored in destinationMatrix.
        if (isOrigin) { // Result from a graph matrix
            if (routeType != 0) {
                if (isSource) {
                    originMatrix = matrixResponse;
                } else {
                    middleMatrix = matrixResponse;
                }
            } else {
                originMatrix = matrixResponse;
            }
        } else { // Result from the external matrix
            destinationMatrix = matrixResponse;
        }

        // Chosen indices; -1 means none has been found yet.
        int durationOriginVenueWalkingIndex = -1;
        int durationMiddleVenueWalkingIndex = -1;

        // Acts only once both matrices of a one-graph split are stored; the first response to
        // arrive falls through and returns 0.
        if (routeType == 0 && destinationMatrix != null && originMatrix != null) {

            List<MPDistanceMatrixResponse.Row> originVenueRows = originMatrix.getRows();
            List<MPDistanceMatrixResponse.Row> destinationVenueRows = destinationMatrix.getRows();

            // Row 0 of the graph matrix must have elements, otherwise code 2 is returned; the
            // details are logged only in developer mode.
            if (originVenueRows == null || originVenueRows.size() == 0
                    || originVenueRows.get(0).getElements() == null
                    || originVenueRows.get(0).getElements().size() == 0) {
                if (MPDebugLog.isDeveloperMode()) {
                    boolean matrixRowsIsNull = originVenueRows == null;
                    boolean matrixRowsSizeIsZero = matrixRowsIsNull || originVenueRows.size() == 0;
                    boolean matrixRowsFirstElementElementsIsNull = matrixRowsSizeIsZero || originVenueRows.get(0).getElements() == null;
                    boolean matrixRowsFirstElementElementsSizeIsZero = matrixRowsFirstElementElementsIsNull || originVenueRows.get(0).getElements().size() == 0;
                    String warnMsg = "Unable to parse the given venue matrix. Not able to give a proper"
                            + " response from matrixResultReceiver\n"
                            + "-- internMatrixRowsIsNull: " + matrixRowsIsNull + "\n"
                            + "-- internMatrixRowsSizeIsZero: " + matrixRowsSizeIsZero + "\n"
                            + "-- internMatrixRowsFirstElementElementsIsNull: " + matrixRowsFirstElementElementsIsNull + "\n"
                            + "-- internMatrixRowsFirstElementElementsSizeIsZero: " + matrixRowsFirstElementElementsSizeIsZero;
                    MPDebugLog.LogW(TAG, warnMsg);
                }

                routeLock.unlock();
                return 2;
            }

            if (destinationVenueRows == null || destinationVenueRows.size() == 0
                    || destinationVenueRows.get(0).getElements() == null
                    || destinationVenueRows.get(0).getElements().size() == 0) {
                MPDebugLog.LogW(TAG, "Unable to parse the given external matrix. Not able to give a"
                        + " proper response from matrixResultReceiver");
                routeLock.unlock();
                return 3;
            }

            // Row counts guard the row-indexed reads below, and a missing row leaves that duration
            // at -1.
            int t = originVenueRows.size();
            int m = destinationVenueRows.size();

            List<MPDistanceMatrixResponse.DistanceMatrixElement> walkingFromE = originVenueRows.get(0).getElements();
            List<MPDistanceMatrixResponse.DistanceMatrixElement> walkingToE = destinationVenueRows.get(0).getElements();

            int size = entryPoints.size();
            double totalTime, fromDuration, toDuration;
            double shortestTotalTime = Double.MAX_VALUE;

            // For each entry i the two matrices are read in opposite layouts. With isSource false
            // the graph matrix is read at row i column 0 and the external one at row 0 column i;
            // with isSource true the graph matrix is read at row 0 column i and the external one
            // at row i column 0. A status counts only if it equals OK, ignoring case.
            for (int i = 0; i < size; i++) {
                fromDuration = -1;
                toDuration = -1;

                if (!isSource) {
                    if (t > i && originVenueRows.get(i).getElements().get(0).getStatus().equalsIgnoreCase("OK")) {
                        fromDuration = originVenueRows.get(i).getElements().get(0).getDuration();
                    }
                    if (walkingToE.size() > i && walkingToE.get(i).getStatus().equalsIgnoreCase("OK")) {
                        toDuration = walkingToE.get(i).getDuration();
                    }
                } else {
                    if (walkingFromE.size() > i && walkingFromE.get(i).getStatus().equalsIgnoreCase("OK")) {
                        fromDuration = walkingFromE.get(i).getDuration();
                    }
                    if (m > i && destinationVenueRows.get(i).getElements().get(0).getStatus().equalsIgnoreCase("OK")) {
                        toDuration = destinationVenueRows.get(i).getElements().get(0).getDuration();
                    }
                }
                // Only entries with both legs OK compete; the smallest sum wins and ties keep the
                // earlier entry. Example: from times [120, 60, 90] and to times [300, 400, 200]
                // give totals 420, 460 and 290, so index 2 is chosen.
                if (fromDuration >= 0 && toDuration >= 0) {
                    totalTime = fromDuration + toDuration;
                    if (totalTime < shortestTotalTime) {
                        shortestTotalTime = totalTime;
                        durationOriginVenueWalkingIndex = i;
                    }
                }
            }

            // No entry had both legs OK, so code 4 is returned.
            if (durationOriginVenueWalkingIndex < 0) {
                MPDebugLog.LogW(TAG, "Unable to parse the given matrices. Not able to give a proper response from matrixResultReceiver");
                routeLock.unlock();
                return 4;
            }

            // Cleared after a match, so these matrices are not combined again with a later
            // response.
            originMatrix = null;
            destinationMatrix = null;

            MPPoint actualSourceEntry = entryPoints.get(durationOriginVenueWalkingIndex).point;

            // Both are reset so that only the side chosen below is set; mergeLegs reads
            // originEntry.
            originEntry = null;
            destinationEntry = null;
            // Origin indoor: first an indoor segment from fromPoint to the entry on originGraphId,
            // then an outdoor segment from the entry on the external service, both flagged
            // isOrigin true.
            if (isSource) {
                destinationEntry = entryPoints.get(durationOriginVenueWalkingIndex);

                requestSegmentDirections(fromPoint, actualSourceEntry, originGraphId, true, intermediateTargets, isOptimized);
                requestSegmentDirections(actualSourceEntry, toPoint, null, true, intermediateTargets, isOptimized);
            } else {
                // Destination indoor: first an outdoor segment to the entry, then an indoor
                // segment to toPoint; originEntry's label is later copied onto the first step of
                // the indoor segment.
                originEntry = entryPoints.get(durationOriginVenueWalkingIndex);

                requestSegmentDirections(fromPoint, actualSourceEntry, null, false, intermediateTargets, isOptimized);
                requestSegmentDirections(actualSourceEntry, toPoint, originGraphId, false, intermediateTargets, isOptimized);
            }
        } else if (routeType == 1 && destinationMatrix != null && originMatrix != null && middleMatrix != null) {

            // The two-graph case runs only once all three matrices are stored; the first two
            // responses return 0.
            List<MPDistanceMatrixResponse.Row> originVenueRows = originMatrix.getRows();
            List<MPDistanceMatrixResponse.Row> destinationVenueRows = destinationMatrix.getRows();
            List<MPDistanceMatrixResponse.Row> middleVenueRows = middleMatrix.getRows();

            // Each of the three matrices needs a non-empty row 0, giving codes 5, 6 and 7 in the
            // order origin, middle, destination.
            if (originVenueRows == null || originVenueRows.size() == 0
                    || originVenueRows.get(0).getElements() == null
                    || originVenueRows.get(0).getElements().size() == 0) {
                MPDebugLog.LogW(TAG, "Unable to parse the given origin venue matrix. Not able to give a proper response from matrixResultReceiver");
                routeLock.unlock();
                return 5;
            }
            if (middleVenueRows == null || middleVenueRows.size() == 0
                    || middleVenueRows.get(0).getElements() == null
                    || middleVenueRows.get(0).getElements().size() == 0) {
                MPDebugLog.LogW(TAG, "Unable to parse the given destination venue matrix. Not able to give a proper response from matrixResultReceiver");
                routeLock.unlock();
                return 6;
            }
            if (destinationVenueRows == null || destinationVenueRows.size() == 0
                    || destinationVenueRows.get(0).getElements() == null
                    || destinationVenueRows.get(0).getElements().size() == 0) {
                MPDebugLog.LogW(TAG, "Unable to parse the given external matrix. Not able to give a proper response from matrixResultReceiver");
                routeLock.unlock();
                return 7;
            }

            // Re-derived with maxEntryPoints and the same targets as in query, so matrix index i
            // maps to entryPointsOrigin[i] and j maps to entryPointsDestination[j].
            List<EntryPoint> entryPointsOrigin = findEntryPoints(originGraphId, travelMode, toPoint, maxEntryPoints);
            List<EntryPoint> entryPointsDestination = findEntryPoints(destinationGraphId, travelMode, fromPoint, maxEntryPoints);

            if (entryPointsOrigin == null || entryPointsDestination == null) {
                MPDebugLog.LogW(TAG, "Entrypoints not found. Not able to give a proper response from matrixResultReceiver");
                routeLock.unlock();
                return 8;
            }

            // t and tm bound the loops by entry counts rather than by matrix sizes; size checks
            // guard each read.
            int t = entryPointsOrigin.size();
            int tm = entryPointsDestination.size();

            List<MPDistanceMatrixResponse.DistanceMatrixElement> walkingFromE = originVenueRows.get(0).getElements();

            int originVenueRowIndex = -1;
            int middleVenueColumnIndex = -1;
            double totalTime = Double.MAX_VALUE;
            double optimalTimeOriginToOriginEntry = -1;
            double optimalTimeOriginEntryToMiddleEntry = -1;
            double optimalTimeMiddleEntryToDestinationEntry = -1;

            // Keeps running minima rather than pairwise sums: the best origin-to-entry time over
            // originMatrix row 0, and the best middle time over the rows of middleMatrix. After
            // each i, the destinationMatrix cell at the current best row and column completes the
            // candidate route.
            for (int i = 0; i < t; i++) {
                for (int j = 0; j < tm; j++) {
                    double fromDuration = -1;
                    double middleTimeFrom = -1;

                    // The status is compared with equals here, so only an exact OK counts.
                    if (walkingFromE.size() > i && walkingFromE.get(i).getStatus().equals("OK")) {
                        fromDuration = walkingFromE.get(i).getDuration();
                    }
                    if (fromDuration != -1) {
                        if (fromDuration < optimalTimeOriginToOriginEntry || optimalTimeOriginToOriginEntry == -1) {
                            optimalTimeOriginToOriginEntry = fromDuration;
                            originVenueRowIndex = i;
                        }
                    }

                    if (destinationVenueRows.size() > i) {
                        List<MPDistanceMatrixResponse.DistanceMatrixElement> result = destinationVenueRows.get(i).getElements();
                        if (result != null && result.size() > j && result.get(j).getStatus().equals("OK")) {
                            result.get(j).getDuration();
                        }
                    }

                    if (middleVenueRows.size() > j && middleVenueRows.get(j).getElements().get(0).getStatus().equals("OK")) {
                        middleTimeFrom = middleVenueRows.get(j).getElements().get(0).getDuration();
                    }

                    // Fallback: when column 0 of row j is not usable, the fastest OK element in
                    // that row is used instead.
                    if (middleTimeFrom == -1) {
                        if (middleVenueRows.size() > j) {
                            for (MPDistanceMatrixResponse.DistanceMatrixElement element : middleVenueRows.get(j).getElements()) {
                                if (element.getStatus().equals("OK")) {
                                    if (middleTimeFrom == -1 || middleTimeFrom > element.getDuration()) {
                                        middleTimeFrom = element.getDuration();
                                    }
                                }
                            }
                        }
                    }

                    if (middleTimeFrom != -1) {
                        if (middleTimeFrom < optimalTimeOriginEntryToMiddleEntry || optimalTimeOriginEntryToMiddleEntry == -1) {
                            middleVenueColumnIndex = j;
                            optimalTimeOriginEntryToMiddleEntry = middleTimeFrom;
                        }
                    }
                }
                // Example: origin times [50, 30] and middle minima [100, 80] select row 1 and
                // column 1; if destinationMatrix row 1 element 1 is 40, the total is 30 + 80 + 40
                // = 150, kept if it beats the best so far.
                if (optimalTimeOriginToOriginEntry >= 0 && optimalTimeOriginEntryToMiddleEntry >= 0) {
                    optimalTimeMiddleEntryToDestinationEntry = -1;
                    if (destinationVenueRows.size() > originVenueRowIndex) {
                        List<MPDistanceMatrixResponse.DistanceMatrixElement> result = destinationVenueRows.get(originVenueRowIndex).getElements();
                        if (result != null && result.size() > middleVenueColumnIndex) {
                            if (result.get(middleVenueColumnIndex).getStatus().equals("OK")) {
                                optimalTimeMiddleEntryToDestinationEntry = result.get(middleVenueColumnIndex).getDuration();
                            }
                        }
                    }
                    double tempTotalTime = optimalTimeOriginEntryToMiddleEntry + optimalTimeMiddleEntryToDestinationEntry + optimalTimeOriginToOriginEntry;
                    // A missing or non-OK connecting cell leaves -1, and that candidate is
                    // skipped.
                    if (optimalTimeMiddleEntryToDestinationEntry >= 0 && tempTotalTime < totalTime) {
                        totalTime = tempTotalTime;
                        durationMiddleVenueWalkingIndex = middleVenueColumnIndex;
                        durationOriginVenueWalkingIndex = originVenueRowIndex;
                    }
                }
            }

            // Both indices are set together in one step, so a non-negative origin index means a
            // middle index was chosen too; otherwise code 9 is returned.
            if (!(durationOriginVenueWalkingIndex < 0) && !(durationOriginVenueWalkingIndex < 0)) {
                // destinationEntry takes the chosen origin-graph entry and originEntry the
                // destination-graph entry, whose label later marks the start of the final indoor
                // segment.
                destinationEntry = entryPointsOrigin.get(durationOriginVenueWalkingIndex);
                originEntry = entryPointsDestination.get(durationMiddleVenueWalkingIndex);

                MPPoint actualSourceEntry = entryPointsOrigin.get(durationOriginVenueWalkingIndex).point;
                MPPoint actualDestinationEntry = entryPointsDestination.get(durationMiddleVenueWalkingIndex).point;

                // Three segments follow: indoor in the origin graph flagged isOrigin true, outdoor
                // between the two entries, and indoor in the destination graph; onRouteComputed
                // places them in the first, second and third slots.
                requestSegmentDirections(fromPoint, actualSourceEntry, originGraphId, true, intermediateTargets, isOptimized);
                requestSegmentDirections(actualSourceEntry, actualDestinationEntry, null, false, intermediateTargets, isOptimized);
                requestSegmentDirections(actualDestinationEntry, toPoint, destinationGraphId, false, intermediateTargets, isOptimized);

            } else {
                MPDebugLog.LogW(TAG, "Unable to parse the given matrices. Not able to give a proper response from matrixResultReceiver");
                routeLock.unlock();
                return 9;
            }
        }

        // Zero covers both outcomes: segments were requested, or the match is still waiting for
        // matrices.
        routeLock.unlock();
        return 0;
        } catch (RuntimeException e) {
            routeLock.unlock();
            throw e;
        }
    }

    /**
     * Counterpart of onRouteResolved for offline GraphRouter results, with the same labelling and
     * the same swallowed failures.
     */
    private void onExternalRouteResult(boolean isOrigin, String graphId, MPRoute result, MIError error) {
        if (!isOrigin) {
            try {
                MPRouteLeg firstLeg = result.getLegs().get(0);
                MPRouteStep firstStep = firstLeg.getSteps().get(0);

                firstStep.getStartLocation().label = originEntry.label;
            } catch (Exception ignore) {
            }
        }

        onRouteComputed(result, graphId, isOrigin);
    }


    /**
     * Request a segment of a split route.
     *
     * @param origin      The starting point for the segment.
     * @param destination The ending point for the segment.
     * @param graphId     The identifier of the indoors area for the route search.
     * @param isOrigin    True if the segment belongs to the origin side of the route.
     */
    void requestSegmentDirections(final MPPoint origin, final MPPoint destination, final String graphId, final boolean isOrigin, List<MPPoint> intermediateTargets, Boolean isOptimized) {
        // Works like requestDirections, but every result goes back through onRouteComputed
        // together with isOrigin and graphId so the pieces can be merged, rather than being posted
        // directly.
        MPIMapProvider provider = getMapProvider();
        if (provider == null) {
            return;
        }

        // Segment requests, like requestDirections, use the language captured at
        // construction.
        RouteRequest request = new RouteRequest(language, provider.getDistanceMatrixService());
        GraphRouter graphRouter = new GraphRouter();
        if (graphId != null) { // Calculate route in a graph
            if (ConnectivityChecker.isOnline()) {
                request.setTravelMode(travelMode);
                if (time != null) {
                    request.setTime(time, isDeparture);
                }

                // Forward view parameters
                Iterator it = avoidWayTypes.iterator();
                while (it.hasNext()) {
                    request.addAvoid((String) it.next());
                }

                it = excludeWayTypes.iterator();
                while (it.hasNext()) {
                    request.addExclude((String) it.next());
                }

                // Process and redirect results
                request.setRouteResultListener((result, error) -> onRouteResolved(isOrigin, graphId, result, error));

                // Intermediate targets and isOptimized are forwarded to every online graph
                // segment.
                request.requestRoute(origin, destination, graphId, intermediateTargets, isOptimized);
            } else {
                // Offline
                if (transitData == null) {
                    // Offline, with no transit data yet, the segment waits for setTransitData.
                    // It is then requested again as a segment.
                    OnResultReadyListener l = (e) -> {
                        if (e == null) {
                            requestSegmentDirections(origin, destination, graphId, isOrigin, intermediateTargets, isOptimized);
                        } else {
                            postRouteResult(null, e);
                        }
                        transitReadyListeners.clear();
                    };
                    transitReadyListeners.add(l);
                    return;
                }

                // Offline segments also walk regardless of travelMode and do not receive the
                // intermediates.
                graphRouter.setGraphSet(graphSet);
                graphRouter.setTransitData(transitData);
                graphRouter.setTravelMode("WALKING");

                Iterator it = avoidWayTypes.iterator();
                while (it.hasNext()) {
                    graphRouter.addAvoid((String) it.next());
                }

                it = excludeWayTypes.iterator();
                while (it.hasNext()) {
                    graphRouter.addExclude((String) it.next());
                }

                graphRouter.setRouteResultListener((result, error) -> onExternalRouteResult(isOrigin, graphId, result, error));
                graphRouter.route(origin, destination, graphId);
            }
        } else { // Calculate route using the external directions service
            if (ConnectivityChecker.isOnline()) {
                // Outdoor segments go to the external directions service, and an error there stops
                // the whole query in onDirectionsResolved.
                provider.getDirectionsService().query(origin, destination, buildConfig(), (result, error) -> onDirectionsResolved(graphId, isOrigin, result, error));
            } else {
                // Offline, the outdoor segment is only logged, and nothing is posted for it.
                MPDebugLog.LogE(TAG, "Could not resolve directions!");
            }
        }
    }

    /**
     * Posts the error and stops when the external service fails; otherwise the segment joins the
     * others in onRouteComputed.
     */
    private void onDirectionsResolved(String graphId, boolean isOrigin, MPRoute route, MIError error) {
        if (error != null) {
            MPDebugLog.LogE(TAG, "Could not resolve external directions");
            postRouteResult(null, error);
            return;
        }

        onRouteComputed(route, graphId, isOrigin);
    }

    /**
     * Processes the result of a requestSegmentDirections call. When enough
     * segments have been received, the whole routes is merged and delivered.
     *
     * @param route    The received route result.
     * @param isOrigin True if the segment belongs to the origin side of the route.
     */
    void onRouteComputed(MPRoute route, String graphId, boolean isOrigin) {

        routeLock.lock();
        try {

        // TRANSIT, compared ignoring case, selects the step-level merge in mergeLegs; any other
        // mode uses the leg-level merge.
        boolean isTransit = travelMode.equalsIgnoreCase("TRANSIT");
        // A segment counts as indoor only if it was routed on a graph id; external segments pass
        // null.
        boolean indoor = (graphId != null);

        // Indoor segments fill firstRoute, except that non-origin indoor segments on two-graph
        // routes fill thirdRoute; outdoor segments always fill secondRoute. A later segment for
        // the same slot overwrites the earlier one.
        if (route != null) {
            if (indoor) {
                setRouteFlag(route, true); // Is indoor
                if (routeType != 0) { // Is 2 graph route
                    if (isOrigin) {
                        firstRoute = route;
                    } else {
                        thirdRoute = route;
                    }
                } else { // Is the origin leg
                    firstRoute = route;
                }
            } else {
                secondRoute = route;
                setRouteFlag(route, false); // Is not indoor
            }
        } else {
            // A null segment fails the whole query; the lock is released before the error is
            // posted.
            routeLock.unlock();
            postRouteResult(null, new MIError(MIErrorEnum.ROUTING_ROUTE_RESULT_PARSE_ERROR));
            return;
        }

        // One-graph split: merge once both slots are full. The isOrigin flag of the segment that
        // arrived last decides the order, which works because both segments of one query carry the
        // same flag.
        if (routeType == 0) {
            if (firstRoute != null && secondRoute != null) {
                List<MPRouteLeg> legs = null;
                MPRoute mpRoute = null;

                // Origin in graph: the indoor legs come first and the outdoor legs after, merged
                // as an entry seam.
                if (isOrigin) { // Origin in graph
                    legs = mergeLegs(firstRoute.getLegs(), secondRoute.getLegs(), true, isTransit);
                    mpRoute = new MPRoute(legs, firstRoute, secondRoute);

                } else { // Destination in graph
                    legs = mergeLegs(secondRoute.getLegs(), firstRoute.getLegs(), false, isTransit);
                    mpRoute = new MPRoute(legs, secondRoute, firstRoute);
                }

                // Slots are cleared so that a later query starts empty.
                firstRoute = null;
                secondRoute = null;

                routeLock.unlock();
                postRouteResult(mpRoute, null);
                return;
            }
        } else {
            // Two graphs: the indoor origin route and the outdoor route are merged first as an
            // entry seam, then that result is merged with the destination's indoor legs as a
            // non-entry seam.
            if (firstRoute != null && secondRoute != null && thirdRoute != null) {

                List<MPRouteLeg> firstMergedLegs = mergeLegs(firstRoute.getLegs(), secondRoute.getLegs(), true, isTransit);
                MPRoute firstMergedRoute = new MPRoute(firstMergedLegs, firstRoute, secondRoute);

                List<MPRouteLeg> legs = mergeLegs(firstMergedLegs, thirdRoute.getLegs(), false, isTransit);
                MPRoute mpRoute = new MPRoute(legs, firstMergedRoute, thirdRoute);

                firstRoute = null;
                secondRoute = null;
                thirdRoute = null;

                routeLock.unlock();
                postRouteResult(mpRoute, null);
                return;
            }
        }

        // Reached when more segments are still expected.
        routeLock.unlock();
        } catch (RuntimeException e) {
            routeLock.unlock();
            throw e;
        }
    }

    /**
     * Joins two leg lists at their seam: every leg of firstLegs but its last, then the seam, then
     * lastLegs after its first. The seam becomes one merged leg or keeps its two legs apart.
     * Example: [A, B] and [C, D, E] give [A, B+C, D, E] when merged and [A, B, C, D, E] otherwise.
     * Steps of the input legs are changed in place.
     */
    private List<MPRouteLeg> mergeLegs(List<MPRouteLeg> firstLegs, List<MPRouteLeg> lastLegs, boolean isEntry, boolean isTransit) {
        List<MPRouteLeg> legs = new ArrayList<>();

        // If either list is null or empty, the other is returned as is, even if it is null.
        if (CollectionUtils.isNullOrEmpty(firstLegs)) {
            return lastLegs;
        } else if (CollectionUtils.isNullOrEmpty(lastLegs)) {
            return firstLegs;
        }

        MPRouteLeg firstLeg, lastLeg;

        int s = firstLegs.size();
        for (int i = 0; i < s - 1; i++) {
            legs.add(firstLegs.get(i));
        }
        firstLeg = firstLegs.get(s - 1);
        lastLeg = lastLegs.get(0);

        // Totals for a merged seam leg; they go unused when the seam legs stay apart.
        float distance = firstLeg.getDistance() + lastLeg.getDistance();
        float duration = firstLeg.getDuration() + lastLeg.getDuration();

        // Only the transit branch reads these boundary steps.
        MPRouteStep firstEndStep = firstLeg.getSteps().get(firstLeg.getSteps().size() - 1);
        MPRouteStep lastStartStep = lastLeg.getSteps().get(0);

        if (!isTransit) {
            EntryPoint entry = originEntry;
            boolean indoorOnVenue = false;
            if (entry != null) {
                indoorOnVenue = entry.isIndoor();
            }

            // A non-transit seam merges when it is the entry seam, when the mode maps to vehicle
            // 0, or when originEntry is indoor; a non-entry seam for another vehicle mode, with
            // originEntry absent or outdoor, keeps both legs.
            if (isEntry || MPTravelMode.toVehicle(travelMode) == 0 || indoorOnVenue) {
                List<MPRouteStep> steps = new ArrayList<>();

                // Set the map provider's steps pending navigation
                for (MPRouteStep step : (isEntry ? lastLeg : firstLeg).getSteps()) {
                    step.setTravelMode(travelMode);
                    step.setAbutters("");
                    step.setHighway("");
                }

                steps.addAll(firstLeg.getSteps());
                steps.addAll(lastLeg.getSteps());
                MPRouteLeg leg = new MPRouteLeg(distance, duration, firstLeg.getStartPoint(), lastLeg.getEndPoint(), steps);
                // An entry seam keeps the reasons and stop index of firstLeg; otherwise those of
                // lastLeg are kept.
                if (isEntry) {
                    leg.setLegEndReason(firstLeg.getLegEndReason());
                    leg.setLegStartReason(firstLeg.getLegStartReason());
                    leg.setStopIndex(firstLeg.getStopIndex());
                } else {
                    leg.setLegEndReason(lastLeg.getLegEndReason());
                    leg.setLegStartReason(lastLeg.getLegStartReason());
                    leg.setStopIndex(lastLeg.getStopIndex());
                }
                legs.add(leg);
            } else {
                legs.add(firstLeg);
                legs.add(lastLeg);
            }
        } else {

            // A transit seam merges only when both boundary steps map to vehicle 0; otherwise both
            // legs are kept as they are.
            if (firstEndStep.getTravelModeVehicle() == 0 && lastStartStep.getTravelModeVehicle() == 0) {
                List<MPRouteStep> steps = new ArrayList<>();
                MPRouteStep mergedStep = new MPRouteStep();

                MPRouteStep newStep = lastStartStep;

                // Entry seam: firstLeg's steps are inserted at the front of lastStartStep's
                // sub-steps, or, when it has none, a new WALKING step holding firstLeg's steps
                // replaces it. Example: steps [a, b] and sub-steps [x] give [a, b, x].
                if (isEntry) {
                    mergedStep.setManeuver(firstEndStep.getManeuver());
                    mergedStep.setAbutters(firstEndStep.getAbutters());
                    mergedStep.setHighway(travelMode);

                    List<MPRouteStep> stepList = newStep.getSteps();

                    if (stepList == null) {
                        mergedStep.setTravelMode("WALKING");
                        mergedStep.setSteps(firstLeg.getSteps());
                        newStep = mergedStep;
                    } else {
                        // Add the first polyline
                        int count = firstLeg.getSteps().size();
                        for (int i = 0; i < count; i++) {
                            stepList.add(i, firstLeg.getSteps().get(i));
                        }
                        newStep.setSteps(stepList);
                    }

                    steps.add(newStep);

                    // Copy steps from repositioned leg
                    List<MPRouteStep> repositionedStepsList = lastLeg.getSteps();
                    int count = repositionedStepsList.size();
                    // Starts at 1 because lastLeg's first step is the one added above.
                    for (int i = 1; i < count; i++) {
                        steps.add(repositionedStepsList.get(i));
                    }
                } else { // Is destination in graph
                    // Non-entry seam: every step of firstLeg but the last, then that last step
                    // with lastLeg's steps appended to its sub-steps; when it has no sub-steps, a
                    // new WALKING step holding firstLeg's steps replaces it.
                    List<MPRouteStep> stepList = firstLeg.getSteps();

                    // Copy all steps apart from last
                    int count = stepList.size() - 1;
                    for (int i = 0; i < count; i++) {
                        steps.add(stepList.get(i));
                    }

                    mergedStep.setManeuver(lastStartStep.getManeuver());
                    mergedStep.setAbutters(lastStartStep.getAbutters());
                    mergedStep.setHighway(travelMode);

                    stepList = firstEndStep.getSteps();

                    if (stepList == null) {
                        mergedStep.setTravelMode("WALKING");
                        mergedStep.setSteps(firstLeg.getSteps());
                        firstEndStep = mergedStep;
                    } else {
                        // Add the last polyline
                        stepList.addAll(lastLeg.getSteps());
                        firstEndStep.setSteps(stepList);
                    }

                    steps.add(firstEndStep);
                }

                // Create merged leg
                MPRouteLeg leg = new MPRouteLeg(distance, duration, firstLeg.getStartPoint(), lastLeg.getEndPoint(), steps);
                // The merged leg's first step takes the start label of lastLeg's first step.
                leg.getSteps().get(0).getStartLocation().label = lastLeg.getSteps().get(0).getStartLocation().label;
                if (isEntry) {
                    leg.setLegEndReason(firstLeg.getLegEndReason());
                    leg.setLegStartReason(firstLeg.getLegStartReason());
                    leg.setStopIndex(firstLeg.getStopIndex());
                } else {
                    leg.setLegEndReason(lastLeg.getLegEndReason());
                    leg.setLegStartReason(lastLeg.getLegStartReason());
                    leg.setStopIndex(lastLeg.getStopIndex());
                }

                legs.add(leg);
            } else {
                legs.add(firstLeg);
                legs.add(lastLeg);
            }
        }

        // The remaining legs of lastLegs after the seam leg.
        s = lastLegs.size();
        for (int i = 1; i < s; i++) {
            legs.add(lastLegs.get(i));
        }

        return legs;
    }

    /**
     * Returns the id of the first graph, in array order, whose area contains the point and whose
     * id maps to a venue; a graph with no venue, or a null venue collection, is skipped. Missing
     * graph data throws in developer mode and returns null otherwise.
     */
    String findGraphId(MPPoint point) {

        if (point == null) {
            return null;
        }

        if (graphSet == null) {
            if (MPDebugLog.isDeveloperMode()) {
                throw new QuadaRixException("MPDirectionsService.getGraphId(): Graph data hasn't been set");
            } else {
                return null;
            }
        }

        RouteGraphData[] d = graphSet.getGraphs();

        if (d == null) {
            if (MPDebugLog.isDeveloperMode()) {
                throw new QuadaRixException("MPDirectionsService.getGraphId(): Graph data hasn't been set");
            } else {
                return null;
            }
        }

        MPVenueCollection venues = QuadaRix.getVenues();

        for (RouteGraphData gd : d) {
            if (gd.isInsideGraphArea(point)) {
                String graphId = gd.getGraphId();
                if (venues != null && venues.getVenueByGraphId(graphId) != null) {
                    return graphId;
                }
            }
        }

        return null;
    }

    /**
     * A fresh GraphRouter over the shared data finds entry points for the graph and mode. For
     * vehicle codes 0 and 1 they are sorted nearest to targetPoint first; other modes keep the
     * router's order. A null graph id or router result gives null.
     */
    List<EntryPoint> findEntryPoints(String graphId, String travelMode, final MPPoint targetPoint, int max) {

        GraphRouter graphRouter = new GraphRouter();
        graphRouter.setGraphSet(graphSet);
        graphRouter.setTransitData(transitData);

        if (graphId != null) {
            List<EntryPoint> points = graphRouter.findRoutes(graphId, travelMode);

            if (points != null) {
                int vehicle = MPTravelMode.toVehicle(travelMode);
                if (vehicle == 0 || vehicle == 1) {
                    // Sorts the list the router returned in place.
                    Collections.sort(points, (entry, entry1) -> compareEntryPoints(targetPoint, entry, entry1));
                }

                // Lists shorter than max come back whole and longer ones as a subList view of the
                // first max, so 30 sorted entries with max 25 give the 25 nearest.
                if (points.size() < max) {
                    return points;
                } else {
                    return points.subList(0, max);
                }
            }
        }

        return null;
    }

    /**
     * The sign of the distance difference decides the order, so 10.4 sorts before 10.9.
     */
    private static int compareEntryPoints(final MPPoint targetPoint, EntryPoint entry, EntryPoint entry1) {

        // The result is positive when entry lies farther from the target than entry1, so a sort
        // with this comparator puts the nearest first.
        double difference = entry.point.distanceTo(targetPoint) - entry1.point.distanceTo(targetPoint);

        return Double.compare(difference, 0d);
    }

    /**
     * Runs on the thread started by postRouteResult. A non-null route first receives the current
     * avoid list and walking instructions at indoor boundaries; errors pass through untouched.
     */
    private void deliverRouteResult(MPRoute route, MIError error) {
        if (route != null) {
            // Every avoid entry must be a String, or toArray throws ArrayStoreException.
            String[] avoids = (String[]) avoidWayTypes.toArray(new String[0]);
            route.setAvoidWayTypes(avoids);

            // Identifying if the first step of the leg is inside a building and if so add step instructions for walking inside and walking outside of the building to the overall route structure
            for (int i = 0; i < route.getLegs().size(); i++) {
                MPRouteLeg leg = route.getLegs().get(i);
                if (!leg.getSteps().isEmpty()) {
                    if (leg.getSteps().get(0).isInsideBuilding()) {
                        // An indoor leg that follows a leg starting outside, on or off a venue,
                        // gets "Walk inside building" on its first step; the first leg has no
                        // predecessor and is skipped.
                        if (i != 0) {
                            MPRouteLeg previousLeg = route.getLegs().get(i - 1);
                            if (previousLeg.getSteps().get(0).isOutsideOnVenue() || previousLeg.getSteps().get(0).isOutsideVenue()) {
                                leg.getSteps().get(0).setHtmlInstructions("Walk inside building");
                            }
                        }
                        // Its last step likewise gets "Walk outside" when the next leg starts
                        // outside; the last leg is skipped.
                        if (i != route.getLegs().size() - 1) {
                            MPRouteLeg nextLeg = route.getLegs().get(i + 1);
                            if (nextLeg.getSteps().get(0).isOutsideVenue() || nextLeg.getSteps().get(0).isOutsideOnVenue()) {
                                leg.getSteps().get(leg.getSteps().size() - 1).setHtmlInstructions("Walk outside");
                            }
                        }
                    }
                }
            }
        }

        // The listener field is read again here, at delivery time, after the thread has started.
        routeResultListener.onRouteResult(route, error);
    }

    /**
     * Marks every leg as indoor or not; onRouteComputed calls it before storing a segment.
     */
    private void setRouteFlag(MPRoute route, boolean flag) {
        List<MPRouteLeg> legs = route.getLegs();
        for (MPRouteLeg leg : legs) {
            leg.setIndoor(flag);
        }
    }

    /**
     * Keeps the entry order, so matrix indices match entry list positions.
     */
    private List<MPPoint> toPoints(List<EntryPoint> entries) {
        List<MPPoint> points = new ArrayList<>();

        for (EntryPoint e : entries) {
            points.add(e.point);
        }

        return points;
    }

    /**
     * Builds and queues a directions log event. The action depends on connectivity at log time,
     * and the provider name falls back to Unknown; the getMapProvider call may post an error to
     * the listener when no MapControl is running.
     */
    private void logDirectionsRequest(String originGraphId, String destinationGraphId) {


        LogEvent event;

        event = LogEvent.create(EventCategory.Directions, ConnectivityChecker.isOnline() ? EventAction.DirectionsRequested : EventAction.OfflineDirectionsRequested)
                .putParameter("travel_modes", travelMode);

        // Add the mapProvider.
        MPIMapProvider mapProvider = getMapProvider();
        if (mapProvider != null) {
            event.putParameter("provider", mapProvider.getProviderName());
        } else {
            event.putParameter("provider", "Unknown");
        }

        // Add the possible avoids.
        if (avoidWayTypes.size() != 0) {
            StringBuilder b = new StringBuilder();
            for (Object avoidWayType : avoidWayTypes) {
                b.append((String) avoidWayType + ",");
            }
            // The list is non-empty here, so one trailing comma exists to drop: [ferry, toll]
            // gives ferry,toll.
            b.deleteCharAt(b.length() - 1);
            event.putParameter("avoids", b.toString());
        }

        // Add the possible excludes.
        if (excludeWayTypes.size() != 0) {
            StringBuilder b = new StringBuilder();
            for (Object excludeWayType : excludeWayTypes) {
                b.append((String) excludeWayType + ",");
            }
            b.deleteCharAt(b.length() - 1);
            event.putParameter("excludes", b.toString());
        }

        // Add the possible user roles.
        userRoles = QuadaRix.getAppliedUserRoles();
        if (userRoles != null && userRoles.size() != 0) {
            StringBuilder b = new StringBuilder();
            for (MPUserRole u : userRoles) {
                b.append(u.getValue() + ",");
            }
            b.deleteCharAt(b.length() - 1);
            event.putParameter("user_roles", b.toString());
        }

        Logger.getInstance().addEntry(event);
    }

    /**
     * Config for the external directions service: avoids, travel mode, language, and the time as
     * departure or arrival depending on isDeparture. Excludes are not part of it, and a null time
     * is passed as is.
     */
    MPDirectionsConfig buildConfig() {
        MPDirectionsConfig.Builder builder = new MPDirectionsConfig.Builder();

        for (Object wayType : avoidWayTypes) {
            builder.addAvoidedWayType((String) wayType);
        }

        builder.setTravelMode(travelMode);
        if (isDeparture) {
            builder.setDepartureTime(time);
        } else {
            builder.setArrivalTime(time);
        }

        builder.setLanguage(language);

        return builder.build();
    }

    /* --- Public API --- */

    /**
     * Adds an way type to avoid in the route. An example use
     * could be if the user is on a bicycle and wants to avoid ferry.
     *
     * @param avoid The way type to avoid
     */
    public void addAvoidWayType(String avoid) {
        // Duplicates are kept; the list is read when each later request or matrix is built.
        avoidWayTypes.add(avoid);
    }

    /**
     * Adds an way type to exclude in the route.
     *
     * @param exclude The way type to exclude
     */
    public void addExcludeWayType(String exclude) {
        // Excludes reach graph requests and matrices but not the external directions config.
        excludeWayTypes.add(exclude);
    }

    /**
     * Removes all the avoid way types.
     */
    public void clearAvoidWayType() {
        avoidWayTypes.clear();
    }

    /**
     * Removes all the exclude way types.
     */
    public void clearExcludeWayType() {
        excludeWayTypes.clear();
    }

    @Deprecated
    public void clearWayType() {
        // Clears only the avoid list; excludes stay.
        clearAvoidWayType();
    }

    /**
     * Requests a search for multiple routes from start points to destination points.
     * The results are returned asynchronously via the matrix result listener.
     *
     * @param from                    List of geographic locations to be used as route starting points.
     * @param to                      List of geographic locations to be used as route destination points.
     * @param graphId                 The id of the graph to operate on.
     * @param resultedMatrixListener  The listener for returned matrix responses.
     */
    public void getMatrix(List<MPPoint> from, List<MPPoint> to, String graphId, OnDistanceMatrixResultListener resultedMatrixListener) {
        // The matrix is requested with isOrigin true (false swaps origins and destinations) and with
        // the current avoid and exclude lists.
        new RemoteDistanceMatrixService(graphId).getMatrix(from, to, avoidWayTypes, excludeWayTypes, true, (response, error) -> {
            // Unlike route queries, this makes no connectivity check and does not use the route
            // listener; the answer goes straight to the given listener.
            notifyMatrixResult(resultedMatrixListener, response, error);
        });
    }

    private static void notifyMatrixResult(OnDistanceMatrixResultListener listener, MPDistanceMatrixResponse response, MIError error) {
        if (error == null && response == null) {
            error = new MIError(3008);
        }
        // The listener must be non-null, since it is called directly from the service callback.
        listener.onDistanceMatrixResult(response, error);
    }

    /**
     * This sets the parameters for the route search. If true, the user is
     * deciding the departure time else the user is selecting the arrival time.
     *
     * @param departure true if the parameter given for setTime should be considered as
     *                  a departure time, otherwise considered as an arrival time.
     */
    public void setIsDeparture(boolean departure) {
        isDeparture = departure;
    }

    /**
     * Sets the listener for the route result.
     *
     * @param listener The implementation of an MPRouteResultListener.
     */
    public void setRouteResultListener(OnRouteResultListener listener) {
        // Set this before querying, because postRouteResult drops results while it is null.
        routeResultListener = listener;
    }

    /**
     * This sets the time parameter for the route search, used as a departure
     * or arrival time depending on setIsDeparture.
     *
     * @param time Date instance
     */
    public void setTime(Date time) {
        // A null time removes the time from graph requests and is passed as null in the external
        // config.
        this.time = time;
    }

    /**
     * Defines the primary mode of transportation for the route. Default
     * value is "WALKING".
     *
     * @param mode The travel mode for the route.
     */
    public void setTravelMode(String mode) {
        // Compared ignoring case with TRANSIT in onRouteComputed, and mapped through
        // MPTravelMode.toVehicle for entry sorting and for the non-transit merge.
        travelMode = mode;
    }
}
