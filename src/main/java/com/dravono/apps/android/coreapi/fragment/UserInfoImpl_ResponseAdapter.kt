/*
 * Converts UserInfo to and from JSON with Apollo's JsonReader and JsonWriter. fromJson walks the
 * object's keys, matches each against RESPONSE_NAMES by index and passes it to a boolean or enum
 * adapter. It keeps the results in nullable locals, then builds UserInfo and reports any required
 * field that never appeared. toJson writes the six fields back in a fixed order and lets
 * presenceStatus be null.
 */
package com.dravono.apps.android.coreapi.fragment

import com.dravono.apps.android.coreapi.type.Core_ConnectionStatusEnum
import com.dravono.apps.android.coreapi.type.Core_UserPresenceStatusEnum
import com.dravono.apps.android.coreapi.type.adapter.Core_ConnectionStatusEnum_ResponseAdapter
import com.dravono.apps.android.coreapi.type.adapter.Core_UserPresenceStatusEnum_ResponseAdapter
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.BooleanAdapter
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.missingField
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "IMPLICIT_NOTHING_TYPE_ARGUMENT_IN_RETURN_POSITION",
    "ReplaceArrayOfWithLiteral", "LocalVariableName", "UNUSED_VARIABLE")
object UserInfoImpl_ResponseAdapter {
  object UserInfo : Adapter<com.dravono.apps.android.coreapi.fragment.UserInfo> {
    /**
     * Order matters: selectName returns an index into this list, and the when branches in fromJson
     * are keyed on those indexes, so reordering names means renumbering the branches.
     */
    val RESPONSE_NAMES: List<String> = listOf(
      "hasReceivedRequest",
      "hasSentRequest",
      "connectionStatus",
      "isSelf",
      "isUser",
      "presenceStatus"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.dravono.apps.android.coreapi.fragment.UserInfo {
      // Each field starts as null so a key absent from the JSON can be told apart from one that
      // was read; a repeated key overwrites the earlier value.
      var __hasReceivedRequest: Boolean? = null
      var __hasSentRequest: Boolean? = null
      var __connectionStatus: Core_ConnectionStatusEnum? = null
      var __isSelf: Boolean? = null
      var __isUser: Boolean? = null
      var __presenceStatus: Core_UserPresenceStatusEnum? = null
      while (true) {
        // Any result outside 0..5 breaks the loop, so reading stops and the missing-field checks
        // below run.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __hasReceivedRequest = BooleanAdapter.fromJson(reader, customScalarAdapters)
          1 -> __hasSentRequest = BooleanAdapter.fromJson(reader, customScalarAdapters)
          2 -> __connectionStatus =
              Core_ConnectionStatusEnum_ResponseAdapter.fromJson(reader, customScalarAdapters)
          3 -> __isSelf = BooleanAdapter.fromJson(reader, customScalarAdapters)
          4 -> __isUser = BooleanAdapter.fromJson(reader, customScalarAdapters)
          // presenceStatus is read through nullable(), so a JSON null is stored as null instead of
          // failing.
          5 -> __presenceStatus =
              Core_UserPresenceStatusEnum_ResponseAdapter.nullable().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      // A required field that is still null here was never seen, and missingField is called for
      // it; presenceStatus passes through even when absent.
      return com.dravono.apps.android.coreapi.fragment.UserInfo(
        hasReceivedRequest = __hasReceivedRequest ?: missingField(reader, "hasReceivedRequest"),
        hasSentRequest = __hasSentRequest ?: missingField(reader, "hasSentRequest"),
        connectionStatus = __connectionStatus ?: missingField(reader, "connectionStatus"),
        isSelf = __isSelf ?: missingField(reader, "isSelf"),
        isUser = __isUser ?: missingField(reader, "isUser"),
        presenceStatus = __presenceStatus
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.dravono.apps.android.coreapi.fragment.UserInfo
    ) {
      // Writes every field, including a null presenceStatus, as a name followed by its value
      // through the same adapters that fromJson uses.
      writer.name("hasReceivedRequest")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.hasReceivedRequest)
      writer.name("hasSentRequest")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.hasSentRequest)
      writer.name("connectionStatus")
      Core_ConnectionStatusEnum_ResponseAdapter.toJson(writer, customScalarAdapters, value.connectionStatus)
      writer.name("isSelf")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.isSelf)
      writer.name("isUser")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.isUser)
      writer.name("presenceStatus")
      Core_UserPresenceStatusEnum_ResponseAdapter.nullable().toJson(writer, customScalarAdapters, value.presenceStatus)
    }
  }
}
