/*
 * Holds the sections of a person's featured card and reports whether any of them has something to
 * show.
 */
package people

import com.dravono.apps.core.ui.adapter.customField.CustomField
import kotlinx.collections.immutable.ImmutableList

data class PeopleViewFeaturedCard(
    val biography: String?,
    val customFields: ImmutableList<CustomField>,
    val memberOfExhibitor: ImmutableList<ExhibitorMinimalInfo>,
    val commonConnections: ImmutableList<ConnectionItem>,
    val commonConnectionsCount: Int,
) {

    fun hasContent(): Boolean {
        // Connections count only through commonConnectionsCount, never through the list itself. A
        // blank biography counts as absent.
        return !biography.isNullOrBlank() ||
            !customFields.isEmpty() ||
            !memberOfExhibitor.isEmpty() ||
            commonConnectionsCount != 0
    }
}
