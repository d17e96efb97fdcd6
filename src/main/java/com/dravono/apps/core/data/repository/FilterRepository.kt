package com.dravono.apps.core.data.repository

import com.apollographql.apollo.ApolloClient
import com.dravono.apps.android.coreapi.FilterSectionsQuery
import filters.Filter
import filters.FilterItem
import tree.Tree
import tree.TreeNode

/** An event's filter sections as trees: the section is the root, its top items the root's children. */
class FilterRepository(private val apolloClient: ApolloClient) {

    suspend fun getFilters(eventId: String): List<Filter> =
        apolloClient.query(FilterSectionsQuery(eventId)).execute().dataOrThrow().sections.map { section ->
            val root = TreeNode(FilterItem(section.id, section.title))
            val nodes = mutableMapOf<String?, TreeNode<FilterItem>>(null to root)
            section.items.forEach { nodes[it.id] = nodes.getValue(it.parentId).addChild(FilterItem(it.id, it.title, it.checked)) }
            Filter(section.id, section.title, Tree(root))
        }
}
