package com.dravono.apps.android.coreapi.type

import n9.q_2
import n9.s0_2

class Core_ConnectionRequestSent {
  companion object {
    val __sentAt_format: q_2 = q_2.a_2("format").a()

    /**
     * Shares the Core_RequestInterface.type list with Core_ConnectionRequestReceived; change both
     * together.
     */
    val type: s0_2 = s0_2.a_2("Core_ConnectionRequestSent").b(listOf(
        Core_RequestInterface.type)).a()
  }
}
