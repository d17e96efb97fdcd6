/*
 * Checks SDK services after SdkFixture.ready() has loaded the solution: applying a user role
 * brings in and removes role-restricted locations, authentication details and network options are
 * read back, a conditional HTTP request gets 304 with no body, and a venue loader for another key
 * ends in an error. The role test restores an empty role list in a finally block and waits for
 * READY again, so later tests find the unrestricted locations. The call helper turns a
 * listener-based request into a returned pair, waiting on a latch while the main looper runs.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadarix.core.errors.MIError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * User roles, authentication details and network options, and the 304 and 403
 * rules of the HTTP layer.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest {

    /** Calls the given request with a listener and returns what it received (result, error). */
    private interface Request<T> {
        /**
         * The implementation hands the listener to the SDK; if it is never called, call fails
         * through SdkFixture.await's 30 second timeout.
         */
        void send(OnResultAndDataReadyListener<T> listener);
    }

    /**
     * Returns a two-slot array with the result at index 0 and the error at index 1; the SDK
     * answers on the main looper, so SdkFixture.await idles that looper instead of blocking on the
     * latch alone.
     */
    private static <T> Object[] call(Request<T> request) throws Exception {
        Object[] out = new Object[2];
        CountDownLatch latch = new CountDownLatch(1);
        // Both slots are written before countDown, so the latch makes them visible to the waiting
        // thread once await returns.
        request.send((result, error) -> {
            out[0] = result;
            out[1] = error;
            latch.countDown();
        });
        SdkFixture.await(latch);
        return out;
    }

    @Test
    public void appliedUserRolesBringInTheLocationsRestrictedToThem() throws Exception {
        SdkFixture.ready();
        assertNull(QuadaRix.getLocationById("loc-30"));
        // Stays null if no role has the key "staff"; if several do, the last one in the list wins.
        MPUserRole staff = null;
        for (MPUserRole r : QuadaRix.getUserRoles().getUserRoles()) {
            if (r.getKey().equals("staff")) staff = r;
        }
        try {
            QuadaRix.applyUserRoles(Collections.singletonList(staff));
            assertEquals(Collections.singletonList(staff), QuadaRix.getAppliedUserRoles());
            // The changed roles load the locations again: QuadaRix is READY once they are in.
            SdkFixture.ready();
            assertEquals("Staff lounge", QuadaRix.getLocationById("loc-30").getName());
            // Cleared, the roles' locations leave again.
            QuadaRix.applyUserRoles(new ArrayList<>());
            SdkFixture.ready();
            assertNull(QuadaRix.getLocationById("loc-30"));
        } finally {
            // Runs even when an assertion fails, so the SDK is not left with the staff role
            // applied.
            QuadaRix.applyUserRoles(new ArrayList<>());
            // Waits for the reload the cleared roles start, so the next test begins from a READY
            // state.
            SdkFixture.ready();
        }
    }

    @Test
    public void authenticationDetailsComeFromTheGatewayAndNetworkOptionsAreKept() throws Exception {
        SdkFixture.ready();
        AtomicReference<MPAuthDetails> details = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        // The answer is posted to the main looper, hence SdkFixture.await rather than a plain
        // latch wait.
        QuadaRix.getAuthenticationDetails(SdkFixture.KEY, d -> {
            details.set(d);
            latch.countDown();
        });
        SdkFixture.await(latch);
        assertFalse(details.get().isAuthRequired());
        // The issuer ends with the solution key as a path segment, here "/qdemo/auth".
        assertTrue(details.get().getAuthIssuer().endsWith("/qdemo/auth"));

        MPNetworkOptions options = new MPNetworkOptions.Builder().setConnectionTimeout(5000).setReadTimeout(7000).build();
        QuadaRix.setNetworkOptions(options);
        // Only the read timeout is read back; the connection timeout is set but not checked.
        assertEquals(7000, QuadaRix.getNetworkOptions().getReadTimeout());
    }

    @Test
    public void aRequestForAnUnchangedResourceIsAnswered304WithoutABody() throws Exception {
        SdkFixture.ready();
        Object[] result = new Object[2];
        CountDownLatch latch = new CountDownLatch(1);
        // The If-Modified-Since time lies after any change to the solutions resource, so the
        // server must treat it as unchanged.
        HttpResponse request = new HttpResponse.HttpRequestBuilder(UrlBuilder.solutionsUrl(SdkFixture.KEY))
                .setIfModifiedSince("Thu, 01 Jan 2099 00:00:00 GMT").build();
        HttpClient.dispatch(request, (response, data, code, message) -> {
            result[0] = code;
            result[1] = data;
            latch.countDown();
        });
        SdkFixture.await(latch);
        assertEquals(304, result[0]);
        // A 304 carries no body, so the callback gets null data instead of an empty payload.
        assertNull(result[1]);
    }

    @Test
    public void aLoaderRefusedWith403ReportsTheInvalidKey() throws Exception {
        SdkFixture.ready();
        // The loader is built for "otherkey", a key the server refuses with 403, while the app's
        // loaded key stays "qdemo".
        VenueCollectionLoader loader = new VenueCollectionLoader(new WeakReference<>(RuntimeEnvironment.getApplication()), "otherkey", "en");
        // Adapts deliverFromCache's two-argument callback to the listener that call expects.
        Object[] result = call(l -> loader.deliverFromCache((v, e) -> l.onResult(v, e)));
        assertNull(result[0]);
        // The refusal comes through as an MIError with code 100 and no venue collection.
        assertEquals(100, ((MIError) result[1]).code);
    }
}
