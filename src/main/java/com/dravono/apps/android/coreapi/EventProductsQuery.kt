/*
 * Fetches three root fields for one event in a single request and maps them into separate lists:
 * categories, products and recommended product ids. A product points to its category only through
 * categoryId, and nothing here checks that the id matches a fetched category. Each list is empty
 * when its field is null or absent, because objects() turns a missing list into an empty one.
 */
package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter

/** An event's product categories and products, and the ids of the products recommended to the signed-in user. */
data class EventProductsQuery(val eventId: String) : Query<EventProductsQuery.Data> {

    data class Category(val id: String, val title: String, val iconUrl: String?, val color: String)
    data class Product(val id: String, val name: String, val price: String?, val imageUrl: String?, val categoryId: String)
    /**
     * recommendedIds holds only the id of each recommended product, since the document selects no
     * other field for them.
     */
    data class Data(val categories: List<Category>, val products: List<Product>, val recommendedIds: List<String>) : Query.Data

    override fun document(): String = OPERATION_DOCUMENT
    override fun id(): String = OPERATION_NAME
    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("eventId").value(eventId)
    }

    /**
     * A category needs id, title and color, and a product needs id, name and categoryId. If any of
     * these is null, the parse throws and the whole response fails. Nullable fields such as price
     * and imageUrl pass through as given.
     */
    override fun adapter(): Adapter<Data> = MapDataAdapter { data ->
        Data(
            data.objects("productCategories").map { Category(it.string("id")!!, it.string("title")!!, it.string("iconUrl"), it.string("color")!!) },
            data.objects("products").map { Product(it.string("id")!!, it.string("name")!!, it.string("price"), it.string("imageUrl"), it.string("categoryId")!!) },
            data.objects("recommendedProducts").map { it.string("id")!! },
        )
    }

    override fun rootField(): CompiledField = rootField("Query")

    companion object {
        const val OPERATION_NAME: String = "EventProductsQuery"

        val OPERATION_DOCUMENT: String
            get() = "query EventProductsQuery(\$eventId: ID!) { productCategories(eventId: \$eventId) { id title iconUrl color } " +
                "products(eventId: \$eventId) { id name price imageUrl categoryId } recommendedProducts(eventId: \$eventId) { id } }"
    }
}
