package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Told when QuadaRix has loaded (null error) or failed to load.
 */
public interface OnQuadaRixReadyListener {
    void onQuadaRixReady(@Nullable MIError error);
}
