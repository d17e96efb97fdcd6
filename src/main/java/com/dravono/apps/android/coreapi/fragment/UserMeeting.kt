/*
 * Holds a slot's id, its start and end times, a list of places that each wrap a MeetingPlace, and
 * an optional meeting wrapping MeetingWithBasicAgendaConflict, each wrapper keeping its
 * __typename.
 */
package com.dravono.apps.android.coreapi.fragment

import java.time.ZonedDateTime
import com.apollographql.apollo.api.Fragment

data class UserMeeting(
  val id: String,
  val starts: ZonedDateTime,
  val ends: ZonedDateTime,
  val places: List<Place>,
  val meeting: Meeting?
) : Fragment.Data {
  data class Place(
    val __typename: String,
    val meetingPlace: MeetingPlace
  )

  data class Meeting(
    val __typename: String,
    val meetingWithBasicAgendaConflict: MeetingWithBasicAgendaConflict
  )
}
