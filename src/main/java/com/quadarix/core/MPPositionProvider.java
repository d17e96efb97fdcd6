package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * A source of the user's position that QuadaRix listens to.
 */
public interface MPPositionProvider {
    void addOnPositionUpdateListener(OnPositionUpdateListener listener);

    void removeOnPositionUpdateListener(OnPositionUpdateListener listener);

    @Nullable
    MPPositionResultInterface getLatestPosition();
}
