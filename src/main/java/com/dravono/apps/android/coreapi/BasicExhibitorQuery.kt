/*
 * Describes a query that fetches one exhibitor by its ID alone and reads the reply into Data.
 * Apollo takes the text from document() and writes the single variable through serializeVariables.
 * It then parses the reply with adapter(), and rootField() gives the field tree of selections.
 */
package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.dravono.apps.android.coreapi.adapter.BasicExhibitorQuery_ResponseAdapter
import com.dravono.apps.android.coreapi.adapter.BasicExhibitorQuery_VariablesAdapter
import com.dravono.apps.android.coreapi.fragment.BasicExhibitorInfo
import com.dravono.apps.android.coreapi.selections.BasicExhibitorQuerySelections

data class BasicExhibitorQuery(val exhibitorId: String) : Query<BasicExhibitorQuery.Data> {
  /**
   * Null when the server returns no exhibitor for that ID.
   */
  data class Data(val exhibitor: Exhibitor?) : Query.Data

  /**
   * __typename and basicExhibitorInfo are both read from the same exhibitor object in the reply.
   */
  data class Exhibitor(
    val __typename: String,
    val basicExhibitorInfo: BasicExhibitorInfo
  )

  override fun document(): String = OPERATION_DOCUMENT
  override fun id(): String = OPERATION_ID
  override fun name(): String = OPERATION_NAME
  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean
  ) {
    // Writes only exhibitorId, because that is the only variable the document declares.
    BasicExhibitorQuery_VariablesAdapter.serializeVariables(writer, this, customScalarAdapters,
        withDefaultValues)
  }

  override fun adapter(): Adapter<Data> = BasicExhibitorQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder("data",
      com.dravono.apps.android.coreapi.type.Query.type)
      .selections(BasicExhibitorQuerySelections.__root)
      .build()

  companion object {
    // Returned by id().
    const val OPERATION_ID: String =
        "b6bd1c1472d97c6efe811acb5695e9c68a955ecff59f4c6b64b29860a618f00e"

    const val OPERATION_NAME: String = "BasicExhibitorQuery"

    // The text is rebuilt on each read because this is a getter. The "exhibitor:" alias renames
    // Core_exhibitor so that the reply key matches the Data field. Unlike the event query, nothing
    // here is scoped to an event.
    val OPERATION_DOCUMENT: String
      get() = "query BasicExhibitorQuery(${'$'}exhibitorId: ID!) { exhibitor: Core_exhibitor(_id: ${'$'}exhibitorId) { __typename ...BasicExhibitorInfo } }  fragment Aggregation on Core_Aggregation { aggregationId size value { __typename ... on Core_AggregationDateValue { date } ... on Core_AggregationTextValue { text } } }  fragment BasicExhibitorInfo on Core_Exhibitor { id: _id name logoUrl type aggregation { __typename ...Aggregation } groupBy { name } banner { imageUrl } community { id slug } isBookmarkedOnCommunityLevel: isBookmarked }"
  }
}
