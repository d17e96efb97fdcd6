/*
 * Holds the schema object type Core_CrowdConnectedConfiguration, which is built without declared
 * interfaces.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.ObjectType

class Core_CrowdConnectedConfiguration {
  companion object {
    val type: ObjectType = ObjectType.Builder("Core_CrowdConnectedConfiguration").build()
  }
}
