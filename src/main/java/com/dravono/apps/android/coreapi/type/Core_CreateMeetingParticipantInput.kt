package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.Optional

/**
 * id has no default and must be supplied, while message defaults to Optional.Absent.
 */
data class Core_CreateMeetingParticipantInput(
  val id: String,
  val message: Optional<String?> = Optional.Absent
)
