package com.dravono.apps.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Where a person is listed: an event's attendees or a community's members.
 */
sealed class PersonContext : Parcelable {
    @Parcelize
    data class Event(val eventId: String) : PersonContext()

    @Parcelize
    data class Community(val communityId: String) : PersonContext()
}

/** A chat opened with an event's attendee starts a conversation of its own in the event. */
fun startsNewConversation(personContext: PersonContext): Boolean = personContext is PersonContext.Event
