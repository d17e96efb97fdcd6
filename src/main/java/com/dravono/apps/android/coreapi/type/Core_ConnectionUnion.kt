package com.dravono.apps.android.coreapi.type

import n9.a1_2

class Core_ConnectionUnion {
  companion object {
    /**
     * Core_ConnectionContact.type also appears in Core_ContactUnion, so both unions reference it.
     */
    val type: a1_2 = a1_2(
        "Core_ConnectionUnion", Core_ConnectionUser.type, Core_ConnectionContact.type)
  }
}
