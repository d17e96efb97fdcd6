package com.quadarix.livedata;

/**
 * Receives which live data the solution has, or null when it could not be had.
 */
public interface OnActiveLiveDataResultListener {
    void onDataReceived(ActiveLiveDataModel model);
}
