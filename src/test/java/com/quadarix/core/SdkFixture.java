package com.quadarix.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quadarix.core.errors.MIError;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubs.quadarix.QuadarixServer;
import stubs.quadarix.StandIns;

/**
 * Test helper: the SDK loaded for the solution "qdemo" of the stored data set, once per test's
 * application. The key check
 * refuses every key, so loading starts on the code's own path behind it: a data set cache
 * registered for the key, as an earlier synchronisation would have left it.
 */
final class SdkFixture {
    static final String KEY = "qdemo";

    private SdkFixture() {
    }

    static QuadarixServer server() throws Exception {
        QuadarixServer s = StandIns.server();
        StandIns.broker();
        s.setAvailable(true);
        return s;
    }

    static void ready() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        QuadaRixState state = QuadaRix.getInternal().getState();
        // Loaded for this test's application (each test has its own): wait until it is READY, as an app does, with a
        // ready listener, added before the state is read so that no READY is missed.
        if (QuadaRix.getAppContext() == app
                && state != QuadaRixState.NOT_INITIALIZED && state != QuadaRixState.DATA_SYNCHRONIZATION_ERROR) {
            CountDownLatch settled = new CountDownLatch(1);
            OnQuadaRixReadyListener listener = e -> settled.countDown();
            QuadaRix.addOnQuadaRixReadyListener(listener);
            if (QuadaRix.getInternal().getState() != QuadaRixState.READY) {
                await(settled);
            }
            QuadaRix.removeOnQuadaRixReadyListener(listener);
            return;
        }
        MPDataSetCacheManager.initialize(app);
        if (MPDataSetCacheManager.getInstance().getDataSetByID(KEY) == null) {
            MPDataSetCacheManager.getInstance().addDataSetWithCachingScope(KEY, MPDataSetCacheScope.BASIC);
        }
        AtomicReference<MIError> error = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        QuadaRix.load(app, KEY, e -> {
            error.set(e);
            latch.countDown();
        });
        await(latch);
        if (error.get() != null) {
            throw new AssertionError("load failed: " + error.get());
        }
    }

    /**
     * Waits for the latch while running the main looper, where the SDK posts its callbacks.
     */
    static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (latch.getCount() > 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(20, TimeUnit.MILLISECONDS);
        }
    }
}
