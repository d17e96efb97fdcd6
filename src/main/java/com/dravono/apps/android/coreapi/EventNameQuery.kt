/*
 * Looks up one event by id and reads only its name. It gives a null name instead of failing when
 * the event object is null.
 */
package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter

/** An event's name; null when the backend has no such event. */
data class EventNameQuery(val eventId: String) : Query<EventNameQuery.Data> {

    data class Data(val name: String?) : Query.Data

    override fun document(): String = OPERATION_DOCUMENT
    override fun id(): String = OPERATION_NAME
    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("eventId").value(eventId)
    }

    /**
     * Unlike obj(), this nullable cast accepts a null event, so an unknown id gives Data(null)
     * instead of a parse failure. An event with no name also gives null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun adapter(): Adapter<Data> = MapDataAdapter { Data((it["event"] as Map<String, Any?>?)?.string("name")) }

    override fun rootField(): CompiledField = rootField("Query")

    companion object {
        const val OPERATION_NAME: String = "EventNameQuery"

        val OPERATION_DOCUMENT: String
            get() = "query EventNameQuery(\$eventId: ID!) { event(id: \$eventId) { name } }"
    }
}
