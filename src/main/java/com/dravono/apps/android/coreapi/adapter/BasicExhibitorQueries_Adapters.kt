/*
 * Reads the responses and writes the variables of the two basic exhibitor queries. Each Data
 * adapter reads the fields of the already opened object into a map and takes its `exhibitor`
 * entry. When that entry is present, the adapter builds the query's Exhibitor from it and passes
 * the same map on to the fragment readers, because the fragment's fields sit beside `__typename`.
 * The variable adapters write the ids that the selections bind to the `_id` and `eventId`
 * arguments.
 */
package com.dravono.apps.android.coreapi.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.dravono.apps.android.coreapi.BasicEventExhibitorQuery
import com.dravono.apps.android.coreapi.BasicExhibitorQuery
import com.dravono.apps.android.coreapi.fragment.BasicEventExhibitorInfo
import com.dravono.apps.android.coreapi.fragment.BasicExhibitorInfo
import com.dravono.apps.android.coreapi.readFields
import com.dravono.apps.android.coreapi.string

/** Reads the data of BasicEventExhibitorQuery (the fields of the object `obj()` opens). */
object BasicEventExhibitorQuery_ResponseAdapter {
    object Data : Adapter<BasicEventExhibitorQuery.Data> {
        @Suppress("UNCHECKED_CAST")
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) = BasicEventExhibitorQuery.Data(
            (reader.readFields(customScalarAdapters)["exhibitor"] as Map<String, Any?>?)?.let {
                BasicEventExhibitorQuery.Exhibitor(it.string("__typename")!!, it.string("htmlDescription"), BasicEventExhibitorInfo.read(it))
            }
        )

        /**
         * Writing is refused: these adapters only turn responses into Data.
         */
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: BasicEventExhibitorQuery.Data) =
            throw UnsupportedOperationException("operation data is only read")
    }
}

object BasicEventExhibitorQuery_VariablesAdapter {
    fun serializeVariables(writer: JsonWriter, value: BasicEventExhibitorQuery, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        // `exhibitorId` is the variable name; the selection passes it to the schema argument
        // `_id`.
        writer.name("exhibitorId").value(value.exhibitorId)
        writer.name("eventId").value(value.eventId)
    }
}

/** Reads the data of BasicExhibitorQuery. */
object BasicExhibitorQuery_ResponseAdapter {
    object Data : Adapter<BasicExhibitorQuery.Data> {
        @Suppress("UNCHECKED_CAST")
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) = BasicExhibitorQuery.Data(
            (reader.readFields(customScalarAdapters)["exhibitor"] as Map<String, Any?>?)?.let {
                BasicExhibitorQuery.Exhibitor(it.string("__typename")!!, BasicExhibitorInfo.read(it))
            }
        )

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: BasicExhibitorQuery.Data) =
            throw UnsupportedOperationException("operation data is only read")
    }
}

object BasicExhibitorQuery_VariablesAdapter {
    fun serializeVariables(writer: JsonWriter, value: BasicExhibitorQuery, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("exhibitorId").value(value.exhibitorId)
    }
}
