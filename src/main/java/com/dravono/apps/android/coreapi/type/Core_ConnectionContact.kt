/*
 * Holds the schema's Core_ConnectionContact object type as a single companion value.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.ObjectType

class Core_ConnectionContact {
  companion object {
    val type: ObjectType = ObjectType.Builder("Core_ConnectionContact").build()
  }
}
