package com.quadarix.core;

/**
 * Travel modes of a route request, and their vehicle codes.
 */
public final class MPTravelMode {
    public static final String WALKING = "WALKING";
    public static final String BICYCLING = "BICYCLING";
    public static final String DRIVING = "DRIVING";
    public static final String TRANSIT = "TRANSIT";

    private MPTravelMode() {
    }

    /**
     * WALKING 0, BICYCLING 1, DRIVING 2, TRANSIT 3; any other mode counts as walking.
     */
    static int toVehicle(String travelMode) {
        if (travelMode == null) return 0;
        switch (travelMode.toUpperCase(java.util.Locale.ROOT)) {
            case BICYCLING: return 1;
            case DRIVING: return 2;
            case TRANSIT: return 3;
            default: return 0;
        }
    }
}
