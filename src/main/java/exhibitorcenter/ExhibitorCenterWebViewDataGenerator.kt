/*
 * Builds the web address and screen title for an exhibitor-centre action, or null when the base
 * address or exhibitor id is missing, or the user is not on that exhibitor's team.
 */
package exhibitorcenter

import androidx.annotation.StringRes
import com.dravono.apps.android.compose.components.ExhibitorAction
import medetails.MeData
import medetails.ExhibitorsSectionData
import strings.R

/** An exhibitor-centre page: its address and the title of its screen. */
data class ExhibitorCenterWebViewData(val url: String, @StringRes val titleResId: Int)

/** The exhibitor-centre page of an action for the exhibitor chosen, on the centre's address from the app config. */
class ExhibitorCenterWebViewDataGenerator {

    fun generateWebViewData(meData: MeData?, exhibitorCenterUrl: String?, exhibitorId: String?, action: ExhibitorAction): ExhibitorCenterWebViewData? {
        if (exhibitorCenterUrl == null || exhibitorId == null) return null
        // Also null when meData is null or the teams section is in any state other than Loaded.
        val teams = meData?.exhibitorsWhereUserIsMember as? ExhibitorsSectionData.Loaded ?: return null
        if (teams.data.none { it.exhibitor.details.id == exhibitorId }) return null
        val (path, title) = when (action) {
            ExhibitorAction.TeamMeetings -> "meetings" to R.string.exhibitor_team_meetings
            ExhibitorAction.TeamContacts -> "contacts" to R.string.exhibitor_team_contacts
            ExhibitorAction.RecommendedLeads -> "recommended-leads" to R.string.exhibitor_recommended_leads
            ExhibitorAction.ExportLeads -> "export-leads" to R.string.exhibitor_export_leads
            ExhibitorAction.CompanyProfile -> "profile" to R.string.exhibitor_company_profile
            ExhibitorAction.ExhibitorCenter -> "" to R.string.exhibitor_center
        }
        // Both trims keep the slashes single: base "c/", id "e1" and path "meetings" give
        // "c/e1/meetings"; the ExhibitorCenter action's empty path gives "c/e1/", trimmed to
        // "c/e1".
        return ExhibitorCenterWebViewData("${exhibitorCenterUrl.trimEnd('/')}/$exhibitorId/$path".trimEnd('/'), title)
    }
}
