/*
 * Exercises the booking service against the fixture data: a room is booked for a one-hour span,
 * found again through a bookings query and shown as no longer bookable, then cancelled so that it
 * is bookable again. Refused bookings, a repeated cancel and a query with no span are checked for
 * the error code and HTTP status they report. Each service call takes a result listener, and
 * Answer.of hands one to the call and exposes the value or error it reports, so the assertions
 * after it read a finished result. The bookableIds helper reduces a bookable-locations query to
 * location ids for membership checks.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MPBookingServiceTest {
    private final MPBookingService service = MPBookingService.getInstance();

    @Before
    public void load() throws Exception {
        SdkFixture.ready();
    }

    /**
     * Parses an ISO-8601 UTC instant text into a Date, so that time spans can be written as
     * literals.
     */
    private static Date at(String time) {
        return Date.from(Instant.parse(time));
    }

    /**
     * Builds a query over the span, runs getBookableLocations and keeps only the ids, so the tests
     * compare locations by id rather than by object identity.
     */
    private List<String> bookableIds(Date from, Date to) throws InterruptedException {
        MPBookableQuery span = new MPBookableQuery.Builder().setTimespan(from, to).build();
        List<String> ids = new ArrayList<>();
        for (MPLocation l : Answer.<List<MPLocation>>of(r -> service.getBookableLocations(span, r)).value) {
            ids.add(l.getLocationId());
        }
        return ids;
    }

    @Test
    public void booksAFreeRoomFindsTheBookingAndCancelsIt() throws Exception {
        Date from = at("2031-03-03T09:00:00Z");
        Date to = at("2031-03-03T10:00:00Z");
        // The user token is set before any booking call in this test.
        service.setAuthConfig(new MPBookingAuthConfig("user-token"));

        List<MPLocation> configured = Answer.<List<MPLocation>>of(service::getLocationsConfiguredForBooking).value;
        // The fixture configures six locations for booking, and the list order matters: index 1
        // must be the Cobalt room, so reordering the fixture breaks this lookup.
        assertEquals(6, configured.size());
        MPLocation room = configured.get(1);
        assertEquals("Cobalt room", room.getName());
        // The room must be free for the span before it is booked, or the later checks would prove
        // nothing.
        assertTrue(bookableIds(from, to).contains(room.getLocationId()));

        MPBooking request = new MPBooking.Builder().setLocation(room).setTimespan(from, to).setTitle("Stand-up").build();
        Answer<MPBooking> booked = Answer.of(r -> service.performBooking(request, r));
        assertNull(booked.error);
        assertNotNull(booked.value.getBookingID());
        assertEquals(room.getLocationId(), booked.value.getLocation().getLocationId());
        // The booking keeps the requested start time and the booked location.
        assertEquals(from, booked.value.getStartTime());

        MPBookingsQuery onRoom = new MPBookingsQuery.Builder().setLocation(room).setTimespan(from, to).build();
        List<MPBooking> bookings = Answer.<List<MPBooking>>of(r -> service.getBookingsUsingQuery(onRoom, r)).value;
        assertEquals(1, bookings.size());
        assertEquals("Stand-up", bookings.get(0).getTitle());
        assertEquals(booked.value.getBookingID(), bookings.get(0).getBookingID());
        // While booked, the room drops out of the bookable list for the same span, and it
        // reappears once the booking is cancelled.
        assertFalse(bookableIds(from, to).contains(room.getLocationId()));

        Answer<MPBooking> cancelled = Answer.of(r -> service.cancelBooking(booked.value, r));
        assertNull(cancelled.error);
        assertEquals(booked.value.getBookingID(), cancelled.value.getBookingID());
        assertTrue(bookableIds(from, to).contains(room.getLocationId()));
    }

    @Test
    public void refusedBookingsReportTheServersStatus() throws Exception {
        Date from = at("2031-03-04T13:00:00Z");
        Date to = at("2031-03-04T14:00:00Z");
        MPLocation room = QuadaRix.getLocationById("loc-05");
        MPLocation notBookable = QuadaRix.getLocationById("loc-02");
        // The typed lambda parameter fixes the generic type here, because .value is read straight
        // off the call and there is no assignment to infer that type from.
        MPBooking first = Answer.of((OnResultAndDataReadyListener<MPBooking> r) -> service.performBooking(
                new MPBooking.Builder().setLocation(room).setTimespan(from, to).build(), r)).value;

        // The same room half an hour later overlaps the first booking.
        MPBooking overlapping = new MPBooking.Builder().setLocation(room)
                .setTimespan(at("2031-03-04T13:30:00Z"), at("2031-03-04T14:30:00Z")).build();
        // A booking that overlaps the first by half an hour gets no value, error code 7000 and
        // HTTP 409.
        Answer<MPBooking> overlap = Answer.of(r -> service.performBooking(overlapping, r));
        assertNull(overlap.value);
        assertEquals(7000, overlap.error.code);
        assertEquals(409, overlap.error.httpStatusCode);

        Answer<MPBooking> refused = Answer.of(r -> service.performBooking(
                new MPBooking.Builder().setLocation(notBookable).setTimespan(from, to).build(), r));
        // loc-02 gets the same code 7000, but with HTTP 404; only the HTTP status tells this
        // refusal apart from the overlap.
        assertEquals(7000, refused.error.code);
        assertEquals(404, refused.error.httpStatusCode);

        // The first cancel's result is not checked. Cancelling the same booking a second time
        // reports code 7000 with HTTP 404.
        Answer.of((OnResultAndDataReadyListener<MPBooking> r) -> service.cancelBooking(first, r));
        Answer<MPBooking> unknown = Answer.of(r -> service.cancelBooking(first, r));
        assertNull(unknown.value);
        assertEquals(7000, unknown.error.code);
        assertEquals(404, unknown.error.httpStatusCode);

        // A query with no time span is rejected before any request.
        Answer<List<MPLocation>> noSpan = Answer.of(r -> service.getBookableLocations(
                new MPBookableQuery.Builder().setStartTime(from).build(), r));
        // Only a start time was set, and the result is code 7002 with HTTP 400, a different code
        // from the 7000 of the server refusals above.
        assertEquals(7002, noSpan.error.code);
        assertEquals(400, noSpan.error.httpStatusCode);
    }
}
