package selection

/** The community and the event the user has chosen (an event belongs to the community). */
class SelectedCommunityOrEventManager {
    var communityId: String? = null
    var eventId: String? = null
}
