/*
 * Exercises QuadaRix's static entry points after SdkFixture.ready() has loaded the SDK.
 * Asynchronous results are carried back to the test thread through a CountDownLatch counted down
 * in the callback and an AtomicReference holding the value, then SdkFixture.await blocks on the
 * latch. SDK state is static and shared by every test, so tests that change the language, offline
 * mode or server availability put them back in finally blocks. Location lists are turned into
 * sorted id lists before comparing, so asserts never depend on the order the SDK returns.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPGeoCodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Loading, the key check, solution data, search, reverse geocoding, location sources and
 * languages through QuadaRix's public calls, on the stored data set.
 */
@RunWith(RobolectricTestRunner.class)
public class QuadaRixTest {

    /**
     * Sorting makes the comparison independent of result order; an empty input gives an empty
     * list. Also used on geocode rooms, buildings and venues.
     */
    private static List<String> ids(List<MPLocation> locations) {
        List<String> ids = new ArrayList<>();
        for (MPLocation l : locations) ids.add(l.getLocationId());
        Collections.sort(ids);
        return ids;
    }

    /**
     * Either argument may be null, as the tests pass a query alone or a filter alone; the error in
     * the callback is ignored, so a failed search shows up as whatever list the callback received.
     */
    private static List<MPLocation> search(MPQuery query, MPFilter filter) throws Exception {
        AtomicReference<List<MPLocation>> found = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        QuadaRix.getLocationsAsync(query, filter, (locations, error) -> {
            found.set(locations);
            latch.countDown();
        });
        SdkFixture.await(latch);
        return found.get();
    }

    /**
     * Synchronises once QuadaRix is READY (a synchronisation already running is refused).
     */
    private static MIError sync() throws Exception {
        // The callback's error is returned as is; the offline test treats null as a
        // synchronisation that succeeded.
        AtomicReference<MIError> result = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        SdkFixture.ready();
        assertTrue(QuadaRix.synchronizeContent(e -> {
            result.set(e);
            latch.countDown();
        }));
        SdkFixture.await(latch);
        return result.get();
    }

    @Test
    public void loadsBehindTheRefusedKeyFromTheDataSetCachedForIt() throws Exception {
        SdkFixture.ready();
        assertTrue(QuadaRix.isReady());
        assertEquals("qdemo", QuadaRix.getAPIKey());
        assertEquals("Aurora room", QuadaRix.getLocationById("loc-01").getName());
    }

    @Test
    public void theKeyCheckRefusesMalformedKeysAndTheServerRefusesTheRest() throws Exception {
        SdkFixture.server();
        // The format check runs locally: "qdemo" passes, while the space and "!" in the second
        // string make it fail.
        assertTrue(MPApiKeyValidator.validateAPIKeyStringFormat("qdemo"));
        assertFalse(MPApiKeyValidator.validateAPIKeyStringFormat("q demo!"));
        AtomicReference<MIError> result = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        MPApiKeyValidator.checkAPIKeyValidity("qdemo", e -> {
            result.set(e);
            latch.countDown();
        });
        SdkFixture.await(latch);
        // Checked against the fixture server, a well-formed key is expected to come back with
        // error code 100.
        assertEquals(100, result.get().code);
    }

    @Test
    public void solutionDataComesFromTheStoredDataSet() throws Exception {
        SdkFixture.ready();
        assertEquals("qdemo", QuadaRix.getSolution().getId());
        // The list order is part of the assertion: English first, then Danish.
        assertEquals(Arrays.asList("en", "da"), QuadaRix.getAvailableLanguages());
        MPVenue venue = QuadaRix.getVenues().getVenues().get(0);
        assertEquals("HALL", venue.getAdministrativeId());
        MPBuilding building = QuadaRix.getBuildings().getBuildingByAdminId("MAIN");
        assertEquals(2, building.getFloors().size());
        assertEquals(4, QuadaRix.getCategories().getCategories().size());
        assertEquals(2, QuadaRix.getUserRoles().getUserRoles().size());
        assertEquals(2, QuadaRix.getAppConfig().getMenuInfo("mainmenu").size());
        assertFalse(QuadaRix.getMapStyles().isEmpty());
    }

