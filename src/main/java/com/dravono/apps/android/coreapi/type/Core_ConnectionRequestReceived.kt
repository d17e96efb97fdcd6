package com.dravono.apps.android.coreapi.type

import n9.q_2
import n9.s0_2

class Core_ConnectionRequestReceived {
  companion object {
    val __sentAt_format: q_2 = q_2.a_2("format").a()

    /**
     * Built with Core_RequestInterface.type in its list, exactly as Core_ConnectionRequestSent is.
     */
    val type: s0_2 = s0_2.a_2("Core_ConnectionRequestReceived").b(listOf(
        Core_RequestInterface.type)).a()
  }
}
