package people

import customfields.CustomField
import l40.c_2

data class PeopleViewFeaturedCard(
    val biography: String?,
    val customFields: c_2<CustomField>,
    val memberOfExhibitor: c_2<ExhibitorMinimalInfo>,
    val commonConnections: c_2<ConnectionItem>,
    val commonConnectionsCount: Int,
) {

    /**
     * Checks commonConnectionsCount, not the commonConnections list, so a nonzero count alone
     * means content.
     */
    fun hasContent(): Boolean {
        return !biography.isNullOrBlank() ||
            !customFields.isEmpty() ||
            !memberOfExhibitor.isEmpty() ||
            commonConnectionsCount != 0
    }
}
