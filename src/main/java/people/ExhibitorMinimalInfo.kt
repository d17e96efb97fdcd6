/*
 * Holds an exhibitor's name and optional logo URL, as listed in
 * PeopleViewFeaturedCard.memberOfExhibitor.
 */
package people

data class ExhibitorMinimalInfo(
    val name: String,
    val logoUrl: String?,
)
