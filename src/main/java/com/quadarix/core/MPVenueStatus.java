package com.quadarix.core;

/**
 * The state of a venue's data.
 */
public enum MPVenueStatus {
    NO_VENUE, LOADED, UNAVAILABLE
}
