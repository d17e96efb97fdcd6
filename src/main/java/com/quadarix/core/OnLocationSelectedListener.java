package com.quadarix.core;

public interface OnLocationSelectedListener {
    /** Told of each selected location, before the map shows it; the SDK does not read the return value. */
    boolean onLocationSelected(MPLocation location);
}
