/*
 * The scope of a feed, an event or a community by id, each with a Filter that callers read through
 * the base type.
 */
package feed

import com.dravono.apps.core.data.model.filter.Filter

sealed class FeedContext {
    abstract val filter: Filter

    data class EventFeedContext(val eventId: String, override val filter: Filter) : FeedContext()
    data class CommunityFeedContext(override val filter: Filter, val communityId: String) : FeedContext()
}
