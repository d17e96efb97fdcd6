/*
 * Declares the schema union whose members are Core_ConnectionUser and Core_ConnectionContact.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.UnionType

class Core_ConnectionUnion {
  companion object {
    val type: UnionType = UnionType(
        "Core_ConnectionUnion", Core_ConnectionUser.type, Core_ConnectionContact.type)
  }
}
