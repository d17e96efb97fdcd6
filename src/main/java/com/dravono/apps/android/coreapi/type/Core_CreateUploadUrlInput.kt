/*
 * mimeType must be supplied, while fileName defaults to Optional.Absent and is left out unless
 * set.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.Optional

data class Core_CreateUploadUrlInput(
  val fileName: Optional<String?> = Optional.Absent,
  val mimeType: String
)
