/*
 * Holds the schema's Core_ConnectionInterface interface type as a single companion value.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.InterfaceType

class Core_ConnectionInterface {
  companion object {
    val type: InterfaceType = InterfaceType.Builder("Core_ConnectionInterface").build()
  }
}
