/*
 * Describes one GraphQL query for the exhibitors recommended on an event's exhibitors view. The
 * two ids go out as the `viewId` and `eventId` variables. The document aliases the schema's
 * `recommendedExhibitors` field to `exhibitors`, and the adapter reads that list back, passing
 * each object through ExhibitorFields.read.
 */
package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter

/** The exhibitors recommended to the signed-in user on an event's exhibitors view. */
data class RecommendedExhibitorsQuery(val viewId: String, val eventId: String) : Query<RecommendedExhibitorsQuery.Data> {

    data class Data(val exhibitors: List<ExhibitorFields>) : Query.Data

    override fun document(): String = OPERATION_DOCUMENT
    override fun id(): String = OPERATION_NAME
    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("viewId").value(viewId)
        writer.name("eventId").value(eventId)
    }

    /**
     * Reads the key `exhibitors`, which exists only because of the alias in OPERATION_DOCUMENT;
     * renaming one without the other leaves this read looking under the wrong key.
     */
    override fun adapter(): Adapter<Data> = MapDataAdapter { Data(it.objects("exhibitors").map(ExhibitorFields::read)) }

    override fun rootField(): CompiledField = rootField("Query")

    companion object {
        const val OPERATION_NAME: String = "RecommendedExhibitorsQuery"

        val OPERATION_DOCUMENT: String
            get() = "query RecommendedExhibitorsQuery(\$viewId: ID!, \$eventId: ID!) { " +
                "exhibitors: recommendedExhibitors(viewId: \$viewId, eventId: \$eventId) { ${ExhibitorFields.SELECTION} } }"
    }
}
