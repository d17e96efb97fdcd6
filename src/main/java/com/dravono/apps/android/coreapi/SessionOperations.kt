/*
 * Holds the session shape the backend returns and the two operations that use it: a query for an
 * event's sessions and a mutation that sets or clears a session bookmark. Both documents embed
 * SessionFields.SELECTION as their field list. Both adapters turn each returned session object
 * into SessionFields through SessionFields.read, so a list item and the mutation result have the
 * same shape. Each operation uses its name as its id and writes its constructor values as the
 * document's variables.
 */
package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter

/** A session of an event as the backend sends it (times in ISO-8601 with their offset, colours as `#RRGGBB`). */
data class SessionFields(
    val id: String,
    val title: String,
    val type: String?,
    val startsAt: String,
    val endsAt: String,
    val scheduled: Boolean,
    val live: Boolean,
    val imageUrl: String?,
    val accentColor: String,
    val textColor: String,
    val placeName: String?,
    val placeLocationId: String?,
    val capacity: Int?,
    val seatsLeft: Int?,
    val tags: List<String>,
    val actionType: String,
    val videoUrl: String?,
    val discussionId: String?,
    val discussionButtonLabel: String?,
    val isBookmarked: Boolean,
) {
    companion object {
        /**
         * The nested `place` and `discussion` are requested as sub-objects but flattened by read
         * into placeName, placeLocationId, discussionId and discussionButtonLabel; a field added
         * here needs a matching constructor value in read.
         */
        const val SELECTION = "id title type startsAt endsAt scheduled live imageUrl accentColor textColor place { name locationId } " +
            "capacity seatsLeft tags actionType videoUrl discussion { id buttonLabel } isBookmarked"

        /**
         * Required strings use `!!`, so a missing id, title, startsAt, endsAt, accentColor,
         * textColor or actionType fails the read. Flags are compared with `true`, so an absent or
         * null flag reads as false. Counts go through Number, so a value parsed as 12L or 12.0
         * becomes 12. `tags` is cast as it stands, so a null list makes the cast throw.
         */
        @Suppress("UNCHECKED_CAST")
        fun read(map: Map<String, Any?>): SessionFields {
            // Either object may be null, and then both of its derived fields are null too.
            val place = map["place"] as Map<String, Any?>?
            val discussion = map["discussion"] as Map<String, Any?>?
            return SessionFields(
                map.string("id")!!, map.string("title")!!, map.string("type"), map.string("startsAt")!!, map.string("endsAt")!!,
                map["scheduled"] == true, map["live"] == true, map.string("imageUrl"), map.string("accentColor")!!, map.string("textColor")!!,
                place?.string("name"), place?.string("locationId"), (map["capacity"] as Number?)?.toInt(), (map["seatsLeft"] as Number?)?.toInt(),
                map["tags"] as List<String>, map.string("actionType")!!, map.string("videoUrl"), discussion?.string("id"),
                discussion?.string("buttonLabel"), map["isBookmarked"] == true,
            )
        }
    }
}

/** An event's sessions. */
data class EventSessionsQuery(val eventId: String) : Query<EventSessionsQuery.Data> {

    data class Data(val sessions: List<SessionFields>) : Query.Data

    override fun document(): String = OPERATION_DOCUMENT
    override fun id(): String = OPERATION_NAME
    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("eventId").value(eventId)
    }

    /**
     * Each object under `sessions` becomes one SessionFields, in response order.
     */
    override fun adapter(): Adapter<Data> = MapDataAdapter { data -> Data(data.objects("sessions").map(SessionFields::read)) }

    override fun rootField(): CompiledField = rootField("Query")

    companion object {
        const val OPERATION_NAME: String = "EventSessionsQuery"

        val OPERATION_DOCUMENT: String
            get() = "query EventSessionsQuery(\$eventId: ID!) { sessions(eventId: \$eventId) { ${SessionFields.SELECTION} } }"
    }
}

/** Sets or clears the signed-in user's bookmark of a session of an event. */
data class BookmarkSessionMutation(val sessionId: String, val eventId: String, val bookmarked: Boolean) :
    Mutation<BookmarkSessionMutation.Data> {

    data class Data(val session: SessionFields) : Mutation.Data

    override fun document(): String = OPERATION_DOCUMENT
    override fun id(): String = OPERATION_NAME
    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("sessionId").value(sessionId)
        writer.name("eventId").value(eventId)
        // true sets the bookmark and false clears it; the value is written on every call because
        // the document declares it Boolean!.
        writer.name("bookmarked").value(bookmarked)
    }

    /**
     * Reads the single object under `session`, which is the alias of bookmarkSession in
     * OPERATION_DOCUMENT.
     */
    override fun adapter(): Adapter<Data> = MapDataAdapter { Data(SessionFields.read(it.obj("session"))) }

    override fun rootField(): CompiledField = rootField("Mutation")

    companion object {
        const val OPERATION_NAME: String = "BookmarkSessionMutation"

        val OPERATION_DOCUMENT: String
            get() = "mutation BookmarkSessionMutation(\$sessionId: ID!, \$eventId: ID!, \$bookmarked: Boolean!) { " +
                "session: bookmarkSession(sessionId: \$sessionId, eventId: \$eventId, bookmarked: \$bookmarked) { ${SessionFields.SELECTION} } }"
    }
}
