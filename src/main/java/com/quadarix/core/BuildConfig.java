package com.quadarix.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.quadarix.core";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 615;
    public static final String VERSION_NAME = "4.15.4";
    public static final String apiURL = "https://api.floorplan-service.example";
    public static final String liveDataApi = System.getProperty("quadarix.server", "https://liveapi.floorplan-service.example");
    public static final String liveDataMqtt = System.getProperty("quadarix.mqtt", "ssl://livedata-mq.floorplan-service.example:8883");
    public static final String bookingApiUrl = "https://booking.floorplan-service.example/%s/api/booking";
}
