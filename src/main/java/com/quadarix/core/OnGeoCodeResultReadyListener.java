package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.models.MPGeoCodeResult;

/**
 * Receives the result of a reverse geocoding.
 */
public interface OnGeoCodeResultReadyListener {
    void onGeoCodeResultReady(@Nullable MPGeoCodeResult result);
}
