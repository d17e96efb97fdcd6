package com.dravono.apps.android.coreapi.fragment

import com.apollographql.apollo.api.Fragment

/*
 * The fragments UserMeeting and UserMeetingBooked nest: a meeting's place and the meeting itself (whose
 * agenda-conflict fields no screen reads yet); each holds its id.
 */

data class MeetingPlace(val id: String) : Fragment.Data

data class MeetingWithBasicAgendaConflict(val id: String) : Fragment.Data
