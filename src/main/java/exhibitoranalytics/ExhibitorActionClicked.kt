package exhibitoranalytics

import analytics.AnalyticsAction

/** The exhibitor-centre pages a team member opens. */
enum class ExhibitorActionTarget { TEAM_MEETINGS, TEAM_CONTACTS, RECOMMENDED_LEADS, EXPORT_LEADS, COMPANY_PROFILE, EXHIBITOR_CENTER }

/** A team member opened an exhibitor-centre page. */
data class ExhibitorActionClicked(val target: ExhibitorActionTarget) : AnalyticsAction {
    override val name = "exhibitor_action_clicked"
    override val properties = mapOf("target" to target.name)
}
