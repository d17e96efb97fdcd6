/*
 * Maps the schema's connection status values to Kotlin enum values, and any raw string outside the
 * three known ones becomes UNKNOWN__.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.EnumType

enum class Core_ConnectionStatusEnum(
  val rawValue: String
) {
  NOT_CONNECTED("NOT_CONNECTED"),
  CONNECTED_ONE_WAY("CONNECTED_ONE_WAY"),
  CONNECTED_TWO_WAY("CONNECTED_TWO_WAY"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType("Core_ConnectionStatusEnum", listOf(
      "NOT_CONNECTED",
      "CONNECTED_ONE_WAY",
      "CONNECTED_TWO_WAY"
    ))

    /**
     * Searches entries in declaration order, so "CONNECTED_ONE_WAY" returns CONNECTED_ONE_WAY and
     * "UNKNOWN__" matches its own entry.
     */
    fun safeValueOf(rawValue: String): Core_ConnectionStatusEnum = entries.firstOrNull {
      it.rawValue == rawValue } ?: UNKNOWN__

    /**
     * The getter builds a new list on each access.
     */
    val knownEntries: List<Core_ConnectionStatusEnum>
      get() = listOf(NOT_CONNECTED, CONNECTED_ONE_WAY, CONNECTED_TWO_WAY)

    @JvmStatic
    fun knownValues(): Array<Core_ConnectionStatusEnum> = knownEntries.toTypedArray()
  }
}
