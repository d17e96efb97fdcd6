package com.quadarix.core;

/**
 * Told when the position provider reports a new position.
 */
public interface OnPositionUpdateListener {
    void onPositionUpdate(MPPositionResultInterface position);

    default void onPositioningStarted(MPPositionProvider provider) {
    }

    default void onPositionFailed(MPPositionProvider provider) {
    }
}
