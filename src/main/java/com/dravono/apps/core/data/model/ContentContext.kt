package com.dravono.apps.core.data.model

/**
 * The content a screen shows: one event's, or a whole community's.
 */
sealed class ContentContext {
    data class Event(val eventId: String) : ContentContext()
    data class Community(val communityId: String) : ContentContext()
}
