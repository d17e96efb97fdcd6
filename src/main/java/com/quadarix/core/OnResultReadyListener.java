package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Told when an operation ends: a null error means success.
 */
public interface OnResultReadyListener {
    void onResultReady(@Nullable MIError error);
}
