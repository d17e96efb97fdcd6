/*
 * Applies live updates to known locations. Each update's id is looked up among the QuadaRix
 * locations, and a match gets the update attached. All matched locations are then passed in one
 * batch to the parent's updateLocations.
 */
package com.quadarix.livedata;

import android.content.Context;

import com.quadarix.core.MPDebugLog;
import com.quadarix.core.MPLocation;
import com.quadarix.core.MPQuadaRixLocationSource;
import com.quadarix.core.QuadaRix;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A location source that displays your locations and applies live updates to them.
 */
@SuppressWarnings("unused")
public class MPQuadaRixLiveLocationSource extends MPQuadaRixLocationSource {

    private static final String LOG_TAG2 = "MPQuadaRixLiveLocationSource";

    public MPQuadaRixLiveLocationSource(WeakReference<Context> ctx, String venue) {
        super(ctx, venue);
    }

    /**
     * Wraps a single update in a one-element list so it takes the same path as a batch.
     */
    void applyLiveUpdate(LiveUpdate update) {
        List<LiveUpdate> list = new ArrayList<>(1);
        list.add(update);
        applyLiveUpdates(list);
    }

    void applyLiveUpdates(List<LiveUpdate> liveUpdates) {

        // Updates that arrive before QuadaRix is ready are dropped, not queued.
        if (!QuadaRix.isReady()) {
            MPDebugLog.LogW(LOG_TAG2, "Message received before QuadaRix is ready - skipping it");
            return;
        }

        List<MPLocation> locationsToUpdate = new ArrayList<>(liveUpdates.size());
        for (LiveUpdate update : liveUpdates) {
            // Updates whose id has no matching location are skipped. For example, three updates
            // with one unknown id lead to two locations being updated.
            MPLocation location = QuadaRix.getLocationById(update.getId());
            if (location != null) {
                location.setLiveUpdate(update);
                locationsToUpdate.add(location);
            }
        }
        super.updateLocations(locationsToUpdate);
    }
}
