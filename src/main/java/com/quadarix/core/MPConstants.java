package com.quadarix.core;

import java.util.regex.Pattern;

/**
 * Patterns the SDK matches texts and URLs against.
 */
final class MPConstants {
    private MPConstants() {
    }

    /**
     * The image service that resizes on request ("https://cdn.example/..." image files).
     */
    static final Pattern IMAGE_ENDPOINT = Pattern.compile("^https://cdn\\.example/.+\\.(png|jpg|jpeg|gif|webp)(\\?.*)?$", Pattern.CASE_INSENSITIVE);

    /**
     * Base64 data, optionally as a data URI.
     */
    /**
     * The placeholders a display rule's label text may hold for the location's name and external id.
     */
    static final Pattern LABEL_NAME_PATTERN = Pattern.compile("\\{\\{name\\}\\}");
    static final Pattern LABEL_EXTERNAL_ID_PATTERN = Pattern.compile("\\{\\{externalId\\}\\}");

    /**
     * The z-indices the venue tile overlays take: one per floor above the middle of the range.
     */
    static final android.util.Range<Integer> ZINDEX_RANGE_FOR_QUADARIX_TILE_LAYERS = new android.util.Range<>(100, 200);

    static final Pattern BASE64_PATTERN = Pattern.compile("^(data:[^;]+;base64,)?[A-Za-z0-9+/]+={0,2}$");
}
