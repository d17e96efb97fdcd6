/*
 * Runs directions and distance-matrix queries against the fixture venue with a MapControl open.
 * The route between a room on floor 0 and a room on floor 1 is checked online, offline, after a
 * language change and when the query comes before the graph data; the tests also cover stop
 * ordering, avoided way types under user roles, and routes that leave or enter the venue. Each
 * query helper installs a result listener that copies the route and error into the test's fields
 * and counts down a latch, so the assertions read those fields once SdkFixture.await returns.
 * Tests that turn on offline mode or apply roles undo this in finally blocks, so the next test
 * starts online with no roles.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mapbox.maps.MapView;
import com.quadarix.core.errors.MIError;
import com.quadarix.mapbox.MPMapConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Directions and the distance matrix with a MapControl running, on the stored data set
 * behind the key check: graph g1 of venue v1 runs along both floors of building b1, joined by
 * steps and by an elevator that only the role "guest" may use.
 */
@RunWith(RobolectricTestRunner.class)
public class MPDirectionsServiceTest {
    /** Room loc-02 on floor 0 and room loc-15 on floor 1. */
    private static final MPPoint ROOM_02 = new MPPoint(55.700445, 12.5506, 0);
    /**
     * Same latitude as ROOM_02 but further east; the arguments are latitude, longitude and floor
     * index.
     */
    private static final MPPoint ROOM_15 = new MPPoint(55.700445, 12.55205, 1);

    /**
     * Holds the last route reported to the query listener, overwritten on each query; a failed
     * query leaves it null.
     */
    private MPRoute route;
    /**
     * Holds the last error reported to the query listener, overwritten on each query and null on
     * success.
     */
    private MIError error;

    /**
     * Builds a visible Robolectric activity with a MapView and waits until MapControl.create calls
     * back. The callback's error is not checked, only that the callback fired.
     */
    private void openMap() throws Exception {
        SdkFixture.ready();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        MapView mapView = new MapView(activity);
        activity.setContentView(mapView);
        CountDownLatch ready = new CountDownLatch(1);
        MapControl.create(new MPMapConfig(activity, mapView), (mc, e) -> ready.countDown());
        SdkFixture.await(ready);
    }

    private void query(MPDirectionsService service, MPPoint from, MPPoint to) throws InterruptedException {
        // Null stops and null optimize make a plain from-to query.
        query(service, from, to, null, null);
    }