    @Test
    public void searchMatchesTextAndFiltersAndLooksUpIds() throws Exception {
        SdkFixture.ready();
        // Text search for "aurora" is expected to return exactly these two locations, compared
        // after sorting.
        assertEquals(Arrays.asList("loc-01", "loc-11"), ids(search(new MPQuery.Builder().setQuery("aurora").build(), null)));
        // A category by its key ("meeting"), which is not its name ("Meeting rooms").
        MPFilter meetingUpstairs = new MPFilter.Builder().setCategories(Collections.singletonList("meeting")).setFloorIndex(1).build();
        // A filter with no query: the category key narrows to meeting rooms and floor index 1 to
        // the upper floor, giving loc-11 to loc-16.
        assertEquals(Arrays.asList("loc-11", "loc-12", "loc-13", "loc-14", "loc-15", "loc-16"), ids(search(null, meetingUpstairs)));
        // Each external id maps to one location; EX-1 belongs to loc-21 and MR-100 to loc-11 once
        // sorted.
        assertEquals(Arrays.asList("loc-11", "loc-21"), ids(QuadaRix.getLocationsByExternalIds(Arrays.asList("EX-1", "MR-100"))));
        // Unknown ids give null rather than throwing.
        assertNull(QuadaRix.getLocationById("no-such-location"));
    }

    @Test
    public void reverseGeocodingFindsTheRoomAndItsFloorAroundAPoint() throws Exception {
        SdkFixture.ready();
        AtomicReference<MPGeoCodeResult> result = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        QuadaRix.reverseGeoCode(new MPPoint(55.7003, 12.5506, 0), r -> {
            result.set(r);
            latch.countDown();
        });
        SdkFixture.await(latch);
        // The point is expected to fall inside exactly one room, one building and one venue.
        assertEquals(Collections.singletonList("loc-01"), ids(result.get().getRooms()));
        assertEquals(Collections.singletonList("b1"), ids(result.get().getBuildings()));
        assertEquals(Collections.singletonList("v1"), ids(result.get().getVenues()));
    }

    @Test
    public void theQuadaRixLocationSourceIsAvailableWithTheLocations() throws Exception {
        SdkFixture.ready();
        MPLocationSource source = QuadaRix.getQuadaRixLocationSource();
        assertEquals(MPLocationSourceStatus.AVAILABLE, source.getStatus());
        assertNotNull(source.getLocations());
        assertTrue(ids(source.getLocations()).contains("loc-29"));
    }

    /** A location source of the app's own, with the locations it is given. */
    private static class OwnSource implements MPLocationSource {
        final List<MPLocation> locations = new ArrayList<>();
        public List<MPLocation> getLocations() { return locations; }
        public void addLocationsObserver(MPLocationsObserver observer) { }
        public void removeLocationsObserver(MPLocationsObserver observer) { }
        public MPLocationSourceStatus getStatus() { return MPLocationSourceStatus.AVAILABLE; }
        public int getSourceId() { return 7; }
        public void clearCache() { }
        public void terminate() { }
    }

    @Test
    public void anAddedSourceBringsItsLocationsAndARemovedOneTakesThemAway() throws Exception {
        SdkFixture.ready();
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // Records only additions and removals as text; status and load callbacks are ignored.
        QuadaRix.getInternal().addLocationsUpdatedListener(new LocationDataListener() {
            public void onStatusChanged(MPLocationSourceStatus status, int percentage) { }
            public void onLocationsLoaded(List<MPLocation> locations, int percentage) { }
            public void onLocationsUpdated(List<MPLocation> added, int percentage) { heard.add("added " + ids(added)); }
            public void onLocationsRemoved(List<MPLocation> removed, int sourceId) { heard.add("removed " + ids(removed)); }
        });
        OwnSource own = new OwnSource();
        // Placed at the same coordinates the geocode test uses, inside the building.
        own.locations.add(new MPLocation.Builder("own-1").setName("Pop-up stand").setPosition(55.7003, 12.5506).build());

        QuadaRix.addLocationSources(Collections.singletonList(own), null);
        // The name "Pop-up stand" is expected to make the new location searchable by "pop-up"
        // right after the source is added.
        assertEquals(Collections.singletonList("own-1"), ids(search(new MPQuery.Builder().setQuery("pop-up").build(), null)));
        QuadaRix.removeLocationSources(Collections.singletonList(own), null);
        assertTrue(search(new MPQuery.Builder().setQuery("pop-up").build(), null).isEmpty());
        assertNull(QuadaRix.getLocationById("own-1"));
        // The list's text is the failure message, so a failing run shows which notifications
        // arrived.
        assertTrue(heard.toString(), heard.contains("added [own-1]") && heard.contains("removed [own-1]"));
        // Removing the app's source must leave the stored locations untouched.
        assertEquals("Aurora room", QuadaRix.getLocationById("loc-01").getName());
    }

