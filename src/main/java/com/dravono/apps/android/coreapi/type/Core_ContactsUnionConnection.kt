package com.dravono.apps.android.coreapi.type

import n9.s0_2

class Core_ContactsUnionConnection {
  companion object {
    /**
     * Only the name is given; no interface list is passed to the builder.
     */
    val type: s0_2 = s0_2.a_2("Core_ContactsUnionConnection").a()
  }
}
