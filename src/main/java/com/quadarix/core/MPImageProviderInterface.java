package com.quadarix.core;

import java.util.List;

/**
 * Loads images by URL, from the offline cache when it holds them.
 */
public interface MPImageProviderInterface {
    void loadImageAsync(String imageUrl, OnSingleImageLoadedListener listener);

    void loadImagesAsync(List<String> imageUrlList, OnMultipleImagesLoadedListener listener);

    void clearCache();

    void terminate();
}
