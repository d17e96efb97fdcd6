/*
 * Requests one page of an exhibitors view and maps it into a View with exhibitors, a next-page
 * cursor, a layout name, filter definitions and banners. To page, the cursor a response returns is
 * passed back in as the next query's cursor. The search text and the selected filter value ids
 * narrow that page. Filter, FilterValue and Banner are also used by PeopleViewQuery, so changing
 * them changes both parsers.
 */
package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter

/** One page of an exhibitors view: after [cursor], matching [search] and the filter values [filters]. */
data class ExhibitorsViewQuery(
    val viewId: String,
    val eventId: String?,
    val cursor: String?,
    val search: String?,
    val filters: List<String>,
) : Query<ExhibitorsViewQuery.Data> {

    data class Data(val view: View) : Query.Data

    /**
     * cursor is null when the response has no next cursor. The exhibitors are parsed with the
     * shared ExhibitorFields reader.
     */
    data class View(
        val exhibitors: List<ExhibitorFields>,
        val cursor: String?,
        val layout: String,
        val filters: List<Filter>,
        val banners: List<Banner>,
    )

    data class Filter(val id: String, val name: String, val values: List<FilterValue>)

    data class FilterValue(val id: String, val name: String)

    data class Banner(val id: String, val imageUrl: String?, val title: String, val url: String)

    override fun document(): String = OPERATION_DOCUMENT
    override fun id(): String = OPERATION_NAME
    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("viewId").value(viewId)
        // Optional ids and strings are written as explicit JSON null, so every declared variable
        // is present in the request.
        writer.nullableValue("eventId", eventId)
        writer.nullableValue("cursor", cursor)
        writer.nullableValue("search", search)
        // filters is always written as an array, [] when nothing is selected, because the document
        // declares it non-null as [ID!]!.
        writer.name("filters").beginArray()
        filters.forEach { writer.value(it) }
        writer.endArray()
    }

    override fun adapter(): Adapter<Data> = MapDataAdapter { data ->
        val view = data.obj("view")
        Data(
            View(
                view.objects("exhibitors").map(ExhibitorFields::read),
                view.string("cursor"),
                view.string("layout")!!,
                view.objects("filters").map { filter ->
                    Filter(filter.string("id")!!, filter.string("name")!!,
                        filter.objects("values").map { FilterValue(it.string("id")!!, it.string("name")!!) })
                },
                view.objects("banners").map {
                    // A banner without id, title or url throws and fails the whole page; imageUrl
                    // may be null.
                    Banner(it.string("id")!!, it.string("imageUrl"), it.string("title")!!, it.string("url")!!)
                },
            )
        )
    }

    override fun rootField(): CompiledField = rootField("Query")

    companion object {
        const val OPERATION_NAME: String = "ExhibitorsViewQuery"

        // The view: alias matches the obj("view") lookup in adapter(). The exhibitor selection is
        // built from ExhibitorFields.SELECTION, so it stays the same as the fields
        // ExhibitorFields.read expects.
        val OPERATION_DOCUMENT: String
            get() = "query ExhibitorsViewQuery(\$viewId: ID!, \$eventId: ID, \$cursor: String, \$search: String, \$filters: [ID!]!) { " +
                "view: exhibitorsView(viewId: \$viewId, eventId: \$eventId, cursor: \$cursor, search: \$search, filters: \$filters) { " +
                "exhibitors { ${ExhibitorFields.SELECTION} } cursor layout filters { id name values { id name } } " +
                "banners { id imageUrl title url } } }"
    }
}
