package exhibitor

import com.dravono.apps.core.data.model.exhibitor.BookmarkState

/** Whether a bookmark change is about this exhibitor in this exhibitor's event. */
object ExhibitorBookmarkMatcher {
    fun matches(exhibitor: Exhibitor, bookmarkState: BookmarkState): Boolean =
        exhibitor.id == bookmarkState.exhibitorId && exhibitor.context.eventId == bookmarkState.eventId
}
