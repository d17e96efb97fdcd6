/*
 * Holds the schema object type Core_CreateMeetingPayload, which is built without declared
 * interfaces.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.ObjectType

class Core_CreateMeetingPayload {
  companion object {
    val type: ObjectType = ObjectType.Builder("Core_CreateMeetingPayload").build()
  }
}
