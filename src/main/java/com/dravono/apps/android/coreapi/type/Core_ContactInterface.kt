package com.dravono.apps.android.coreapi.type

import n9.m0_2

class Core_ContactInterface {
  companion object {
    /**
     * Uses m0_2 rather than the s0_2 builder that the other classes here use.
     */
    val type: m0_2 = m0_2.a_2("Core_ContactInterface").a()
  }
}
