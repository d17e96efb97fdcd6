package com.dravono.apps.android.coreapi.type

import n9.v0_2

/**
 * id has no default and must be supplied, while message defaults to v0_2.a_2.b.
 */
data class Core_CreateMeetingParticipantInput(
  val id: String,
  val message: v0_2<String?> = v0_2.a_2.b
)
