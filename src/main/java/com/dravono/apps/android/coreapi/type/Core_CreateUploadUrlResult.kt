/*
 * Holds the schema object type Core_CreateUploadUrlResult, which is built without declared
 * interfaces.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.ObjectType

class Core_CreateUploadUrlResult {
  companion object {
    val type: ObjectType = ObjectType.Builder("Core_CreateUploadUrlResult").build()
  }
}
