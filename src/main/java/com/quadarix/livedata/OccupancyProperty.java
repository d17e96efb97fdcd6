package com.quadarix.livedata;

/**
 * How many people are at a location and how many it holds, from a live update.
 */
public class OccupancyProperty {
    private final int noOfPeople;
    private final int capacity;
    private final LiveUpdate liveUpdate;

    OccupancyProperty(int noOfPeople, int capacity, LiveUpdate liveUpdate) {
        this.noOfPeople = noOfPeople;
        this.capacity = capacity;
        this.liveUpdate = liveUpdate;
    }

    public int getNoOfPeople() {
        return noOfPeople;
    }

    public int getCapacity() {
        return capacity;
    }

    public LiveUpdate getLiveUpdate() {
        return liveUpdate;
    }
}
