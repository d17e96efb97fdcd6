package com.quadarix.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quadarix.core.errors.MIError;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubs.quadarix.QuadarixServer;
import stubs.quadarix.StandIns;

/**
 * Test helper: loads the SDK behind the key check, which the data server always refuses, on the
 * SDK's own path for that case: a data set already cached for the key, as an earlier sync leaves it.
 */
final class LoadedSdk {
    static final String KEY = "qdemo";

    private LoadedSdk() {
    }

    /** Starts the data server and loads the SDK with the stored solution's key; returns the server. */
    static QuadarixServer load() throws InterruptedException, java.io.IOException {
        QuadarixServer server = StandIns.server();
        Application app = RuntimeEnvironment.getApplication();
        MPDataSetCacheManager.initialize(app);
        if (MPDataSetCacheManager.getInstance().getDataSetByID(KEY) == null) {
            MPDataSetCacheManager.getInstance().addDataSetWithCachingScope(KEY, MPDataSetCacheScope.BASIC);
        }
        Result<Void> ready = await(r -> QuadaRix.load(app, KEY, e -> r.onResult(null, e)));
        assertTrue("SDK ready: " + ready.error, QuadaRix.isReady());
        return server;
    }

    /** A listener's result and error. */
    static final class Result<T> {
        T value;
        MIError error;
    }

    /** Makes the call with a listener and waits (running the main looper) until it answers. */
    static <T> Result<T> await(Consumer<OnResultAndDataReadyListener<T>> call) throws InterruptedException {
        Result<T> result = new Result<>();
        CountDownLatch done = new CountDownLatch(1);
        call.accept((value, error) -> {
            result.value = value;
            result.error = error;
            done.countDown();
        });
        long end = System.currentTimeMillis() + 30_000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(20, TimeUnit.MILLISECONDS);
        }
        assertTrue("no answer in 30 s", done.getCount() == 0);
        return result;
    }
}
