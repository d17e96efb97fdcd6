package com.dravono.apps.android.chatapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.json.writeAny
import com.dravono.apps.android.coreapi.MapDataAdapter
import com.dravono.apps.android.coreapi.rootField

/** The `data` of a chat API operation, as the JSON map it is. */
class ChatData(val fields: Map<String, Any?>) : Query.Data, Mutation.Data

/** A query of the chat API: [document] with its [variables]. */
class ChatQuery(private val name: String, private val document: String, private val variables: Map<String, Any?>) :
    Query<ChatData> {
    override fun document() = document
    override fun id() = name
    override fun name() = name
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) =
        variables.forEach { (key, value) -> writer.name(key).writeAny(value) }
    override fun adapter(): Adapter<ChatData> = MapDataAdapter(::ChatData)
    override fun rootField(): CompiledField = rootField("Query")
}

/** A mutation of the chat API: [document] with its [variables]. */
class ChatMutation(private val name: String, private val document: String, private val variables: Map<String, Any?>) :
    Mutation<ChatData> {
    override fun document() = document
    override fun id() = name
    override fun name() = name
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) =
        variables.forEach { (key, value) -> writer.name(key).writeAny(value) }
    override fun adapter(): Adapter<ChatData> = MapDataAdapter(::ChatData)
    override fun rootField(): CompiledField = rootField("Mutation")
}
