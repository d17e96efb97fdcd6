package com.dravono.apps.core.data.model.filter

/**
 * A filter applied to the content of a context.
 */
interface Filter

object NoFilter : Filter
