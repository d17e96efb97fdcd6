/*
 * Lazily created, process-wide singleton that remembers locations added to the map and reports
 * each one once to a listener. trackLocations keys pending locations by id. flushTrackedLocations
 * matches a given list against them, removes the matches and posts them to the listener on the
 * main thread. A reported id is not reported again unless it is tracked again.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class LocationUpdateTracker
{
    private static LocationUpdateTracker instance;
    private OnWillUpdateLocationsOnMap listener;
    /**
     * Keeps location updates that needs to be sent to listener
     */
    private final HashMap<String, MPLocation> pendingLocations = new HashMap<>();


    private LocationUpdateTracker()
    {
    }

    static LocationUpdateTracker getInstance()
    {
        if (instance == null)
        {
            instance = new LocationUpdateTracker();
        }
        return instance;
    }

    void setListener(OnWillUpdateLocationsOnMap updateListener)
    {
        this.listener = updateListener;
    }

    private void notifyWillUpdate(List<MPLocation> mpLocations)
    {
        listener.willUpdateLocationsOnMap(mpLocations);
    }

    /**
     * Check all added locations to a map and notify listener
     * And remove notified locations from our internal cache
     */

    void flushTrackedLocations(List<MPLocation> locations)
    {
        // With no listener nothing is removed, so pending locations wait for a later flush after
        // setListener.
        if (listener == null || this.pendingLocations.size() == 0)
            return;

        final List<MPLocation> mpLocations = new ArrayList<>(this.pendingLocations.size());
        for (MPLocation location : locations)
        {
            if (this.pendingLocations.containsKey(location.getLocationId()))
            {
                mpLocations.add(location);
                this.pendingLocations.remove(location.getLocationId());
            }
        }

        if (mpLocations.size() > 0)
        {
            // The matched list is built and pending entries removed on the calling thread; only
            // the listener call is posted.
            ThreadManager.runOnMainThread(() ->
            {
                notifyWillUpdate(mpLocations);
            });
        }
    }

    /**
     * All add locations will be cached as a pending locations.
     */

    void trackLocations(List<MPLocation> locations)
    {
        for (MPLocation location : locations)
        {
            // A duplicate id keeps the location object tracked first, not the newer one.
            if (!this.pendingLocations.containsKey(location.getLocationId()))
            {
                this.pendingLocations.put(location.getLocationId(), location);
            }
        }
    }

}
