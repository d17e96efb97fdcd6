/*
 * Describes one GraphQL query that looks up an exhibitor by exhibitor ID and event ID, and tells
 * Apollo how to send it and read the reply. Apollo calls serializeVariables to write the two IDs
 * next to the document text and calls adapter() to parse the JSON reply into Data. rootField()
 * supplies the field tree that the response parsing and cache code walk.
 */
package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.dravono.apps.android.coreapi.adapter.BasicEventExhibitorQuery_ResponseAdapter
import com.dravono.apps.android.coreapi.adapter.BasicEventExhibitorQuery_VariablesAdapter
import com.dravono.apps.android.coreapi.fragment.BasicEventExhibitorInfo
import com.dravono.apps.android.coreapi.selections.BasicEventExhibitorQuerySelections

/**
 * Both IDs are non-null because the document declares them as ID!, so the server rejects a request
 * that is missing either one.
 */
data class BasicEventExhibitorQuery(val exhibitorId: String, val eventId: String) :
  Query<BasicEventExhibitorQuery.Data> {
  /**
   * exhibitor is nullable because the server may answer null for Core_exhibitor, for example when
   * no exhibitor matches the IDs.
   */
  data class Data(val exhibitor: Exhibitor?) : Query.Data

  /**
   * The response adapter fills __typename and htmlDescription, and it also builds
   * basicEventExhibitorInfo from that same JSON object using the fragment's fields.
   */
  data class Exhibitor(
    val __typename: String,
    val htmlDescription: String?,
    val basicEventExhibitorInfo: BasicEventExhibitorInfo
  )

  override fun document(): String = OPERATION_DOCUMENT
  override fun id(): String = OPERATION_ID
  override fun name(): String = OPERATION_NAME
  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean
  ) {
    // Writes exhibitorId and eventId under the variable names that the document declares.
    BasicEventExhibitorQuery_VariablesAdapter.serializeVariables(writer, this, customScalarAdapters,
        withDefaultValues)
  }

  override fun adapter(): Adapter<Data> = BasicEventExhibitorQuery_ResponseAdapter.Data.obj()

  /**
   * Builds a "data" field of the schema's Query type whose children are the selections for this
   * operation.
   */
  override fun rootField(): CompiledField = CompiledField.Builder("data",
      com.dravono.apps.android.coreapi.type.Query.type)
      .selections(BasicEventExhibitorQuerySelections.__root)
      .build()

  companion object {
    // Returned by id(), so the operation can be identified without its full text.
    const val OPERATION_ID: String =
        "38f8ef92f93f2ec0b096914910c5596640b9ac88f661d300023bfaf3ec30f057"

    const val OPERATION_NAME: String = "BasicEventExhibitorQuery"

    // Because a bare dollar sign would start a Kotlin string template, ${'$'} puts a literal one
    // in the text. eventId is used twice, once on Core_exhibitor and once inside the fragment's
    // withEvent.
    val OPERATION_DOCUMENT: String
      get() = "query BasicEventExhibitorQuery(${'$'}exhibitorId: ID!, ${'$'}eventId: ID!) { exhibitor: Core_exhibitor(_id: ${'$'}exhibitorId, eventId: ${'$'}eventId) { __typename ...BasicEventExhibitorInfo htmlDescription } }  fragment Aggregation on Core_Aggregation { aggregationId size value { __typename ... on Core_AggregationDateValue { date } ... on Core_AggregationTextValue { text } } }  fragment BasicExhibitorInfo on Core_Exhibitor { id: _id name logoUrl type aggregation { __typename ...Aggregation } groupBy { name } banner { imageUrl } community { id slug } isBookmarkedOnCommunityLevel: isBookmarked }  fragment BasicExhibitorWithEvent on Core_ExhibitorWithEvent { isBookmarked booths { id name } }  fragment BasicEventExhibitorInfo on Core_Exhibitor { __typename ...BasicExhibitorInfo withEvent(eventId: ${'$'}eventId) { __typename ...BasicExhibitorWithEvent } }"
  }
}
