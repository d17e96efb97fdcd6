package exhibitors

/** An exhibitor whose team the user belongs to. */
data class ExhibitorItemData(val exhibitor: TeamExhibitor)

data class TeamExhibitor(val details: ExhibitorDetails)

data class ExhibitorDetails(val id: String, val name: String, val logoUrl: String?)
