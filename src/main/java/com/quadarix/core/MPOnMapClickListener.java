package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

import java.util.List;

public interface MPOnMapClickListener {
    /**
     * A tap on the map, with the locations under it (possibly none).
     *
     * @return true when the tap is handled and no location is selected
     */
    boolean onMapClick(MPLatLng point, List<MPLocation> locations);
}
