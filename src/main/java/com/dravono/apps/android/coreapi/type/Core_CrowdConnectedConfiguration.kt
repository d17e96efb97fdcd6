package com.dravono.apps.android.coreapi.type

import n9.s0_2

class Core_CrowdConnectedConfiguration {
  companion object {
    /**
     * Name only, unlike Core_ConnectionScanActivity, which passes an interface list.
     */
    val type: s0_2 = s0_2.a_2("Core_CrowdConnectedConfiguration").a()
  }
}
