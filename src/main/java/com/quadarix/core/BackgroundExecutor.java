/*
 * Runs submitted tasks one at a time, in submission order, on one background thread per instance.
 */
package com.quadarix.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class BackgroundExecutor {

    private final ExecutorService executor;

    BackgroundExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
