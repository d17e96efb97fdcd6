/*
 * Provides small thread helpers: waiting on a latch while swallowing interruption, a cached pool
 * size capped at four, and a debug string describing the current thread.
 */
package com.quadarix.core;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

abstract class ThreadUtils {
    private static int cachedThreadCount;

    static void awaitLatch(CountDownLatch latch) {
        try {
            // An interruption ends the wait early, possibly before the count reaches zero.
            latch.await();
        } catch (InterruptedException ignored) {
        }
    }

    private static int defaultPoolSize() {
        // 8 cores give 4 and 2 cores give 2.
        return Math.min(4, Runtime.getRuntime().availableProcessors());
    }

    static int getPoolSize() {
        // Zero marks the size as not yet computed.
        if (cachedThreadCount == 0) {
            cachedThreadCount = defaultPoolSize();
        }

        return cachedThreadCount;
    }

    static String getThreadInfo() {
        Thread thread = Thread.currentThread();
        return "Thread Name: " + thread.getName() + ", isMain: " + (Looper.myLooper() == Looper.getMainLooper());
    }
}
