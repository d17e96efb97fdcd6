/*
 * Names SDK errors, each pairing a numeric code with a default message that MIError(MIErrorEnum)
 * copies into a new error.
 */
package com.quadarix.core.errors;

/**
 * Named SDK errors, each with the numeric code an MIError built from it carries.
 */
public enum MIErrorEnum {
    UNKNOWN_ERROR(1, "Unknown error"),
    SDK_NOT_INITIALIZED(10, "QuadaRix not initialized"),
    /**
     * Code 8001 is also the code of the network failure QuadaRixLoader reports once its retries
     * run out, though that error is built from the raw number.
     */
    NETWORK_ERROR(8001, "Network error"),
    DATALOADER_LOCATIONS_NETWORK_ERROR(1021, "Locations could not be loaded from the network"),
    DATALOADER_LOCATION_DATA_SOURCES_ERROR(1022, "Location data sources failed to load"),
    ROUTING_ROUTE_RESULT_PARSE_ERROR(3002, "The route result could not be parsed"),
    ROUTING_DISTANCE_MATRIX_RESPONSE_ERROR(3006, "The distance matrix response holds no result");

    public final int code;
    public final String message;

    MIErrorEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
