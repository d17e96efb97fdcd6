package medetails

import exhibitors.ExhibitorItemData

/** What the Me screen shows of the signed-in user. */
data class MeData(
    val profile: ProfileData,
    val meScreenLanguage: String?,
    val exhibitorsWhereUserIsMember: ExhibitorsSectionData,
    val toEditProfileVisible: Boolean,
    val showFeatured: Boolean,
)

/** The user's profile: basic, or a community member's or an event attendee's. */
sealed class ProfileData {
    abstract val id: String
    abstract val personId: String?
    abstract val userId: String
    abstract val imageUrl: String?

    data class Basic(override val id: String, override val userId: String, override val imageUrl: String?) : ProfileData() {
        override val personId: String? = null
    }

    data class Community(
        override val id: String, override val personId: String, override val userId: String, override val imageUrl: String?,
        val profileId: String, val communityId: String,
    ) : ProfileData()

    data class Event(
        override val id: String, override val personId: String, override val userId: String, override val imageUrl: String?,
        val profileId: String, val eventId: String,
    ) : ProfileData()
}

/** The exhibitors whose teams the user belongs to. */
sealed class ExhibitorsSectionData {
    data class Loaded(val data: List<ExhibitorItemData>) : ExhibitorsSectionData()
    data object Empty : ExhibitorsSectionData()
}
