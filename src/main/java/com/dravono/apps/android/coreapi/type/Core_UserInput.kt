package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.Optional

/** The fields of the signed-in user that the app changes. */
data class Core_UserInput(val language: Optional<String?> = Optional.Absent)
