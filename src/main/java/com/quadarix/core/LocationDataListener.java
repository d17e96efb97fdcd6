package com.quadarix.core;

import java.util.List;

/**
 * Invoked when location data is loaded.
 */
interface LocationDataListener
{
    void onStatusChanged( MPLocationSourceStatus status, int percentage );

    void onLocationsLoaded( List<MPLocation> locations, int percentage );

    /**
     * Receives only the newly added locations, not the full list.
     */
    void onLocationsUpdated( List<MPLocation> added, int percentage );

    /**
     * Receives the locations a source removed.
     */
    void onLocationsRemoved( List<MPLocation> removed, int sourceId );
}
