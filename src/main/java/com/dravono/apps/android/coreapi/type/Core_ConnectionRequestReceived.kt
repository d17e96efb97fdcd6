/*
 * Holds the schema object type for a received connection request, which is declared as
 * implementing Core_RequestInterface.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.ObjectType

class Core_ConnectionRequestReceived {
  companion object {
    /**
     * Argument definition named format for the sentAt field.
     */
    val __sentAt_format: CompiledArgumentDefinition = CompiledArgumentDefinition.Builder("format").build()

    val type: ObjectType = ObjectType.Builder("Core_ConnectionRequestReceived").interfaces(listOf(
        Core_RequestInterface.type)).build()
  }
}
