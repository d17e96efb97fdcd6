package com.dravono.apps.android.coreapi.type

import n9.v0_2

/**
 * Since fileName comes first and has a default, leaving it out requires passing mimeType by name.
 */
data class Core_CreateUploadUrlInput(
  val fileName: v0_2<String?> = v0_2.a_2.b,
  val mimeType: String
)
