/*
 * Stand-in for the native micommon location index (com.mapspeople.micommon), which is not served:
 * a plain Java replacement written from the SDK callers (LocationIndex, MPLocation, FloatRangeHolder).
 */
package com.mapspeople.micommon;

/** A location's anchor point and the bounding box of its shape. */
public class MIGeometry {
    public final MICoordinate anchor;
    public final MICoordinateBounds bounds;

    public MIGeometry(MICoordinate anchor, MICoordinateBounds bounds) {
        this.anchor = anchor;
        this.bounds = bounds;
    }
}
