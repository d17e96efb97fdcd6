package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.AnyAdapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.ObjectType
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter

/**
 * Reads an operation's `data` object as a JSON map and builds the operation's data from it with [read].
 * The operations in this folder that have no generated adapters use it.
 */
internal class MapDataAdapter<D>(private val read: (Map<String, Any?>) -> D) : Adapter<D> {
    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): D =
        read(AnyAdapter.fromJson(reader, customScalarAdapters) as Map<String, Any?>)

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: D) =
        throw UnsupportedOperationException("operation data is only read")
}

internal fun rootField(typeName: String): CompiledField =
    CompiledField.Builder("data", ObjectType.Builder(typeName).build()).build()

@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.objects(name: String): List<Map<String, Any?>> = (this[name] as List<Map<String, Any?>>?).orEmpty()

@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.obj(name: String): Map<String, Any?> = this[name] as Map<String, Any?>

internal fun Map<String, Any?>.string(name: String): String? = this[name] as String?

internal fun JsonWriter.nullableValue(name: String, value: String?) {
    name(name)
    if (value == null) nullValue() else value(value)
}

/** The fields left in the object the reader is in, as JSON values. */
internal fun JsonReader.readFields(customScalarAdapters: CustomScalarAdapters): Map<String, Any?> =
    buildMap { while (hasNext()) put(nextName(), AnyAdapter.fromJson(this@readFields, customScalarAdapters)) }
