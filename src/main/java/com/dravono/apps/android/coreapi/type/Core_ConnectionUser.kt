package com.dravono.apps.android.coreapi.type

import n9.s0_2

class Core_ConnectionUser {
  companion object {
    /**
     * All six interface types go in one list; a new interface must be appended here.
     */
    val type: s0_2 = s0_2.a_2("Core_ConnectionUser").b(listOf(Core_ConnectionInterface.type,
        Core_PersonInterface.type, Core_PublicPersonInterface.type,
        Core_PublicUserInterface.type, Core_TeamMemberInterface.type,
        Core_UserInterface.type)).a()
  }
}
