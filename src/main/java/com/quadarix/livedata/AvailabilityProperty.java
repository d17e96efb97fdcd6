/*
 * Pairs an availability flag with the live update it came from. The constructor is
 * package-private, so only livedata code builds it.
 */
package com.quadarix.livedata;

/**
 * Whether a location is available, from a live update.
 */
public class AvailabilityProperty {
    private final boolean available;
    private final LiveUpdate liveUpdate;

    AvailabilityProperty(boolean available, LiveUpdate liveUpdate) {
        this.available = available;
        this.liveUpdate = liveUpdate;
    }

    public boolean isAvailable() {
        return available;
    }

    public LiveUpdate getLiveUpdate() {
        return liveUpdate;
    }
}
