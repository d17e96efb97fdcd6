package com.quadarix.core;

public interface OnVenueFoundAtCameraTargetListener {
    /** The venue at the camera's target changed (null: none). */
    void onVenueFoundAtCameraTargetListener(MPVenue venue);
}
