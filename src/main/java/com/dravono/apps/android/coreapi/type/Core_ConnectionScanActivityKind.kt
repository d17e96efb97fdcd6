/*
 * Maps the two scan activity kinds in the schema to Kotlin enum values, with UNKNOWN__ as the
 * fallback.
 */
package com.dravono.apps.android.coreapi.type

import com.apollographql.apollo.api.EnumType

enum class Core_ConnectionScanActivityKind(
  val rawValue: String
) {
  SCAN_RECEIVED("SCAN_RECEIVED"),
  SCAN_SENT("SCAN_SENT"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType("Core_ConnectionScanActivityKind", listOf("SCAN_RECEIVED", "SCAN_SENT"))

    /**
     * The match is exact and case-sensitive, so "SCAN_SENT" gives SCAN_SENT but "scan_sent" gives
     * UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): Core_ConnectionScanActivityKind = entries.firstOrNull {
      it.rawValue == rawValue } ?: UNKNOWN__

    val knownEntries: List<Core_ConnectionScanActivityKind>
      get() = listOf(SCAN_RECEIVED, SCAN_SENT)

    @JvmStatic
    fun knownValues(): Array<Core_ConnectionScanActivityKind> = knownEntries.toTypedArray()
  }
}