    private void query(MPDirectionsService service, MPPoint from, MPPoint to, List<MPPoint> stops, Boolean optimize)
            throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The listener is set anew on each call, so a service reused across queries reports to the
        // latest latch.
        service.setRouteResultListener((r, e) -> {
            route = r;
            error = e;
            done.countDown();
        });
        service.query(from, to, stops, optimize);
        SdkFixture.await(done);
    }

    /** The way types of the route's steps, in order, a list a leg. */
    private List<List<String>> highways() {
        // Builds one list per leg, appending each step's way type to the list most recently added.
        List<List<String>> highways = new ArrayList<>();
        for (MPRouteLeg leg : route.getLegs()) {
            highways.add(new ArrayList<>());
            for (MPRouteStep step : leg.getSteps()) highways.get(highways.size() - 1).add(step.getHighway());
        }
        return highways;
    }

    /** A leg along floor 0 and up the steps, then one along floor 1. */
    private void assertRouteFromRoom02ToRoom15() {
        assertNull(error);
        // Both legs must match exactly: the first leg runs along footway and then steps, and the
        // second is footway only.
        assertEquals(List.of(List.of("footway", "steps"), List.of("footway")), highways());
        MPRouteLeg up = route.getLegs().get(0);
        MPRouteLeg along = route.getLegs().get(1);
        assertEquals(0, up.getStartPoint().getFloorIndex());
        assertEquals(1, up.getEndPoint().getFloorIndex());
        // The second leg starts where the first ends, compared by longitude to within 1e-9.
        assertEquals(up.getEndPoint().getLng(), along.getStartPoint().getLng(), 1e-9);
        assertEquals(1, along.getEndPoint().getFloorIndex());
        // A stop index of -1 on both legs, because this query has no stops.
        assertEquals(List.of(-1, -1), List.of(up.getStopIndex(), along.getStopIndex()));
        // Along the corridor: 50 m on floor 0, 37.6 m on floor 1, and from and to the graph.
        assertEquals(50.8, up.getDistance(), 1);
        // The same bounds, 1 m on the leg and 2 m on the route, serve the server, offline and
        // post-language-change routes alike.
        assertEquals(91.4, route.getDistance(), 2);
    }

    @Test
    public void routesBetweenRoomsOnTwoFloorsThroughTheDirectionsServer() throws Exception {
        openMap();
        query(new MPDirectionsService(), ROOM_02, ROOM_15);
        assertRouteFromRoom02ToRoom15();
        // Online, the first leg is marked as coming from the server.
        assertTrue(route.getLegs().get(0).isFromServer());
    }

    @Test
    public void routesBetweenRoomsOnTwoFloorsOfflineOverTheLoadedGraph() throws Exception {
        openMap();
        // Offline mode is switched on only after the map is open, and the finally block turns it
        // off even when an assertion fails.
        QuadaRix.setOfflineMode(true);
        try {
            query(new MPDirectionsService(), ROOM_02, ROOM_15);
            assertRouteFromRoom02ToRoom15();
            // Offline, the same route is produced over the loaded graph, and its first leg is not
            // marked as from the server.
            assertFalse(route.getLegs().get(0).isFromServer());
        } finally {
            QuadaRix.setOfflineMode(false);
        }
    }

    @Test
    public void routesOfflineAfterTheLanguageChanged() throws Exception {
        openMap();
        CountDownLatch ready = new CountDownLatch(1);
        // The ready listener is registered before setLanguage, so the callback it triggers cannot
        // be missed. Routing offline after that wait checks the graph that is in place after the
        // reload.
        QuadaRix.addOnQuadaRixReadyListener(e -> ready.countDown());
        assertTrue(QuadaRix.setLanguage("da"));
        SdkFixture.await(ready);
        QuadaRix.setOfflineMode(true);
        try {
            query(new MPDirectionsService(), ROOM_02, ROOM_15);
            assertRouteFromRoom02ToRoom15();
        } finally {
            QuadaRix.setOfflineMode(false);
        }
    }

    @Test
    public void anOfflineQueryMadeBeforeTheGraphIsHandedOnIsAnsweredOnceItIs() throws Exception {
        openMap();
        QuadaRix.setOfflineMode(true);
        try {
            // No graph set or route list yet, as before the venue's data has loaded.
            MPDirectionsService.setGraphSet(null);
            // The transit data is cleared along with the graph set, so neither is available when
            // the query is made.
            MPDirectionsService.setTransitData(null);
            CountDownLatch done = new CountDownLatch(1);
            MPDirectionsService service = new MPDirectionsService();
            service.setRouteResultListener((r, e) -> {
                route = r;
                error = e;
                done.countDown();
            });
            // The query is made while both are null; the route is only expected after
            // onAllDataReady runs, with an empty list, on the next line.
            service.query(ROOM_02, ROOM_15);
            QuadaRix.getInternal().onAllDataReady(Collections.emptyList());
            SdkFixture.await(done);
            assertRouteFromRoom02ToRoom15();
        } finally {
            QuadaRix.setOfflineMode(false);
        }
    }

    @Test
    public void stopsAreVisitedInTheirOrderOrNearestFirstWhenOptimised() throws Exception {
        openMap();
        MPPoint from = new MPPoint(55.70045, 12.5506, 0);
        MPPoint to = new MPPoint(55.70045, 12.5524, 0);
        List<MPPoint> stops = List.of(new MPPoint(55.70045, 12.5522, 0), new MPPoint(55.70045, 12.551, 0));

        // Worked example with the given order: from 12.5506 the walk goes east to stop 0 at
        // 12.5522, back west to stop 1 at 12.551, then east to 12.5524, so the total exceeds 250
        // m.
        query(new MPDirectionsService(), from, to, stops, false);
        assertNull(error);
        List<Integer> order = new ArrayList<>();
        for (MPRouteLeg leg : route.getLegs()) order.add(leg.getStopIndex());
        // Each leg carries the index of the stop it ends at, and the final leg to the destination
        // carries -1.
        assertEquals(List.of(0, 1, -1), order);
        double given = route.getDistance();

        query(new MPDirectionsService(), from, to, stops, true);
        order.clear();
        for (MPRouteLeg leg : route.getLegs()) order.add(leg.getStopIndex());
        // Optimised, stop 1 is visited first, giving the single eastward walk 12.5506, 12.551,
        // 12.5522, 12.5524 of about 112.8 m.
        assertEquals(List.of(1, 0, -1), order);
        assertEquals(112.8, route.getDistance(), 2);
        assertTrue(given > 250);
    }

    @Test
    public void givesTheDistanceMatrixOfThreePoints() throws Exception {
        openMap();
        List<MPPoint> points = List.of(new MPPoint(55.70045, 12.5506, 0), new MPPoint(55.70045, 12.5514, 0),
                new MPPoint(55.70045, 12.5524, 0));
        AtomicReference<MPDistanceMatrixResponse> matrix = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The first two points are the origins and all three are the destinations on graph g1,
        // which gives a 2 by 3 matrix.
        new MPDirectionsService().getMatrix(points.subList(0, 2), points, "g1", (response, e) -> {
            matrix.set(response);
            done.countDown();
        });
        SdkFixture.await(done);

        // A row for each point the walks start from, an element for each point they go to.
        assertEquals(2, matrix.get().getRows().size());
        int[][] metres = new int[2][3];
        for (int i = 0; i < 2; i++) {
            assertEquals(3, matrix.get().getRows().get(i).getElements().size());
            for (int j = 0; j < 3; j++) {
                MPDistanceMatrixResponse.DistanceMatrixElement element = matrix.get().getRows().get(i).getElements().get(j);
                assertEquals("OK", element.getStatus());
                metres[i][j] = element.getDistance();
            }
        }
        // Row 1 with column 1 is point 1 to itself, so its distance is zero; 0 to 1 and 1 to 0
        // must be equal.
        assertEquals(0, metres[1][1]);
        assertEquals(metres[0][1], metres[1][0]);
        assertEquals(50, metres[0][1], 2);
        // The three points lie in a line along one corridor, so the distance from 0 to 2 equals 0
        // to 1 plus 1 to 2, within 1 m.
        assertEquals(metres[0][2], metres[0][1] + metres[1][2], 1);
    }

    private MPDistanceMatrixResponse.DistanceMatrixElement matrixElement(MPDirectionsService service, MPPoint from, MPPoint to)
            throws InterruptedException {
        AtomicReference<MPDistanceMatrixResponse> matrix = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // Asks for a single origin and a single destination on graph g1 and returns the only
        // element.
        service.getMatrix(List.of(from), List.of(to), "g1", (response, e) -> {
            matrix.set(response);
            done.countDown();
        });
        SdkFixture.await(done);
        return matrix.get().getRows().get(0).getElements().get(0);
    }

    @Test
    public void theDistanceMatrixGoesToThePointsFloors() throws Exception {
        openMap();
        MPPoint below = new MPPoint(55.70045, 12.5514, 0);
        MPPoint above = new MPPoint(55.70045, 12.5514, 1);
        // One service is reused, so the avoided way type added after the first element applies to
        // the second call only.
        MPDirectionsService service = new MPDirectionsService();
        // Straight up the steps: no metres across, their 10 s wait.
        MPDistanceMatrixResponse.DistanceMatrixElement up = matrixElement(service, below, above);
        assertEquals(List.of(0, 10), List.of(up.getDistance(), up.getDuration()));
        // Without the steps only the elevator is left, which only guests may use.
        service.addAvoidWayType("steps");
        assertEquals("ZERO_RESULTS", matrixElement(service, below, above).getStatus());
    }

    @Test
    public void anAvoidedWayTypeTakesTheRouteOtherwiseOrLeavesItUnreachable() throws Exception {
        openMap();
        // Found by key among the venue's roles; if several match, the last one wins.
        MPUserRole guest = null;
        for (MPUserRole r : QuadaRix.getUserRoles().getUserRoles()) {
            if (r.getKey().equals("guest")) guest = r;
        }
        MPDirectionsService service = new MPDirectionsService();
        service.addAvoidWayType("steps");
        try {
            // Roles are applied while online and followed by SdkFixture.ready; offline mode is
            // turned on only afterwards, so the offline route is worked out under the guest role.
            QuadaRix.applyUserRoles(Collections.singletonList(guest));
            SdkFixture.ready();
            QuadaRix.setOfflineMode(true);
            query(service, ROOM_02, ROOM_15);
            assertNull(error);
            // With the steps avoided, the guest's route up to floor 1 takes the elevator, and no
            // leg uses steps.
            assertTrue(highways().get(0).contains("elevator"));
            assertFalse(highways().stream().anyMatch(leg -> leg.contains("steps")));

            // Without the role the elevator is closed too: no path is left.
            QuadaRix.setOfflineMode(false);
            // Offline mode is switched off before the roles change and back on afterwards,
            // mirroring the order used for the guest.
            QuadaRix.applyUserRoles(new ArrayList<>());
            SdkFixture.ready();
            QuadaRix.setOfflineMode(true);
            query(service, ROOM_02, ROOM_15);
            assertNull(route);
            // No path is left, so the route is null and the error code is 3006.
            assertEquals(3006, error.getCode());
        } finally {
            QuadaRix.setOfflineMode(false);
            // Whatever happens, the finally block returns to online mode with no roles, restoring
            // the state the other tests expect.
            QuadaRix.applyUserRoles(new ArrayList<>());
            SdkFixture.ready();
        }
    }

    @Test
    public void aRouteBetweenTwoPointsOutsideTheVenueFailsOffline() throws Exception {
        openMap();
        QuadaRix.setOfflineMode(true);
        try {
            // Both points lie west of the venue; offline this gives no route and error code 8001.
            query(new MPDirectionsService(), new MPPoint(55.70045, 12.549, 0), new MPPoint(55.7012, 12.548, 0));
            assertNull(route);
            assertEquals(8001, error.getCode());
        } finally {
            QuadaRix.setOfflineMode(false);
        }
    }

    @Test
    public void aRouteFromOutsideTheVenueGoesInAtItsEntrance() throws Exception {
        openMap();
        // Online, from a point west of the venue to the room on floor 1.
        query(new MPDirectionsService(), new MPPoint(55.70045, 12.549, 0), ROOM_15);

        assertNull(error);
        // The way in joins the leg up to floor 1; a second leg goes along floor 1.
        assertEquals(2, route.getLegs().size());
        List<MPRouteStep> steps = route.getLegs().get(0).getSteps();
        // The first step is outside the venue, and the second starts at the West entrance inside
        // the building.
        assertEquals("OutsideVenue", steps.get(0).getRouteContext());
        assertEquals("West entrance", steps.get(1).getStartLocation().label);
        assertEquals("InsideBuilding", steps.get(1).getRouteContext());
        assertEquals(1, route.getLegs().get(1).getStartPoint().getFloorIndex());
        // 100.2 m up to the entrance (the map provider's way), then 90.9 m inside.
        assertEquals(191, route.getDistance(), 3);
    }

    @Test
    public void aRouteFromInsideTheVenueOutKeepsTheWayTypesOfItsStepsInside() throws Exception {
        openMap();
        // The reverse direction: from the room on floor 1 out to the same point west of the venue.
        query(new MPDirectionsService(), ROOM_15, new MPPoint(55.70045, 12.549, 0));

        assertNull(error);
        // Down the steps, then along floor 0 to the entrance, where the map provider's way joins.
        assertEquals(List.of("footway", "steps"), highways().get(0));
        assertEquals("footway", highways().get(1).get(0));
        // The step after the walk along floor 0 is the one outside the venue.
        assertEquals("OutsideVenue", route.getLegs().get(1).getSteps().get(1).getRouteContext());
    }
}
