/*
 * Callback that receives a location after it gets a live update.
 */
package com.quadarix.core;

public interface OnLiveLocationUpdateListener {
    void onLocationReceivedLiveUpdate(MPLocation location);
}
