/*
 * Mutable two-dimensional vector of doubles; negate flips both components in place, and toString
 * prints them.
 */
package com.quadarix.core;

final class Vector2D {
    double x;
    double y;

    Vector2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void negate() {
        x = -x;
        y = -y;
    }

    @Override
    public String toString() {
        return "Vector2D{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
