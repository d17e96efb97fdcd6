/*
 * Describes a mutation that shows or hides the signed-in user in a people list. Both scope ids are
 * optional, in the Kotlin class and in the document (`ID`, not `ID!`), while `visible` is
 * required. The response's single boolean, aliased `isVisible`, becomes Data.
 */
package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.json.JsonWriter

/** Shows or hides the signed-in user in an event's people list (no event: in a community's). */
data class SetVisibilityMutation(val eventId: String?, val communityId: String?, val visible: Boolean) :
    Mutation<SetVisibilityMutation.Data> {

    data class Data(val isVisible: Boolean) : Mutation.Data

    override fun document(): String = OPERATION_DOCUMENT
    override fun id(): String = OPERATION_NAME
    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.nullableValue("eventId", eventId)
        writer.nullableValue("communityId", communityId)
        writer.name("visible").value(visible)
    }

    /**
     * Only a literal true counts: a missing, null or non-boolean isVisible reads as false, so a
     * string "true" also gives false.
     */
    override fun adapter(): Adapter<Data> = MapDataAdapter { Data(it["isVisible"] == true) }

    override fun rootField(): CompiledField = rootField("Mutation")

    companion object {
        const val OPERATION_NAME: String = "SetVisibilityMutation"

        val OPERATION_DOCUMENT: String
            get() = "mutation SetVisibilityMutation(\$eventId: ID, \$communityId: ID, \$visible: Boolean!) { " +
                "isVisible: setVisibility(eventId: \$eventId, communityId: \$communityId, visible: \$visible) }"
    }
}
