package com.quadarix.core;

/** How the camera turns when it is fitted to a route. */
public enum MPCameraViewFitMode {
    NONE,
    NORTH_ALIGNED,
    FIRST_STEP_ALIGNED,
    START_TO_END_ALIGNED
}
