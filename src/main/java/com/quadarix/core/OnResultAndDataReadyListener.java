package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Receives a result, or the error that kept it from being made.
 */
public interface OnResultAndDataReadyListener<T> {
    void onResult(@Nullable T result, @Nullable MIError error);
}
