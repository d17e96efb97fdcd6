package com.quadarix.core;

import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

/**
 * A label's image asked of the image provider; it is told when the image can't be had.
 */
public interface MPLabelImage {
    void onImageFetchFailed(@Nullable MIError error);
}
