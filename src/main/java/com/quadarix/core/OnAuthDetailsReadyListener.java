package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * Receives the solution's authentication details, or null when they could not be had.
 */
public interface OnAuthDetailsReadyListener {
    void onAuthDetailsReady(@Nullable MPAuthDetails authDetails);
}
