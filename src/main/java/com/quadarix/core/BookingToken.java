package com.quadarix.core;

import com.google.gson.reflect.TypeToken;

/**
 * Helper class for de-serializing JSON object of {@link MPBooking} returned by the service.
 */
class BookingToken extends TypeToken<MPBooking>
{
    /**
     * Passed to the parser through getType(), which yields the MPBooking type.
     */
    BookingToken(MPBookingService service)
    {
        this.service = service;
    }

    private final MPBookingService service;
}
