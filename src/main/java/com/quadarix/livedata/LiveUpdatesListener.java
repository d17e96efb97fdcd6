package com.quadarix.livedata;

import com.quadarix.core.errors.MIError;

import java.util.List;

/**
 * Receives the live updates a state request returned, or its error.
 */
interface LiveUpdatesListener {
    void onResult(List<LiveUpdate> updates, MIError error);
}
