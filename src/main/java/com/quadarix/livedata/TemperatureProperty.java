package com.quadarix.livedata;

import java.util.Locale;

/**
 * The temperature at a location in degrees Celsius, from a live update.
 */
public class TemperatureProperty {
    private final int temperature;
    private final LiveUpdate liveUpdate;

    TemperatureProperty(int temperature, LiveUpdate liveUpdate) {
        this.temperature = temperature;
        this.liveUpdate = liveUpdate;
    }

    public int getTemperature() {
        return temperature;
    }

    /**
     * The temperature as the device's country shows it: Fahrenheit in the US, Celsius elsewhere.
     */
    public String getLocalizedString() {
        if ("US".equals(Locale.getDefault().getCountry())) {
            return Math.round(temperature * 9 / 5.0 + 32) + "°F";
        }
        return temperature + "°C";
    }

    public LiveUpdate getLiveUpdate() {
        return liveUpdate;
    }
}
