package com.quadarix.core;

public interface OnLocationSelectedListener {
    /** @return true when the selection is handled and the default behaviour is skipped */
    boolean onLocationSelected(MPLocation location);
}
