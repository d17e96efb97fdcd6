/*
 * Wraps lists and paged results in the app's page types.
 */
package com.dravono.apps.core.data

import com.dravono.apps.core.data.model.Page

fun <T> List<T>.toPage(): Page<T> = Page(this)

/**
 * Keeps endCursor only while hasNextPage holds, so a null cursor marks the last page.
 */
fun <T> paging.PagedList<T>.toPagedData(): com.dravono.apps.core.data.model.PagedData<T> =
    com.dravono.apps.core.data.model.PagedData(items, pageInfo.endCursor.takeIf { pageInfo.hasNextPage })
