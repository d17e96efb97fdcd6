/*
 * Maps the schema's connection-request activity kinds to Kotlin enum values, with UNKNOWN__
 * standing for any raw string the app does not recognise.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.EnumType

enum class Core_ConnectionRequestActivityKind(
  val rawValue: String
) {
  CONNECTION_RECEIVED_ACCEPTED("CONNECTION_RECEIVED_ACCEPTED"),
  CONNECTION_RECEIVED_DECLINED("CONNECTION_RECEIVED_DECLINED"),
  CONNECTION_SENT_ACCEPTED("CONNECTION_SENT_ACCEPTED"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Lists only the three schema values, because UNKNOWN__ exists only on the client;
     * knownEntries leaves it out too.
     */
    val type: EnumType = EnumType(
      "Core_ConnectionRequestActivityKind", listOf(
        "CONNECTION_RECEIVED_ACCEPTED",
        "CONNECTION_RECEIVED_DECLINED",
        "CONNECTION_SENT_ACCEPTED"
      )
    )

    /**
     * Searches entries in order for an exact rawValue match, so "CONNECTION_SENT_ACCEPTED" gives
     * that constant and an unlisted string such as "PENDING" gives UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): Core_ConnectionRequestActivityKind =
        entries.firstOrNull {
      it.rawValue == rawValue
    } ?: UNKNOWN__

    val knownEntries: List<Core_ConnectionRequestActivityKind>
      get() = listOf(CONNECTION_RECEIVED_ACCEPTED, CONNECTION_RECEIVED_DECLINED,
          CONNECTION_SENT_ACCEPTED)

    @JvmStatic
    fun knownValues(): Array<Core_ConnectionRequestActivityKind> =
        knownEntries.toTypedArray()
  }
}
