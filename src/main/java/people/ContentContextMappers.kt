/*
 * Maps a ContentContext, which is either an Event or a Community, onto the feed, person, screen
 * and session context types, carrying the event or community id across. The feed and session
 * mappings always start with NoFilter. Two helpers read the event id: requireEventId throws for a
 * Community, and eventIdOrNull returns null instead.
 */
package people

import com.dravono.apps.core.data.model.ContentContext
import com.dravono.apps.core.data.model.filter.NoFilter
import com.dravono.apps.core.data.model.session.SessionContext
import com.dravono.apps.core.ui.base.screencontext.ScreenContext
import com.dravono.apps.data.model.PersonContext
import feed.FeedContext

/**
 * Each when here has no else branch, so a new ContentContext subtype fails to compile until every
 * mapper handles it.
 */
fun ContentContext.toFeedContext() =
    when (this) {
        is ContentContext.Event -> FeedContext.EventFeedContext(eventId, filter = NoFilter)
        is ContentContext.Community -> FeedContext.CommunityFeedContext(filter = NoFilter, communityId = communityId)
    }

fun ContentContext.toPersonContext() =
    when (this) {
        is ContentContext.Event -> PersonContext.Event(eventId)
        is ContentContext.Community -> PersonContext.Community(communityId)
    }

fun ContentContext.toScreenContext(): ScreenContext =
    when (this) {
        is ContentContext.Event -> ScreenContext.Event(eventId)
        is ContentContext.Community -> ScreenContext.Community(communityId)
    }

fun ContentContext.toSessionContext(): SessionContext =
    when (this) {
        is ContentContext.Event -> SessionContext.Event(eventId, filter = NoFilter)
        is ContentContext.Community -> SessionContext.Community(communityId, filter = NoFilter)
    }

/**
 * Call this only where the context is known to be an Event; otherwise use eventIdOrNull to avoid
 * the exception.
 */
fun ContentContext.requireEventId(): String =
    when (this) {
        is ContentContext.Event -> eventId
        is ContentContext.Community -> throw IllegalArgumentException("This functionality won't work at community level!")
    }

fun ContentContext.eventIdOrNull(): String? = when (this) {
    is ContentContext.Event -> eventId
    is ContentContext.Community -> null
}
