package com.quadarix.core;

/**
 * Told when the data of a venue changes status.
 */
public interface MPVenueStatusListener {
    void OnVenueStatusChanged(String venueId, MPVenueStatus status);
}
