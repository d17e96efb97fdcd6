/*
 * Loads an event's product categories and products with one query, and picks out the recommended
 * ones from the same product list.
 */
package com.dravono.apps.core.data.repository

import android.graphics.Color
import bp.ProductCategory
import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.EventProductsQuery
import cp.Product

/** An event's product categories, its products and those recommended to the signed-in user. */
data class EventProducts(val categories: List<ProductCategory>, val products: List<Product>, val recommended: List<Product>)

class ProductRepository(private val apolloClient: ApolloClient) {

    suspend fun getProducts(eventId: String): EventProducts {
        val data = apolloClient.query(EventProductsQuery(eventId)).execute().dataOrThrow()
        val products = data.products.map { Product(it.id, it.name, it.price, it.imageUrl, it.categoryId) }
        // Recommended products keep the order of the products list, and ids in recommendedIds that
        // match no product are dropped. Color.parseColor throws IllegalArgumentException on a
        // colour it cannot parse, and that fails the whole call.
        return EventProducts(
            data.categories.map { ProductCategory(it.id, it.title, it.iconUrl, Color.parseColor(it.color)) },
            products,
            products.filter { it.id in data.recommendedIds },
        )
    }
}
