/*
 * A session list's scope, an event or a community, each carrying the filter applied to its
 * content.
 */
package com.dravono.apps.core.data.model.session

import com.dravono.apps.core.data.model.filter.Filter

sealed class SessionContext {
    abstract val filter: Filter

    data class Event(val eventId: String, override val filter: Filter) : SessionContext()
    data class Community(val communityId: String, override val filter: Filter) : SessionContext()
}
