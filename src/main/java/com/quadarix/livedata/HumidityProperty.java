package com.quadarix.livedata;

import java.util.Locale;

/**
 * The relative humidity at a location, in percent, from a live update.
 */
public class HumidityProperty {
    private final double relativeHumidity;
    private final LiveUpdate liveUpdate;

    HumidityProperty(double relativeHumidity, LiveUpdate liveUpdate) {
        this.relativeHumidity = relativeHumidity;
        this.liveUpdate = liveUpdate;
    }

    public double getRelativeHumidity() {
        return relativeHumidity;
    }

    /**
     * The humidity as shown, e.g. "45%".
     */
    public String getRelativeHumidityString() {
        return String.format(Locale.getDefault(), "%.0f%%", relativeHumidity);
    }

    public LiveUpdate getLiveUpdate() {
        return liveUpdate;
    }
}
