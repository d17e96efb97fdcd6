/*
 * Fetches an event's filter sections and keeps each section's items as a flat list in the order
 * they arrive. The tree exists only through parentId, which is null for top-level items. No
 * nesting is built here.
 */
package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter

/** An event's filter sections, each with its items in tree order; an item names its parent item (none at the top). */
data class FilterSectionsQuery(val eventId: String) : Query<FilterSectionsQuery.Data> {

    data class Item(val id: String, val title: String, val parentId: String?, val checked: Boolean)
    data class Section(val id: String, val title: String, val items: List<Item>)
    data class Data(val sections: List<Section>) : Query.Data

    override fun document(): String = OPERATION_DOCUMENT
    override fun id(): String = OPERATION_NAME
    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("eventId").value(eventId)
    }

    override fun adapter(): Adapter<Data> = MapDataAdapter { data ->
        Data(data.objects("filterSections").map { section ->
            Section(section.string("id")!!, section.string("title")!!, section.objects("items").map {
                // checked is true only for a JSON true, so null, absent or any other value reads
                // as false; for example, {"checked": null} is unchecked. id and title are required
                // and throw when null.
                Item(it.string("id")!!, it.string("title")!!, it.string("parentId"), it["checked"] == true)
            })
        })
    }

    override fun rootField(): CompiledField = rootField("Query")

    companion object {
        const val OPERATION_NAME: String = "FilterSectionsQuery"

        val OPERATION_DOCUMENT: String
            get() = "query FilterSectionsQuery(\$eventId: ID!) { filterSections(eventId: \$eventId) { id title items { id title parentId checked } } }"
    }
}
