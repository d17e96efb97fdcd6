package com.dravono.apps.feature.community.event.details

/** What the event details screen shows. */
sealed interface EventDetailsState {

    /** The event's home page at [url], its web view kept under [cacheKey]; [forceRefresh] asks for a reload. */
    data class HomePage(val url: String, val cacheKey: String, val forceRefresh: Boolean = false) : EventDetailsState
}
