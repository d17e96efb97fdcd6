/*
 * Holds the schema's Core_UserInterface interface type as a single companion value.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.InterfaceType

class Core_UserInterface {
  companion object {
    val type: InterfaceType = InterfaceType.Builder("Core_UserInterface").build()
  }
}
