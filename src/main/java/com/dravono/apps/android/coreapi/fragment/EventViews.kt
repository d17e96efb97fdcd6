/*
 * Models the event views as data classes that each hold only an `id`, with one shared adapter that
 * reads and writes that id. EventViewAdapter does the JSON work and takes a constructor for the
 * concrete view, so each `*Impl_ResponseAdapter` object is a one-line subclass passing its own
 * data class's constructor. The adapter neither opens nor closes the JSON object. Reading starts
 * after the caller has opened it, and writing emits only the `id` name and value into an object
 * the caller has begun.
 */
package com.dravono.apps.android.coreapi.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Fragment
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.missingField

/*
 * The twelve event views EventViewFragment reads from one object, each by its type, and their response adapters.
 * No screen reads a view's fields yet: each holds the view's id.
 */

/** What every event view holds. */
interface EventViewFields {
  /**
   * The one field that every view type carries and that EventViewAdapter reads and writes.
   */
  val id: String
}

/** Reads an event view's fields from the object the caller has opened (others are skipped) and writes them back. */
open class EventViewAdapter<T : EventViewFields>(private val create: (String) -> T) : Adapter<T> {
  /**
   * Index 0 of this list is what selectName returns for `id`; adding a name here needs a matching
   * branch below.
   */
  private val responseNames = listOf("id")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): T {
    var id: String? = null
    // Each pass asks the reader for the next wanted name. Any result other than 0 ends the loop,
    // and a repeated `id` keeps the last value read.
    while (true) {
      when (reader.selectName(responseNames)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // missingField never returns, so an object without `id` fails the read instead of yielding a
    // view.
    return create(id ?: missingField(reader, "id"))
  }

  /**
   * Writes only a name/value pair, mirroring fromJson; the caller must have begun the object and
   * must end it.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: T) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
  }
}

/**
 * As a data class, equality covers both the class and the id, so two different view types that
 * share an id are never equal.
 */
data class BadgeEventView(override val id: String) : EventViewFields, Fragment.Data

object BadgeEventViewImpl_ResponseAdapter {
  /**
   * Inside an object named BadgeEventView, the bare name would mean the object itself. The data
   * class is therefore named by its full path, both as the type argument and in the constructor
   * lambda, and every adapter below follows the same pattern.
   */
  object BadgeEventView : EventViewAdapter<com.dravono.apps.android.coreapi.fragment.BadgeEventView>({ com.dravono.apps.android.coreapi.fragment.BadgeEventView(it) })
}

data class ChatroomEventView(override val id: String) : EventViewFields, Fragment.Data

object ChatroomEventViewImpl_ResponseAdapter {
  object ChatroomEventView : EventViewAdapter<com.dravono.apps.android.coreapi.fragment.ChatroomEventView>({ com.dravono.apps.android.coreapi.fragment.ChatroomEventView(it) })
}

data class ExhibitorsEventView(override val id: String) : EventViewFields, Fragment.Data

object ExhibitorsEventViewImpl_ResponseAdapter {
  object ExhibitorsEventView : EventViewAdapter<com.dravono.apps.android.coreapi.fragment.ExhibitorsEventView>({ com.dravono.apps.android.coreapi.fragment.ExhibitorsEventView(it) })
}

data class MyVisitEventView(override val id: String) : EventViewFields, Fragment.Data

object MyVisitEventViewImpl_ResponseAdapter {
  object MyVisitEventView : EventViewAdapter<com.dravono.apps.android.coreapi.fragment.MyVisitEventView>({ com.dravono.apps.android.coreapi.fragment.MyVisitEventView(it) })
}

data class PeopleListEventView(override val id: String) : EventViewFields, Fragment.Data

object PeopleListEventViewImpl_ResponseAdapter {
  object PeopleListEventView : EventViewAdapter<com.dravono.apps.android.coreapi.fragment.PeopleListEventView>({ com.dravono.apps.android.coreapi.fragment.PeopleListEventView(it) })
}

data class ProgramEventView(override val id: String) : EventViewFields, Fragment.Data

object ProgramEventViewImpl_ResponseAdapter {
  object ProgramEventView : EventViewAdapter<com.dravono.apps.android.coreapi.fragment.ProgramEventView>({ com.dravono.apps.android.coreapi.fragment.ProgramEventView(it) })
}

data class RedirectEventView(override val id: String) : EventViewFields, Fragment.Data

object RedirectEventViewImpl_ResponseAdapter {
  object RedirectEventView : EventViewAdapter<com.dravono.apps.android.coreapi.fragment.RedirectEventView>({ com.dravono.apps.android.coreapi.fragment.RedirectEventView(it) })
}

data class ProductsEventView(override val id: String) : EventViewFields, Fragment.Data

object ProductsEventViewImpl_ResponseAdapter {
  object ProductsEventView : EventViewAdapter<com.dravono.apps.android.coreapi.fragment.ProductsEventView>({ com.dravono.apps.android.coreapi.fragment.ProductsEventView(it) })
}

data class MapsEventView(override val id: String) : EventViewFields, Fragment.Data

object MapsEventViewImpl_ResponseAdapter {
  object MapsEventView : EventViewAdapter<com.dravono.apps.android.coreapi.fragment.MapsEventView>({ com.dravono.apps.android.coreapi.fragment.MapsEventView(it) })
}

data class FeedEventView(override val id: String) : EventViewFields, Fragment.Data

object FeedEventViewImpl_ResponseAdapter {
  object FeedEventView : EventViewAdapter<com.dravono.apps.android.coreapi.fragment.FeedEventView>({ com.dravono.apps.android.coreapi.fragment.FeedEventView(it) })
}

data class GroupEventView(override val id: String) : EventViewFields, Fragment.Data

object GroupEventViewImpl_ResponseAdapter {
  object GroupEventView : EventViewAdapter<com.dravono.apps.android.coreapi.fragment.GroupEventView>({ com.dravono.apps.android.coreapi.fragment.GroupEventView(it) })
}

data class HostedBuyersListEventView(override val id: String) : EventViewFields, Fragment.Data

object HostedBuyersListEventViewImpl_ResponseAdapter {
  object HostedBuyersListEventView : EventViewAdapter<com.dravono.apps.android.coreapi.fragment.HostedBuyersListEventView>({ com.dravono.apps.android.coreapi.fragment.HostedBuyersListEventView(it) })
}
