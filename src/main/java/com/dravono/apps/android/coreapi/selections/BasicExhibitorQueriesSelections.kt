/*
 * Builds the root selections of the two basic exhibitor queries. Each selection is one
 * `Core_exhibitor` field aliased to `exhibitor`, with its arguments bound to query variables; the
 * alias is the key the response adapters read.
 */
package com.dravono.apps.android.coreapi.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.ObjectType

/**
 * A single Core_Exhibitor type shared by both selections.
 */
private val exhibitorType = ObjectType.Builder("Core_Exhibitor").build()

/**
 * Binds the schema argument `name` to the variable of the same name unless another is given; for
 * example, argument("_id", "exhibitorId") fills `_id` from `$exhibitorId`.
 */
private fun argument(name: String, variable: String = name) =
    CompiledArgument.Builder(CompiledArgumentDefinition.Builder(name).build()).value(CompiledVariable(variable)).build()

/** The root selection of BasicEventExhibitorQuery: `exhibitor: Core_exhibitor(_id, eventId)`. */
object BasicEventExhibitorQuerySelections {
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder("Core_exhibitor", exhibitorType).alias("exhibitor")
            .arguments(listOf(argument("_id", "exhibitorId"), argument("eventId"))).build()
    )
}

/** The root selection of BasicExhibitorQuery: `exhibitor: Core_exhibitor(_id)`. */
object BasicExhibitorQuerySelections {
    val __root: List<CompiledSelection> = listOf(
        CompiledField.Builder("Core_exhibitor", exhibitorType).alias("exhibitor").arguments(listOf(argument("_id", "exhibitorId"))).build()
    )
}
