/*
 * Callback that is handed each camera state change as an MPCameraEvent value.
 */
package com.quadarix.core.models;

public interface MPCameraEventListener {
    void onCameraEvent(MPCameraEvent event);
}
