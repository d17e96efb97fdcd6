/*
 * Requests one page of a people view, scoped by an event or community id. It maps the result into
 * a View holding the people on the page, a recommended list, the next cursor, a total count, the
 * layout and sort in effect, a visibility flag, filter definitions and banners. To page, the
 * returned cursor is sent back in the next request. Both people lists use PersonFields. The filter
 * and banner types come from ExhibitorsViewQuery, so both views parse them the same way.
 */
package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter

/**
 * One page of a people view of an event or a community: after [cursor], matching [search] and the filter
 * values [filters], in the [sort] order (none: the view's own).
 */
data class PeopleViewQuery(
    val viewId: String,
    val eventId: String?,
    val communityId: String?,
    val cursor: String?,
    val search: String?,
    val filters: List<String>,
    val sort: String?,
) : Query<PeopleViewQuery.Data> {

    data class Data(val view: View) : Query.Data

    /**
     * sort is required in the response even when the request's sort was null. totalCount is read
     * from the response, not counted from people.
     */
    data class View(
        val name: String,
        val people: List<PersonFields>,
        val recommended: List<PersonFields>,
        val cursor: String?,
        val totalCount: Int,
        val layout: String,
        val sort: String,
        val isVisible: Boolean,
        val filters: List<ExhibitorsViewQuery.Filter>,
        val banners: List<ExhibitorsViewQuery.Banner>,
    )

    override fun document(): String = OPERATION_DOCUMENT
    override fun id(): String = OPERATION_NAME
    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("viewId").value(viewId)
        writer.nullableValue("eventId", eventId)
        // eventId and communityId are each written, as null when absent; nothing here requires
        // that exactly one of them is set.
        writer.nullableValue("communityId", communityId)
        writer.nullableValue("cursor", cursor)
        writer.nullableValue("search", search)
        // filters is always written as an array, [] when nothing is selected, because the document
        // declares it non-null.
        writer.name("filters").beginArray()
        filters.forEach { writer.value(it) }
        writer.endArray()
        writer.nullableValue("sort", sort)
    }

    /**
     * totalCount is cast to Number before toInt(), so it parses whether the JSON reader produced
     * an Int, a Long or a Double; a null or absent totalCount throws. isVisible, by contrast, is
     * false unless it is exactly true.
     */
    override fun adapter(): Adapter<Data> = MapDataAdapter { data ->
        val view = data.obj("view")
        Data(
            View(
                view.string("name")!!,
                view.objects("people").map(PersonFields::read),
                view.objects("recommended").map(PersonFields::read),
                view.string("cursor"),
                (view["totalCount"] as Number).toInt(),
                view.string("layout")!!,
                view.string("sort")!!,
                view["isVisible"] == true,
                view.objects("filters").map { filter ->
                    ExhibitorsViewQuery.Filter(filter.string("id")!!, filter.string("name")!!,
                        filter.objects("values").map { ExhibitorsViewQuery.FilterValue(it.string("id")!!, it.string("name")!!) })
                },
                view.objects("banners").map {
                    // A banner missing id, title or url fails the whole page.
                    ExhibitorsViewQuery.Banner(it.string("id")!!, it.string("imageUrl"), it.string("title")!!, it.string("url")!!)
                },
            )
        )
    }

    override fun rootField(): CompiledField = rootField("Query")

    companion object {
        const val OPERATION_NAME: String = "PeopleViewQuery"

        // people and recommended both use PersonFields.SELECTION, so each list carries the fields
        // PersonFields.read expects. The view: alias matches the obj("view") lookup in adapter().
        val OPERATION_DOCUMENT: String
            get() = "query PeopleViewQuery(\$viewId: ID!, \$eventId: ID, \$communityId: ID, \$cursor: String, \$search: String, " +
                "\$filters: [ID!]!, \$sort: String) { view: peopleView(viewId: \$viewId, eventId: \$eventId, " +
                "communityId: \$communityId, cursor: \$cursor, search: \$search, filters: \$filters, sort: \$sort) { " +
                "name people { ${PersonFields.SELECTION} } recommended { ${PersonFields.SELECTION} } cursor totalCount " +
                "layout sort isVisible filters { id name values { id name } } banners { id imageUrl title url } } }"
    }
}
