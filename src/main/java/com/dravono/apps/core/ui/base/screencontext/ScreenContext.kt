package com.dravono.apps.core.ui.base.screencontext

/**
 * The event or community a screen belongs to.
 */
sealed class ScreenContext {
    data class Event(val eventId: String) : ScreenContext()
    data class Community(val communityId: String) : ScreenContext()
}
