package com.quadarix.livedata;

/**
 * The CO2 level at a location, in parts per million, from a live update.
 */
public class CO2Property {
    private final double ppm;
    private final LiveUpdate liveUpdate;

    CO2Property(double ppm, LiveUpdate liveUpdate) {
        this.ppm = ppm;
        this.liveUpdate = liveUpdate;
    }

    public double getPPM() {
        return ppm;
    }

    public LiveUpdate getLiveUpdate() {
        return liveUpdate;
    }
}
