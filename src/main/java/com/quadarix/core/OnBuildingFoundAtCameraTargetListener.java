package com.quadarix.core;

public interface OnBuildingFoundAtCameraTargetListener {
    /** The building at the camera's target changed (null: none). */
    void onBuildingFoundAtCameraTargetListener(MPBuilding building);
}
