/*
 * Holds the schema object type for a connection scan activity, which implements
 * Core_ActivityInterface.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.ObjectType

class Core_ConnectionScanActivity {
  companion object {
    val type: ObjectType = ObjectType.Builder("Core_ConnectionScanActivity").interfaces(listOf(
        Core_ActivityInterface.type)).build()
  }
}
