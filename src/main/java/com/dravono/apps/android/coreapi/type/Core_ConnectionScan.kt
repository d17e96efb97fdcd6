package com.dravono.apps.android.coreapi.type

import n9.q_2
import n9.s0_2

class Core_ConnectionScan {
  companion object {
    val __scannedAt_format: q_2 = q_2.a_2("format").a()

    /**
     * Unlike the request types, this one passes no interface list to the builder.
     */
    val type: s0_2 = s0_2.a_2("Core_ConnectionScan").a()
  }
}
