package com.dravono.apps.core.data.model

/** One page of a paged list. */
data class Page<T>(val items: List<T>) {
    fun <R> map(transform: (T) -> R): Page<R> = Page(items.map(transform))
}
