/*
 * Sends analytics for a person's page: each public method passes an event name to log, which
 * tracks an AnalyticsEvent holding the user id plus either the event id or the community id.
 */
package logging

import analytics.Analytics
import analytics.AnalyticsEvent
import com.dravono.apps.data.model.PersonContext

/** Logs what the user does on a person's page. */
class PersonLogger(private val analytics: Analytics) {

    fun personViewed(userId: String, personContext: PersonContext) = log("person_viewed", userId, personContext)

    fun chatStarted(userId: String, personContext: PersonContext) = log("person_chat_started", userId, personContext)

    /**
     * The when is an expression, so it must cover every PersonContext case; a new case will not
     * compile until it is mapped here.
     */
    private fun log(name: String, userId: String, personContext: PersonContext) = analytics.track(object : AnalyticsEvent {
        override val name = name
        // Example: Community with communityId c1 and user u gives properties {userId: u,
        // communityId: c1}.
        override val properties = mapOf(
            "userId" to userId,
            when (personContext) {
                is PersonContext.Event -> "eventId" to personContext.eventId
                is PersonContext.Community -> "communityId" to personContext.communityId
            },
        )
    })
}
