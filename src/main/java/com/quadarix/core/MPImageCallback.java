package com.quadarix.core;

/**
 * Receives the image a polygon renderer asked of the image provider.
 */
public interface MPImageCallback {
    void onImageReady(MPImageObject image);
}
