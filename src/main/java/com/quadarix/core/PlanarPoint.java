package com.quadarix.core;

/**
 * A point of WorldProjection's plane.
 */
class PlanarPoint {
    final double x;
    final double y;

    PlanarPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
