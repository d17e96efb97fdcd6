/*
 * Sends one bookmark change for an exhibitor and reads back that exhibitor's updated fields.
 * Variables are written in the order the document declares them. The response is parsed with
 * ExhibitorFields.read, so it shares its selection with the exhibitors view.
 */
package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.json.JsonWriter

/** Sets or clears the signed-in user's bookmark of an exhibitor in an event (no event: in its community). */
data class BookmarkExhibitorMutation(val exhibitorId: String, val eventId: String?, val bookmarked: Boolean) :
    Mutation<BookmarkExhibitorMutation.Data> {

    data class Data(val exhibitor: ExhibitorFields) : Mutation.Data

    override fun document(): String = OPERATION_DOCUMENT
    override fun id(): String = OPERATION_NAME
    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("exhibitorId").value(exhibitorId)
        // When there is no event, eventId is written as an explicit JSON null rather than left
        // out.
        writer.nullableValue("eventId", eventId)
        writer.name("bookmarked").value(bookmarked)
    }

    override fun adapter(): Adapter<Data> = MapDataAdapter { Data(ExhibitorFields.read(it.obj("exhibitor"))) }

    override fun rootField(): CompiledField = rootField("Mutation")

    companion object {
        const val OPERATION_NAME: String = "BookmarkExhibitorMutation"

        // The exhibitor: alias makes the response key match the obj("exhibitor") lookup in
        // adapter(), so changing one means changing the other.
        val OPERATION_DOCUMENT: String
            get() = "mutation BookmarkExhibitorMutation(\$exhibitorId: ID!, \$eventId: ID, \$bookmarked: Boolean!) { " +
                "exhibitor: bookmarkExhibitor(exhibitorId: \$exhibitorId, eventId: \$eventId, bookmarked: \$bookmarked) { " +
                "${ExhibitorFields.SELECTION} } }"
    }
}
