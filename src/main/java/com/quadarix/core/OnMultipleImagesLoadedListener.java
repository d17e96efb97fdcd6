package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

import java.util.HashMap;

/**
 * Receives the images of a batch load by URL, each with its status.
 */
public interface OnMultipleImagesLoadedListener {
    void onResult(@Nullable HashMap<String, MPImageBatchItem> images, @Nullable MIError error);
}
