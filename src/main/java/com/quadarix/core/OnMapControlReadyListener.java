package com.quadarix.core;

import com.quadarix.core.errors.MIError;

public interface OnMapControlReadyListener {
    /** The map control, or null with the error that kept it from starting. */
    void onMapControlReady(MapControl mapControl, MIError error);
}
