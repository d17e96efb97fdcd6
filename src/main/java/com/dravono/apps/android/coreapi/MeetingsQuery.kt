/*
 * Lists the signed-in user's meetings with one other user as a flat list, optionally limited to
 * one event. A null eventId is sent as explicit JSON null. The list is empty when meetings is null
 * or absent.
 */
package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter

/** The signed-in user's meetings with a user in an event. */
data class MeetingsQuery(val withUserId: String, val eventId: String?) : Query<MeetingsQuery.Data> {

    data class Data(val meetings: List<Meeting>) : Query.Data

    /**
     * startsAt is kept as the raw string from the response; nothing here turns it into a time.
     */
    data class Meeting(val id: String, val title: String, val startsAt: String, val place: String?)

    override fun document(): String = OPERATION_DOCUMENT
    override fun id(): String = OPERATION_NAME
    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("withUserId").value(withUserId)
        writer.nullableValue("eventId", eventId)
    }

    /**
     * id, title and startsAt must be non-null, or the whole list fails to parse; place may be
     * null.
     */
    override fun adapter(): Adapter<Data> = MapDataAdapter { data ->
        Data(data.objects("meetings").map { Meeting(it.string("id")!!, it.string("title")!!, it.string("startsAt")!!, it.string("place")) })
    }

    override fun rootField(): CompiledField = rootField("Query")

    companion object {
        const val OPERATION_NAME: String = "MeetingsQuery"

        val OPERATION_DOCUMENT: String
            get() = "query MeetingsQuery(\$withUserId: ID!, \$eventId: ID) { " +
                "meetings(withUserId: \$withUserId, eventId: \$eventId) { id title startsAt place } }"
    }
}
