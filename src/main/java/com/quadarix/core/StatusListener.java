package com.quadarix.core;

interface StatusListener {
    /**
     * Called by a managed task when its status has changed
     */
    void onStatusChanged(final TaskStatus status);
}
