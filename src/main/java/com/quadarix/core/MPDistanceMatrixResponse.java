/*
 * Gson fills the fields from the JSON keys named in the annotations. The getters return the parsed
 * lists as they are, so a list is null when its key is missing from the reply.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Walks from each origin (a row) to each destination (an element of the row): status, distance
 * (metres) and duration (seconds).
 */
public class MPDistanceMatrixResponse {
    @SerializedName("status")
    private String status;
    @SerializedName("rows")
    private List<Row> rows;

    public String getStatus() {
        return status;
    }

    public List<Row> getRows() {
        return rows;
    }

    public static class Row {
        @SerializedName("elements")
        private List<DistanceMatrixElement> elements;

        public List<DistanceMatrixElement> getElements() {
            return elements;
        }
    }

    public static class DistanceMatrixElement {
        @SerializedName("status")
        private String status;
        @SerializedName("distance")
        private Value distance;
        @SerializedName("duration")
        private Value duration;

        public String getStatus() {
            return status;
        }

        /**
         * Returns 0 when the element has no distance object, which looks the same as a real
         * distance of 0, so getStatus is what separates the two.
         */
        public int getDistance() {
            return distance != null ? distance.value : 0;
        }

        public int getDuration() {
            return duration != null ? duration.value : 0;
        }
    }

    /**
     * The inner object of distance and duration; only its numeric value key is read.
     */
    static class Value {
        @SerializedName("value")
        int value;
    }
}
