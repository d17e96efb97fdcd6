/*
 * Holds the schema object type for a connection scan, which is built with no declared interfaces.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.ObjectType

class Core_ConnectionScan {
  companion object {
    /**
     * Argument definition named format for the scannedAt field.
     */
    val __scannedAt_format: CompiledArgumentDefinition = CompiledArgumentDefinition.Builder("format").build()

    val type: ObjectType = ObjectType.Builder("Core_ConnectionScan").build()
  }
}
