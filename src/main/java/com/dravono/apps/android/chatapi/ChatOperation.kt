package com.dravono.apps.android.chatapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.json.writeAny
import com.dravono.apps.android.coreapi.MapDataAdapter
import com.dravono.apps.android.coreapi.rootField

/** The `data` of a chat API operation, as the JSON map it is. */
class ChatData(val fields: Map<String, Any?>) : Query.Data, Mutation.Data

/** An operation of the chat API: [document] with its [variables], its data under the schema's [rootType]. */
abstract class ChatOperation(
    private val name: String,
    private val document: String,
    private val variables: Map<String, Any?>,
    private val rootType: String,
) : Operation<ChatData> {
    override fun document() = document
    override fun id() = name
    override fun name() = name
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) =
        variables.forEach { (key, value) -> writer.name(key).writeAny(value) }
    override fun adapter(): Adapter<ChatData> = MapDataAdapter(::ChatData)
    override fun rootField(): CompiledField = rootField(rootType)
}

/** A query of the chat API. */
class ChatQuery(name: String, document: String, variables: Map<String, Any?>) :
    ChatOperation(name, document, variables, "Query"), Query<ChatData>

/** A mutation of the chat API. */
class ChatMutation(name: String, document: String, variables: Map<String, Any?>) :
    ChatOperation(name, document, variables, "Mutation"), Mutation<ChatData>
