package com.quadarix.core;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * Receives one loaded image, or the error that kept it from loading.
 */
public interface OnSingleImageLoadedListener {
    void onResult(@Nullable Bitmap bitmap, @Nullable MIError error);
}
