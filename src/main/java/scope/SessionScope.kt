package scope

/**
 * The sessions a list shows: those of one event, or all of the community.
 */
sealed class SessionScope {
    object Community : SessionScope()
    data class Event(val eventId: String) : SessionScope()
}
