package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

import java.util.List;

public interface OnLocationClusterClickListener {
    /** @return true when the click is handled and the camera is not zoomed to the cluster */
    boolean onLocationClusterClick(MPLatLng center, List<MPLocation> locations);
}
