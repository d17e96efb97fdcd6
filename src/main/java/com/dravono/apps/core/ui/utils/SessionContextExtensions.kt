/*
 * Converts a SessionContext, either Community or Event, into a session scope, a screen context or
 * an event id. Each when has no else branch, so the compiler requires every subtype to be handled.
 * Community becomes a scope without an id but a screen context that carries communityId.
 */
package com.dravono.apps.core.ui.utils

import com.dravono.apps.core.data.model.session.SessionContext
import com.dravono.apps.core.ui.base.screencontext.ScreenContext
import scope.SessionScope

fun SessionContext.toSessionScope(): SessionScope {
    return when (this) {
        is SessionContext.Community -> SessionScope.Community
        is SessionContext.Event -> SessionScope.Event(eventId)
    }
}

fun SessionContext.getEventIdOrNull(): String? {
    return when (this) {
        is SessionContext.Community -> null
        is SessionContext.Event -> eventId
    }
}

/**
 * Throws IllegalArgumentException for a Community context; getEventIdOrNull returns null instead.
 */
fun SessionContext.getEventId(): String {
    return when (this) {
        is SessionContext.Community -> throw IllegalArgumentException("Unable to to get eventId with community context")
        is SessionContext.Event -> eventId
    }
}

fun SessionContext.toScreenContext(): ScreenContext {
    return when (this) {
        is SessionContext.Community -> ScreenContext.Community(communityId)
        is SessionContext.Event -> ScreenContext.Event(eventId)
    }
}