    /**
     * The ready listener is registered before setLanguage so the ready signal after the reload
     * cannot be missed; setLanguage must accept the language for the wait to make sense.
     */
    private static void switchLanguage(String language) throws Exception {
        CountDownLatch ready = new CountDownLatch(1);
        QuadaRix.addOnQuadaRixReadyListener(e -> ready.countDown());
        assertTrue(QuadaRix.setLanguage(language));
        SdkFixture.await(ready);
    }

    @Test
    public void languageSwitchReloadsTheTextsAndRefusesUnknownLanguages() throws Exception {
        SdkFixture.ready();
        // A language not in the available list is refused with false, with no reload to wait for.
        assertFalse(QuadaRix.setLanguage("xx"));
        switchLanguage("da");
        // English is switched back in finally, so later tests see English names even if an assert
        // fails.
        try {
            assertEquals("da", QuadaRix.getLanguage());
            assertEquals("Udstillingshal", QuadaRix.getVenues().getVenues().get(0).getName());
            assertEquals("Aurora lokale", QuadaRix.getLocationById("loc-01").getName());
            // The reload indexes the locations again: an external id still finds each location once.
            assertEquals(Collections.singletonList("loc-21"), ids(QuadaRix.getLocationsByExternalIds(Collections.singletonList("EX-1"))));
        } finally {
            switchLanguage("en");
        }
    }

    @Test
    public void aLanguageAskedForDuringASynchronisationIsAppliedWhenItEnds() throws Exception {
        SdkFixture.ready();
        AtomicReference<Boolean> changedAtOnce = new AtomicReference<>();
        // Asks for Danish on the first DATA_SYNCHRONIZING state only; the null check keeps later
        // state changes from asking again.
        OnInternalStateChangedListener askDuringSync = state -> {
            if (state == QuadaRixState.DATA_SYNCHRONIZING && changedAtOnce.get() == null) {
                changedAtOnce.set(QuadaRix.setLanguage("da"));
            }
        };
        QuadaRix.getInternal().addOnInternalStateChangedListener(askDuringSync);
        try {
            sync();
            // FALSE means the request was refused while the synchronisation ran, yet the language
            // is expected to be applied after it ends.
            assertEquals(Boolean.FALSE, changedAtOnce.get());
            CountDownLatch applied = new CountDownLatch(1);
            // Polls every 20 ms for up to 20 seconds for a ready SDK with the Danish venue name;
            // the null check covers a venue collection not yet available. On running out of time
            // it stops without counting down.
            new Thread(() -> {
                long end = System.currentTimeMillis() + 20_000;
                while (System.currentTimeMillis() < end) {
                    MPVenueCollection venues = QuadaRix.getVenues();
                    if (QuadaRix.isReady() && venues != null && "Udstillingshal".equals(venues.getVenues().get(0).getName())) {
                        applied.countDown();
                        return;
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }).start();
            SdkFixture.await(applied);
            assertEquals("da", QuadaRix.getLanguage());
        } finally {
            // The listener is removed first so switching back to English cannot trigger another
            // request.
            QuadaRix.getInternal().removeOnInternalStateChangedListener(askDuringSync);
            if ("da".equals(QuadaRix.getLanguage())) {
                switchLanguage("en");
            }
        }
    }

    @Test
    public void offlineModeAndServerErrorsFallBackToTheStoredContent() throws Exception {
        SdkFixture.ready();
        // Checked while the server is still up.
        assertTrue(QuadaRix.checkOfflineDataAvailability());
        SdkFixture.server().setAvailable(false);
        try {
            QuadaRix.setOfflineMode(true);
            assertTrue(QuadaRix.isOfflineMode());
            // With offline mode on, synchronising is expected to report no error.
            assertNull(sync());
            QuadaRix.setOfflineMode(false);
            // Online with the server down, synchronising is still expected to report no error and
            // leave the stored locations readable.
            assertNull(sync());
            assertEquals("Aurora room", QuadaRix.getLocationById("loc-01").getName());
        } finally {
            // Offline mode and the server are restored in finally, since later tests share the
            // same static state.
            QuadaRix.setOfflineMode(false);
            SdkFixture.server().setAvailable(true);
        }
    }
}
