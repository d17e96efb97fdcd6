package com.quadarix.core;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Helper class for de-serializing list of location IDs returned by the service.
 */
class LocationIdListToken extends TypeToken<List<String>>
{
    /**
     * Subclassing TypeToken lets getType() return the full List<String> type for Gson.
     */
    LocationIdListToken(MPBookingService service)
    {
        this.service = service;
    }

    private final MPBookingService service;
}
