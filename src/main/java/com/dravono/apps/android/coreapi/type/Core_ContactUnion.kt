package com.dravono.apps.android.coreapi.type

import n9.a1_2

class Core_ContactUnion {
  companion object {
    /**
     * Shares Core_ConnectionContact.type with Core_ConnectionUnion but pairs it with
     * Core_EventPerson.
     */
    val type: a1_2 = a1_2(
        "Core_ContactUnion", Core_EventPerson.type, Core_ConnectionContact.type)
  }
}
