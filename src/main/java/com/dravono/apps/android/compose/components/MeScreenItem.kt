package com.dravono.apps.android.compose.components

import com.dravono.apps.android.ui.me.LegalDocumentType

/** Which of the Me screen's profile buttons show. */
data class ComponentsState(
    val isEditProfileButtonVisible: Boolean,
    val areShortcutsVisible: Boolean,
    val isScheduleButtonVisible: Boolean,
    val isBookmarksButtonVisible: Boolean,
)

/** The exhibitor-centre pages a team member can open. */
sealed class ExhibitorAction {
    data object TeamMeetings : ExhibitorAction()
    data object TeamContacts : ExhibitorAction()
    data object RecommendedLeads : ExhibitorAction()
    data object ExportLeads : ExhibitorAction()
    data object CompanyProfile : ExhibitorAction()
    data object ExhibitorCenter : ExhibitorAction()

    companion object {
        val all = listOf(TeamMeetings, TeamContacts, RecommendedLeads, ExportLeads, CompanyProfile, ExhibitorCenter)
    }
}

/** The exhibitor-centre web pages, for the exhibitor chosen. */
data class ExhibitorWebView(val isEnabled: Boolean)

/** One block of the Me screen. */
sealed class MeScreenItem {
    data class ProfileItem(val name: String, val email: String?, val imageUrl: String?, val buttons: ComponentsState) : MeScreenItem()
    data object LoggedOutItem : MeScreenItem()
    data class ExhibitorsItem(val exhibitorName: String?, val exhibitorWebView: ExhibitorWebView) : MeScreenItem()
    data object FeaturedItem : MeScreenItem()
    data object SettingsItem : MeScreenItem()
    data class LegalItem(val documents: List<LegalDocumentType>) : MeScreenItem()
    data object LogoutItem : MeScreenItem()
}
