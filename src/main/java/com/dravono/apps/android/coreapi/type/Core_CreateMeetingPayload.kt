package com.dravono.apps.android.coreapi.type

import n9.s0_2

class Core_CreateMeetingPayload {
  companion object {
    /**
     * Built from the name alone, with no interface list added.
     */
    val type: s0_2 = s0_2.a_2("Core_CreateMeetingPayload").a()
  }
}
