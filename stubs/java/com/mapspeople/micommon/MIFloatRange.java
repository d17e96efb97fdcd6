/*
 * Stand-in for the native micommon location index (com.mapspeople.micommon), which is not served:
 * a plain Java replacement written from the SDK callers (LocationIndex, MPLocation, FloatRangeHolder).
 */
package com.mapspeople.micommon;

/** A closed range of floor indexes, min to max. */
public class MIFloatRange {
    public final float min;
    public final float max;

    public MIFloatRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    boolean contains(float value) {
        return value >= min && value <= max;
    }
}
