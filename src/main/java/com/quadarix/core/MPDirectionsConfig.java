/*
 * Holds the settings for a directions request, filled in through the nested Builder. The builder
 * starts from walking mode, no time, departure mode and the language LanguageManager reports when
 * the builder is made. build() passes every value to the package-private constructor, and the
 * config only reads them back.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MPDirectionsConfig {
    private final List<String> avoidedWayTypes;
    /**
     * true when time was set as a departure time, false when it was set through setArrivalTime.
     */
    private final boolean departure;
    final String language;
    private final OnRouteResultListener routeResultListener;
    /**
     * Stays null unless setArrivalTime or setDepartureTime was called.
     */
    private final Date time;
    private final String travelMode;

    MPDirectionsConfig(List<String> avoidedWayTypes, String travelMode, Date time, boolean departure, String language, OnRouteResultListener routeResultListener) {
        this.travelMode = travelMode;
        this.time = time;
        this.routeResultListener = routeResultListener;
        this.departure = departure;
        this.avoidedWayTypes = avoidedWayTypes;
        this.language = language;
    }

    public List<String> getAvoidedWayTypes() {
        return this.avoidedWayTypes;
    }

    public boolean getIsDeparture() {
        return this.departure;
    }

    public String getLanguage() {
        return this.language;
    }

    public OnRouteResultListener getRouteResultListener() {
        return this.routeResultListener;
    }

    public Date getTime() {
        return this.time;
    }

    public String getTravelMode() {
        return this.travelMode;
    }

    static class Builder {
        private final List<String> avoidedWayTypes;
        private boolean departure;
        private String language;
        private OnRouteResultListener routeResultListener;
        private Date time;
        private String travelMode;

        public Builder(
        ) {
            this.travelMode = "WALKING";
            this.time = null;
            this.departure = true;
            // Read once when the builder is made; setLanguage is the only way to change it
            // afterwards.
            this.language = LanguageManager.getLanguage();
            // build() hands this same list to the config instead of a copy, so way types added
            // after build() also show up in configs already built.
            this.avoidedWayTypes = new ArrayList();
        }

        public Builder addAvoidedWayType(String wayType) {
            this.avoidedWayTypes.add(wayType);
            return this;
        }

        public MPDirectionsConfig build(
        ) {
            return new MPDirectionsConfig(this.avoidedWayTypes, this.travelMode, this.time, this.departure, this.language, this.routeResultListener);
        }

        /**
         * Arrival and departure share the time field, so whichever of the two setters runs last
         * decides both the time and the mode.
         */
        public Builder setArrivalTime(Date time) {
            this.time = time;
            this.departure = false;
            return this;
        }

        public Builder setDepartureTime(Date time) {
            this.time = time;
            this.departure = true;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setTravelMode(String travelMode) {
            this.travelMode = travelMode;
            return this;
        }
    }
}
