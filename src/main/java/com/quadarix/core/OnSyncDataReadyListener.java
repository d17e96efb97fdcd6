package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Told when a content synchronisation has ended.
 */
public interface OnSyncDataReadyListener {
    void onSyncReady(@Nullable MIError error);
}
