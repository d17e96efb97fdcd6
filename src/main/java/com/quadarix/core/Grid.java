package com.quadarix.core;

import com.quadarix.core.models.MPLatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed grid over the earth, CELL_SIZE degrees a side (about 110 m north to south), that
 * locations are indexed in so the map can ask for the ones in view.
 */
final class Grid {
    static final double CELL_SIZE = 0.001;

    private Grid() {
    }

    /**
     * The cells the bounds touch; none for null bounds.
     */
    static List<Cell> getCells(MPLatLngBounds bounds) {
        List<Cell> cells = new ArrayList<>();
        if (bounds == null) return cells;
        int c0 = (int) Math.floor(bounds.southwest.longitude / CELL_SIZE);
        int c1 = (int) Math.floor(bounds.northeast.longitude / CELL_SIZE);
        int r0 = (int) Math.floor(bounds.southwest.latitude / CELL_SIZE);
        int r1 = (int) Math.floor(bounds.northeast.latitude / CELL_SIZE);
        for (int c = c0; c <= c1; c++) {
            for (int r = r0; r <= r1; r++) {
                cells.add(new Cell(c, r));
            }
        }
        return cells;
    }
}
