package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.InterfaceType

class Core_ContactInterface {
  companion object {
    /**
     * Uses InterfaceType rather than the ObjectType builder that the other classes here use.
     */
    val type: InterfaceType = InterfaceType.Builder("Core_ContactInterface").build()
  }
}
