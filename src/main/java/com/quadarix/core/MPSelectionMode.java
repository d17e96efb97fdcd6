package com.quadarix.core;

/** Whether a building or floor is chosen from the camera (AUTOMATIC) or only by calls (MANUAL). */
public enum MPSelectionMode {
    AUTOMATIC,
    MANUAL
}
