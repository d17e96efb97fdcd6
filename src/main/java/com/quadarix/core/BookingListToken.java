package com.quadarix.core;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Helper class for de-serializing JSON array of {@link MPBooking} objects returned by the service.
 */
class BookingListToken extends TypeToken<List<MPBooking>>
{
    /**
     * Subclassing TypeToken lets getType() return the full List<MPBooking> type for Gson.
     */
    BookingListToken(MPBookingService service)
    {
        this.service = service;
    }

    private final MPBookingService service;
}
