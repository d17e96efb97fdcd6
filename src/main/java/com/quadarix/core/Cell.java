/*
 * Identifies one square of the location grid by integer column and row, gives its lat/lng bounds,
 * tests overlap, and defines equality so cells work as hash keys.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

/**
 * One square of the grid locations are indexed in, by column and row.
 */
final class Cell {
    final int column;
    final int row;

    Cell(int column, int row) {
        this.column = column;
        this.row = row;
    }

    /**
     * Row scales latitude and column scales longitude by CELL_SIZE, so column 5, row 2 spans
     * latitudes 0.002 to 0.003 and longitudes 0.005 to 0.006.
     */
    MPLatLngBounds getBounds() {
        return new MPLatLngBounds(
                new MPLatLng(row * Grid.CELL_SIZE, column * Grid.CELL_SIZE),
                new MPLatLng((row + 1) * Grid.CELL_SIZE, (column + 1) * Grid.CELL_SIZE));
    }

    /**
     * Null bounds never intersect.
     */
    boolean intersects(MPLatLngBounds bounds) {
        return bounds != null && getBounds().intersects(bounds);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Cell && ((Cell) o).column == column && ((Cell) o).row == row;
    }

    @Override
    public int hashCode() {
        return column * 31 + row;
    }
}
