package com.quadarix.core;

/**
 * Way types of a route graph's edges, and how fast one walks them relative to a plain footway.
 */
public final class MPHighway {
    public static final String FOOTWAY = "footway";
    public static final String RESIDENTIAL = "residential";
    public static final String RAMP = "ramp";
    public static final String STEPS = "steps";
    public static final String LADDER = "ladder";
    public static final String ESCALATOR = "escalator";
    public static final String TRAVELATOR = "travelator";
    public static final String ELEVATOR = "elevator";
    public static final String WHEELCHAIRRAMP = "wheelchairramp";
    public static final String WHEELCHAIRLIFT = "wheelchairlift";

    private MPHighway() {
    }

    /**
     * Relative speed of a way type: steps and ladders are slower, escalators and travelators
     * faster, everything else 1.
     */
    static double toSpeed(String highway) {
        if (highway == null) return 1.0;
        switch (highway.toLowerCase(java.util.Locale.ROOT)) {
            case STEPS: return 0.5;
            case LADDER: return 0.25;
            case ESCALATOR:
            case TRAVELATOR: return 1.5;
            default: return 1.0;
        }
    }
}
