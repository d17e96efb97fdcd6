/*
 * Describes a search for bookable spaces by a time window and by optional filters for venue,
 * building, floor, location, category and location type. Values are set on a Builder, and build
 * copies them into a new query. A builder can therefore be changed and reused without affecting
 * queries already built. A query is read-only through its getters.
 */
package com.quadarix.core;

import java.util.Date;

/**
 * MPBookableQuery is used for querying Meeting rooms and similar spaces which
 * are available for booking at specified timeslots.
 * With a MPBookableQuery, you filter by location, availability, or both.
 */
public class MPBookableQuery {

    /**
     * Plain holder of all query values. Every field is optional and stays null when not set.
     */
    private static class QueryParams {
        Date startTime;
        Date endTime;
        MPVenue venue;
        MPBuilding building;
        Integer floorIndex;
        MPLocation location;
        String category;
        String locationType;

        QueryParams() {
        }

        /**
         * Copies field references only, so the Date and model objects are shared with the source.
         */
        public QueryParams(QueryParams params) {
            this.startTime = params.startTime;
            this.endTime = params.endTime;
            this.venue = params.venue;
            this.building = params.building;
            this.floorIndex = params.floorIndex;
            this.location = params.location;
            this.category = params.category;
            this.locationType = params.locationType;
        }
    }

    private QueryParams params = new QueryParams();

    /**
     * Package-private, so code outside this package gets queries from Builder.build.
     */
    MPBookableQuery(QueryParams params) {
        this.params = params;
    }

    public MPBuilding getBuilding() {
        return this.params.building;
    }

    public String getCategory() {
        return this.params.category;
    }

    public Date getEndTime() {
        return this.params.endTime;
    }

    public Integer getFloorIndex() {
        return this.params.floorIndex;
    }
    
    public MPLocation getLocation() {
        return this.params.location;
    }

    public String getLocationType() {
        return this.params.locationType;
    }

    public Date getStartTime() {
        return this.params.startTime;
    }

    public MPVenue getVenue() {
        return this.params.venue;
    }


    public static class Builder {
        private final QueryParams params = new QueryParams();

        public MPBookableQuery build() {
            // At least one of the two times is required. With neither set, build returns null,
            // while a start time alone is enough.
            if (this.params.startTime == null && this.params.endTime == null) {
                return null;
            }

            // The copy detaches the query from the builder, so a value set after build changes
            // only later builds.
            return new MPBookableQuery(new QueryParams(this.params));
        }

        public Builder setBuilding(MPBuilding building) {
            this.params.building = building;
            return this;
        }

        public Builder setCategory(String category) {
            this.params.category = category;
            return this;
        }

        public Builder setEndTime(Date time) {
            this.params.endTime = time;
            return this;
        }

        public Builder setFloorIndex(Integer floorIndex) {
            this.params.floorIndex = floorIndex;
            return this;
        }

        public Builder setLocation(MPLocation location) {
            this.params.location = location;
            return this;
        }

        public Builder setLocationType(String locationType) {
            this.params.locationType = locationType;
            return this;
        }
        
        public Builder setStartTime(Date time) {
            this.params.startTime = time;
            return this;
        }

        /**
         * Sets both ends in one call. Passing null for both makes build return null again.
         */
        public Builder setTimespan(Date start, Date end) {
            this.params.startTime = start;
            this.params.endTime = end;
            return this;
        }

        public Builder setVenue(MPVenue venue) {
            this.params.venue = venue;
            return this;
        }
    }
}
