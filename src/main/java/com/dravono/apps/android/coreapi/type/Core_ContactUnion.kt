/*
 * Declares the schema union whose members are Core_EventPerson and Core_ConnectionContact.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.UnionType

class Core_ContactUnion {
  companion object {
    val type: UnionType = UnionType(
        "Core_ContactUnion", Core_EventPerson.type, Core_ConnectionContact.type)
  }
}
