package com.quadarix.core;

/**
 * Told when a location source changes status.
 */
public interface MPLocationSourceOnStatusChangedListener {
    void onStatusChanged(MPLocationSourceStatus status, int sourceId);
}
