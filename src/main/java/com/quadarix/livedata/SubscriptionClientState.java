package com.quadarix.livedata;

/**
 * The connection state of a subscription client.
 */
public enum SubscriptionClientState {
    CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED
}
