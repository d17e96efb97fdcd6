/*
 * Three tile scales, each pairing a pixel size (256, 512, 1024) with a label.
 */
package com.quadarix.core;

enum TileScale {
    X1(256, "X1"),
    X2(512, "X2"),
    X4(1024, "X4");

    private final int value;
    private final String label;

    TileScale(int value, String label) {
        this.value = value;
        this.label = label;
    }

    int getValue() {
        return value;
    }
}
