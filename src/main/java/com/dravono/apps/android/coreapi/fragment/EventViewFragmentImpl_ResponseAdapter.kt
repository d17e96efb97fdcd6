/*
 * Converts EventViewFragment to and from Apollo JSON. Reading takes two passes over the same
 * object. A first pass pulls out __typename. Then, for each of twelve type conditions that matches
 * it, the reader is rewound and the whole object is handed to that view's own adapter. Writing
 * puts __typename into an object the caller has already opened, and lets each non-null view's
 * adapter add its fields beside it in the same view order used for reading.
 */
package com.dravono.apps.android.coreapi.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.evaluate
import com.apollographql.apollo.api.possibleTypes
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter

object EventViewFragmentImpl_ResponseAdapter {
  object EventViewFragment : Adapter<com.dravono.apps.android.coreapi.fragment.EventViewFragment> {
    /**
     * Only __typename is selected in the first pass; any other name makes selectName report no
     * match, which ends that pass, so the object's remaining fields are left to the per-view
     * adapters after a rewind.
     */
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    /**
     * Returns a fragment whose view fields are non-null only for the type condition that
     * __typename satisfies, and throws IllegalStateException if __typename is absent. The reader
     * must support rewind(), since the object is read again for each matching view.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.dravono.apps.android.coreapi.fragment.EventViewFragment {
      // Null here means no __typename has been read yet; the check after the loop relies on that.
      var __typename: String? = null
      // Each view stays null unless its type condition below holds.
      var badgeEventView: BadgeEventView? = null
      var chatroomEventView: ChatroomEventView? = null
      var exhibitorsEventView: ExhibitorsEventView? = null
      var myVisitEventView: MyVisitEventView? = null
      var peopleListEventView: PeopleListEventView? = null
      var programEventView: ProgramEventView? = null
      var redirectEventView: RedirectEventView? = null
      var productsEventView: ProductsEventView? = null
      var mapsEventView: MapsEventView? = null
      var feedEventView: FeedEventView? = null
      var groupEventView: GroupEventView? = null
      var hostedBuyersListEventView: HostedBuyersListEventView? = null
      // Runs until selectName reports a name outside RESPONSE_NAMES. This means __typename is only
      // picked up if it comes before every other field of the object; if another field comes
      // first, the loop breaks at once.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // If __typename appears again before another field, the later value overwrites the
          // earlier one.
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Throws IllegalStateException with this message when the first pass ended without reading
      // __typename; past this point __typename is smart-cast to String for every branch below.
      check(__typename != null) {
        "__typename was not found"
      }
      // possibleTypes builds a condition that is true only when __typename is in the given set,
      // and here the set holds one name. The twelve names are all distinct, so at most one branch
      // runs. For example, with __typename "Core_EventMapsView" only mapsEventView is filled,
      // while a typename that is not listed leaves all twelve views null.
      if (possibleTypes("Core_EventBadgeView").evaluate(customScalarAdapters.falseVariables,
          __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        // Rewinds to the start of the object so the view adapter sees every field, including those
        // the first pass stopped at or never reached.
        reader.rewind()
        badgeEventView = BadgeEventViewImpl_ResponseAdapter.BadgeEventView.fromJson(reader,
            customScalarAdapters)
      }
      if (possibleTypes("Core_EventChatroomView").evaluate(customScalarAdapters.falseVariables,
          __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        chatroomEventView = ChatroomEventViewImpl_ResponseAdapter.ChatroomEventView.fromJson(reader,
            customScalarAdapters)
      }
      if (possibleTypes("Core_EventExhibitorListView").evaluate(
          customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        exhibitorsEventView =
            ExhibitorsEventViewImpl_ResponseAdapter.ExhibitorsEventView.fromJson(reader,
            customScalarAdapters)
      }
      if (possibleTypes("Core_EventMyVisitView").evaluate(customScalarAdapters.falseVariables,
          __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        myVisitEventView = MyVisitEventViewImpl_ResponseAdapter.MyVisitEventView.fromJson(reader,
            customScalarAdapters)
      }
      if (possibleTypes("Core_EventPeopleListView").evaluate(
          customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        peopleListEventView =
            PeopleListEventViewImpl_ResponseAdapter.PeopleListEventView.fromJson(reader,
            customScalarAdapters)
      }
      // The type name checked here and the field it fills use different words; the pairing is
      // fixed only by this block.
      if (possibleTypes("Core_EventPlanningListView").evaluate(
          customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        programEventView =
            ProgramEventViewImpl_ResponseAdapter.ProgramEventView.fromJson(reader,
            customScalarAdapters)
      }
      if (possibleTypes("Core_EventRedirectUrlView").evaluate(
          customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        redirectEventView =
            RedirectEventViewImpl_ResponseAdapter.RedirectEventView.fromJson(reader,
            customScalarAdapters)
      }
      if (possibleTypes("Core_EventProductListView").evaluate(
          customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        productsEventView =
            ProductsEventViewImpl_ResponseAdapter.ProductsEventView.fromJson(reader,
            customScalarAdapters)
      }
      if (possibleTypes("Core_EventMapsView").evaluate(customScalarAdapters.falseVariables,
          __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        mapsEventView = MapsEventViewImpl_ResponseAdapter.MapsEventView.fromJson(reader,
            customScalarAdapters)
      }
      if (possibleTypes("Core_EventFeedView").evaluate(customScalarAdapters.falseVariables,
          __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        feedEventView = FeedEventViewImpl_ResponseAdapter.FeedEventView.fromJson(reader,
            customScalarAdapters)
      }
      if (possibleTypes("Core_EventGroupView").evaluate(customScalarAdapters.falseVariables,
          __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        groupEventView = GroupEventViewImpl_ResponseAdapter.GroupEventView.fromJson(reader,
            customScalarAdapters)
      }
      // Last type condition. Because every branch rewinds before reading, the order of these
      // blocks does not affect which view gets filled.
      if (possibleTypes("Core_EventHostedBuyersListView").evaluate(
          customScalarAdapters.falseVariables, __typename, customScalarAdapters.deferredFragmentIdentifiers, null)) {
        reader.rewind()
        hostedBuyersListEventView =
            HostedBuyersListEventViewImpl_ResponseAdapter.HostedBuyersListEventView.fromJson(reader,
            customScalarAdapters)
      }
      // Unmatched views are passed as null, so a caller tells which view arrived by checking which
      // field is non-null.
      return com.dravono.apps.android.coreapi.fragment.EventViewFragment(
        __typename = __typename,
        badgeEventView = badgeEventView,
        chatroomEventView = chatroomEventView,
        exhibitorsEventView = exhibitorsEventView,
        myVisitEventView = myVisitEventView,
        peopleListEventView = peopleListEventView,
        programEventView = programEventView,
        redirectEventView = redirectEventView,
        productsEventView = productsEventView,
        mapsEventView = mapsEventView,
        feedEventView = feedEventView,
        groupEventView = groupEventView,
        hostedBuyersListEventView = hostedBuyersListEventView
      )
    }

    /**
     * Writes into an object the caller has already opened: no beginObject or endObject appears
     * here, and each view adapter emits its fields straight into that same object after
     * __typename.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.dravono.apps.android.coreapi.fragment.EventViewFragment,
    ) {
      // __typename is written first so that fromJson, whose first pass stops at the first other
      // name, finds it when this output is read back.
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // A null view writes nothing. For a value produced by fromJson, at most one of these blocks
      // runs.
      if (value.badgeEventView != null) {
        BadgeEventViewImpl_ResponseAdapter.BadgeEventView.toJson(writer, customScalarAdapters,
            value.badgeEventView)
      }
      if (value.chatroomEventView != null) {
        ChatroomEventViewImpl_ResponseAdapter.ChatroomEventView.toJson(writer, customScalarAdapters,
            value.chatroomEventView)
      }
      if (value.exhibitorsEventView != null) {
        ExhibitorsEventViewImpl_ResponseAdapter.ExhibitorsEventView.toJson(writer,
            customScalarAdapters, value.exhibitorsEventView)
      }
      if (value.myVisitEventView != null) {
        MyVisitEventViewImpl_ResponseAdapter.MyVisitEventView.toJson(writer, customScalarAdapters,
            value.myVisitEventView)
      }
      if (value.peopleListEventView != null) {
        PeopleListEventViewImpl_ResponseAdapter.PeopleListEventView.toJson(writer,
            customScalarAdapters, value.peopleListEventView)
      }
      if (value.programEventView != null) {
        ProgramEventViewImpl_ResponseAdapter.ProgramEventView.toJson(writer, customScalarAdapters,
            value.programEventView)
      }
      if (value.redirectEventView != null) {
        RedirectEventViewImpl_ResponseAdapter.RedirectEventView.toJson(writer, customScalarAdapters,
            value.redirectEventView)
      }
      if (value.productsEventView != null) {
        ProductsEventViewImpl_ResponseAdapter.ProductsEventView.toJson(writer, customScalarAdapters,
            value.productsEventView)
      }
      if (value.mapsEventView != null) {
        MapsEventViewImpl_ResponseAdapter.MapsEventView.toJson(writer, customScalarAdapters,
            value.mapsEventView)
      }
      if (value.feedEventView != null) {
        FeedEventViewImpl_ResponseAdapter.FeedEventView.toJson(writer, customScalarAdapters,
            value.feedEventView)
      }
      if (value.groupEventView != null) {
        GroupEventViewImpl_ResponseAdapter.GroupEventView.toJson(writer, customScalarAdapters,
            value.groupEventView)
      }
      // The order of these blocks fixes the order of view fields in the output; a value built with
      // several non-null views has all of their fields written into the one object.
      if (value.hostedBuyersListEventView != null) {
        HostedBuyersListEventViewImpl_ResponseAdapter.HostedBuyersListEventView.toJson(writer,
            customScalarAdapters, value.hostedBuyersListEventView)
      }
    }
  }
}
