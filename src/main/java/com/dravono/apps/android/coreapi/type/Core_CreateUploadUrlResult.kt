package com.dravono.apps.android.coreapi.type

import n9.s0_2

class Core_CreateUploadUrlResult {
  companion object {
    /**
     * The name string repeats the class name, as in every file here.
     */
    val type: s0_2 = s0_2.a_2("Core_CreateUploadUrlResult").a()
  }
}
