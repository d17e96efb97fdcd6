package com.quadarix.core;

/**
 * Told when the SDK's load state changes.
 */
interface OnInternalStateChangedListener {
    void onStateChanged(QuadaRixState state);
}
