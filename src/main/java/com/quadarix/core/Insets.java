/*
 * Immutable padding values, set once by the constructor. Nothing checks their sign or size.
 */
package com.quadarix.core;

/** Padding of the map view, in pixels. */
final class Insets {
    private final int start;
    private final int top;
    private final int end;
    private final int bottom;

    /**
     * Arguments go in start, top, end, bottom order.
     */
    Insets(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }

    int getStart() {
        return start;
    }

    int getTop() {
        return top;
    }

    int getEnd() {
        return end;
    }

    int getBottom() {
        return bottom;
    }
}
