package com.quadarix.livedata;

/**
 * Told of each live update received for a subscribed topic.
 */
public interface OnReceivedLiveUpdateListener {
    void onLiveUpdateReceived(MPLiveTopic topic, LiveUpdate update);
}
