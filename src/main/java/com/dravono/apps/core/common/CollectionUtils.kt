package com.dravono.apps.core.common

/** The collection, or null when it is empty. */
fun <T : Collection<*>> T.takeIfNotEmpty(): T? = takeIf { it.isNotEmpty() }
