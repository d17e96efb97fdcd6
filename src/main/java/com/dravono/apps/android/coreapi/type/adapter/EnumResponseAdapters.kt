package com.dravono.apps.android.coreapi.type.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.dravono.apps.android.coreapi.type.Core_ConnectionStatusEnum
import com.dravono.apps.android.coreapi.type.Core_UserPresenceStatusEnum

/** Reads a connection status by its raw value (UNKNOWN__ for one this app does not know) and writes it back. */
object Core_ConnectionStatusEnum_ResponseAdapter : Adapter<Core_ConnectionStatusEnum> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Core_ConnectionStatusEnum =
    Core_ConnectionStatusEnum.safeValueOf(reader.nextString()!!)

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Core_ConnectionStatusEnum) {
    writer.value(value.rawValue)
  }
}

/** Reads a presence status by its raw value (UNKNOWN__ for one this app does not know) and writes it back. */
object Core_UserPresenceStatusEnum_ResponseAdapter : Adapter<Core_UserPresenceStatusEnum> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Core_UserPresenceStatusEnum =
    Core_UserPresenceStatusEnum.safeValueOf(reader.nextString()!!)

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Core_UserPresenceStatusEnum) {
    writer.value(value.rawValue)
  }
}
