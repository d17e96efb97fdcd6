/*
 * Checks how the SDK's event logger collects entries into packages, sends them to the test server
 * and keeps or drops them on disk. Tests switch logging on or off through the public calls, close
 * and send the running package with QuadaRix.logInfo, then read what the server received, parsed
 * with Gson. Files saved under the API key's logs folder show what is waiting to be sent. The
 * logger and the server are shared across the tests, so packages from earlier tests can still be
 * there; each test therefore looks only at packages that match or arrived after its own starting
 * count.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import log.event.EventAction;
import log.event.EventCategory;
import log.model.LogEvent;
import stubs.quadarix.QuadarixServer;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @After
    public void disableLogging() {
        // Logging is turned off again after each test, so a running logger does not send into the
        // next test.
        QuadaRix.disableEventLogging(true);
    }

    /** The first package the server received that passes the test, waiting up to 10 s for it. */
    private static JsonObject received(QuadarixServer server, Predicate<JsonObject> test) throws InterruptedException {
        // The check runs every 20 ms for up to 10 s, parsing every package received so far on each
        // pass.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            for (String body : server.getLogPackages()) {
                JsonObject p = JsonParser.parseString(body).getAsJsonObject();
                if (test.test(p)) {
                    return p;
                }
            }
            Thread.sleep(20);
        }
        // The failure message lists every package received, to show what did arrive.
        throw new AssertionError("no such log package: " + server.getLogPackages());
    }

    private static boolean has(JsonObject logPackage, String eventName) {
        // An entry matches only by its name field; a package without an entries array throws.
        for (JsonElement e : logPackage.getAsJsonArray("entries")) {
            if (eventName.equals(e.getAsJsonObject().get("name").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static Answer<Void> load(String key) throws InterruptedException {
        // The load callback's error goes into the Answer and the value stays null, so error is
        // null on success.
        return Answer.of(r -> QuadaRix.load(RuntimeEnvironment.getApplication(), key, e -> r.onResult(null, e)));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // waitFor returns quietly on timeout; callers assert the condition again afterwards.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    private static String[] savedLogs() {
        String[] names = StorageUtils.getFilesFolder(QuadaRix.getAPIKey() + File.separator + "logs").list();
        // list() gives null when the folder is absent, which counts as no saved logs.
        return names != null ? names : new String[0];
    }

    @Test
    public void sendsTheSessionsEventsAsALogPackage() throws Exception {
        SdkFixture.ready();
        QuadarixServer server = SdkFixture.server();
        // The logger reads the component when a load starts it: the running package is closed,
        // the component named, and the SDK loaded again.
        QuadaRix.logInfo();
        // The component name and version are expected in the sent package's session data.
        Logger.setCustomComponent("EventApp", "2.1");
        QuadaRix.disableEventLogging(false);
        load(SdkFixture.KEY);

        // A search with a query and an empty filter; Answer waits until it answers.
        Answer.<List<MPLocation>>of(r -> QuadaRix.getLocationsAsync(
                new MPQuery.Builder().setQuery("Cobalt").build(), new MPFilter.Builder().build(), r::onResult));
        // This logInfo closes and sends the package holding the search.
        QuadaRix.logInfo();

        JsonObject sent = received(server, p -> has(p, "SearchPerformed"));
        assertEquals("qdemo", sent.get("apiKey").getAsString());
        JsonObject session = sent.getAsJsonObject("sessionData");
        assertEquals("EventApp", session.get("component").getAsString());
        assertEquals("2.1", session.get("componentVersion").getAsString());
        assertTrue(has(sent, "SdkLoaded"));
        // With a query and an empty filter, the search names the query as the parameter used.
        for (JsonElement e : sent.getAsJsonArray("entries")) {
            if ("SearchPerformed".equals(e.getAsJsonObject().get("name").getAsString())) {
                assertEquals("query", e.getAsJsonObject().getAsJsonObject("parameters").get("parameters_used").getAsString());
            }
        }
        // Once sent, no package file is left on disk.
        waitFor(() -> savedLogs().length == 0);
        assertEquals(0, savedLogs().length);
    }

    @Test
    public void aPackageIsSentOnceThoughLogInfoCameWithNoPackageOpen() throws Exception {
        SdkFixture.ready();
        QuadarixServer server = SdkFixture.server();
        QuadaRix.disableEventLogging(false);
        // The first logInfo closes the running package; the second finds none open.
        QuadaRix.logInfo();
        // The package is closed: nothing is open for this one.
        QuadaRix.logInfo();
        load(SdkFixture.KEY);
        // The load opens a new package, so it is awaited before the server count is taken.
        waitFor(() -> Logger.getInstance().hasCurrentBatch());
        int before = server.getLogPackages().size();
        QuadaRix.logInfo();
        waitFor(() -> savedLogs().length == 0 && server.getLogPackages().size() > before);
        QuadaRix.logInfo();
        // The pause lets a duplicate send arrive if one were made.
        Thread.sleep(500);
        waitFor(() -> savedLogs().length == 0);
        List<String> sent = server.getLogPackages().subList(before, server.getLogPackages().size());
        // A set of the new bodies has as many members as the list, so no package was sent twice.
        assertEquals(sent.size(), new java.util.HashSet<>(sent).size());
    }

    @Test
    public void theSolutionsLogConfigLetsTheSdkSendItsEvents() throws Exception {
        // A fresh SDK: the app never calls disableEventLogging, the app config's logConfig allows the log.
        QuadaRix.destroy();
        SdkFixture.ready();
        QuadarixServer server = SdkFixture.server();
        int before = server.getLogPackages().size();
        BooleanSupplier sentLoaded = () -> {
            List<String> sent = server.getLogPackages();
            // Only packages received after the starting count are searched for the SdkLoaded
            // entry.
            return sent.subList(before, sent.size()).toString().contains("\"SdkLoaded\"");
        };
        QuadaRix.logInfo();
        waitFor(sentLoaded);
        assertTrue(sentLoaded.getAsBoolean());
    }

    @Test
    public void theAppsOptOutStandsOverALaterSynchronisation() throws Exception {
        SdkFixture.ready();
        QuadarixServer server = SdkFixture.server();
        QuadaRix.disableEventLogging(true);
        // The synchronisation must succeed, so the opt-out is tested against a completed sync.
        assertNull(Answer.of(r -> QuadaRix.synchronizeContent(e -> r.onResult(null, e))).error);
        waitFor(() -> Logger.getInstance().hasCurrentBatch());
        try {
            // During an outage a package to send would stay on disk: none is kept.
            server.setAvailable(false);
            QuadaRix.logInfo();
            // With logging off, no package is written to disk even while the server is down.
            assertEquals(0, savedLogs().length);
        } finally {
            server.setAvailable(true);
        }
    }

    @Test
    public void aFullPackageIsSentAtOnce() throws Exception {
        SdkFixture.ready();
        QuadarixServer server = SdkFixture.server();
        QuadaRix.disableEventLogging(false);
        // 2000 entries are added without any logInfo.
        for (int i = 0; i < 2000; i++) {
            Logger.getInstance().addEntry(LogEvent.create(EventCategory.Search, EventAction.OfflineSearchPerformed));
        }

        // A package with exactly 2000 entries arrives unprompted, so a full package is sent by
        // itself.
        JsonObject sent = received(server, p -> p.getAsJsonArray("entries").size() == 2000);
        assertTrue(has(sent, "OfflineSearchPerformed"));
        assertEquals(0, savedLogs().length);
    }

    @Test
    public void savedLogsWaitOutAnOutageAndArePurgedWhenTheServerRefusesTheKey() throws Exception {
        SdkFixture.ready();
        QuadarixServer server = SdkFixture.server();
        QuadaRix.disableEventLogging(false);
        try {
            // Another solution's key: the key check refuses it and no data set is cached for it,
            // so the SDK does not load, but its logger has started a package for the key.
            assertNotNull(load("otherkey").error);
            // The key is switched even though the load failed.
            assertEquals("otherkey", QuadaRix.getAPIKey());
            server.setAvailable(false);
            QuadaRix.logInfo();
            // The pause gives the failed send time to leave its file on disk.
            Thread.sleep(500);
            // The outage keeps the package on disk (an earlier test's may be kept beside it).
            assertTrue(savedLogs().length > 0);
            server.setAvailable(true);
            QuadaRix.logInfo();

            // Once the server is back, sending is tried again; the refused key's files are removed
            // rather than kept.
            waitFor(() -> savedLogs().length == 0);
            assertEquals(0, savedLogs().length);
            for (String body : server.getLogPackages()) {
                // No package under the refused key ever reached the server.
                assertFalse(body.contains("\"apiKey\":\"otherkey\""));
            }
        } finally {
            server.setAvailable(true);
            // The fixture key is loaded again, so later tests run on the usual data set.
            load(SdkFixture.KEY);
        }
    }
}
