/*
 * Maps presence strings to enum entries, with UNKNOWN__ standing for any value the enum does not
 * list.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.EnumType

/** Whether a user is online now (UserInfo's presenceStatus). */
enum class Core_UserPresenceStatusEnum(
  val rawValue: String
) {
  ONLINE("ONLINE"),
  OFFLINE("OFFLINE"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType("Core_UserPresenceStatusEnum", listOf("ONLINE", "OFFLINE"))

    /**
     * An exact, case-sensitive match on rawValue: "online" gives UNKNOWN__, as does any value the
     * server adds later.
     */
    fun safeValueOf(rawValue: String): Core_UserPresenceStatusEnum = entries.firstOrNull {
      it.rawValue == rawValue } ?: UNKNOWN__
  }
}
