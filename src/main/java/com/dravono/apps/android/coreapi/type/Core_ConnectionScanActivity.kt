package com.dravono.apps.android.coreapi.type

import n9.s0_2

class Core_ConnectionScanActivity {
  companion object {
    /**
     * Passes Core_ActivityInterface.type through the same b(...) chain as the request types.
     */
    val type: s0_2 = s0_2.a_2("Core_ConnectionScanActivity").b(listOf(
        Core_ActivityInterface.type)).a()
  }
}
