package com.quadarix.core;

/**
 * Where an icon sits relative to its anchor point.
 */
enum MPAlign {
    CENTER, LEFT_BOTTOM
}
