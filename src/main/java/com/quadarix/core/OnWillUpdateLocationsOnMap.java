package com.quadarix.core;

import java.util.List;

public interface OnWillUpdateLocationsOnMap {
    /** The locations are about to be drawn; their display rules may still be changed. */
    void willUpdateLocationsOnMap(List<MPLocation> locations);
}
