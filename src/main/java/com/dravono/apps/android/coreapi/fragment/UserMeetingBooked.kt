/*
 * Holds a booked slot's id, start and end times, and an optional meeting that wraps
 * MeetingWithBasicAgendaConflict together with its __typename.
 */
package com.dravono.apps.android.coreapi.fragment

import java.time.ZonedDateTime
import com.apollographql.apollo.api.Fragment

data class UserMeetingBooked(
  val id: String,
  val starts: ZonedDateTime,
  val ends: ZonedDateTime,
  val meeting: Meeting?
) : Fragment.Data {
  data class Meeting(
    val __typename: String,
    val meetingWithBasicAgendaConflict: MeetingWithBasicAgendaConflict
  )
}
