/*
 * Callback with one no-argument method, run when a result is ready.
 */
package com.quadarix.core;

public interface MPReadyListener {
    void onResult();
}
