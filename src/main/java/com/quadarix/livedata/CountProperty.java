package com.quadarix.livedata;

/**
 * A count at a location (e.g. of people), from a live update.
 */
public class CountProperty {
    private final int count;
    private final LiveUpdate liveUpdate;

    CountProperty(int count, LiveUpdate liveUpdate) {
        this.count = count;
        this.liveUpdate = liveUpdate;
    }

    public int getCount() {
        return count;
    }

    public LiveUpdate getLiveUpdate() {
        return liveUpdate;
    }
}
