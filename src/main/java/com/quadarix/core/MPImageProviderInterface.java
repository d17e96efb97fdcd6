package com.quadarix.core;

import java.util.List;

/**
 * Loads images by URL, from the offline cache when it holds them.
 */
public interface MPImageProviderInterface {
    void loadImageAsync(String imageUrl, OnSingleImageLoadedListener listener);

    void loadImagesAsync(List<String> imageUrlList, OnMultipleImagesLoadedListener listener);

    void clearCache();

    /** A label's image; without one, the label is told that it can't be had. */
    default void getLabelImage(MPLabelImage labelImage) {
        labelImage.onImageFetchFailed(null);
    }

    /** A floor plan's or polygon's fill image; without a renderer for it, the image comes back as it was. */
    default void getPolygonRendererImage(boolean floorPlan, int zIndex, int color, MPImageObject bitmapObj, MPImageCallback callback) {
        callback.onImageReady(bitmapObj);
    }

    void terminate();
}
