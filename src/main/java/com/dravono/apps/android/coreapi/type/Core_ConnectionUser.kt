/*
 * Holds the schema object type for a connection user, which is declared as implementing six
 * interfaces, from the connection interface through team member to user.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.ObjectType

class Core_ConnectionUser {
  companion object {
    val type: ObjectType = ObjectType.Builder("Core_ConnectionUser").interfaces(listOf(Core_ConnectionInterface.type,
        Core_PersonInterface.type, Core_PublicPersonInterface.type,
        Core_PublicUserInterface.type, Core_TeamMemberInterface.type,
        Core_UserInterface.type)).build()
  }
}
