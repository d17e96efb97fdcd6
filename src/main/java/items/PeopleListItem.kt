package items

import people.PersonDetailsWithPeopleViewFeaturedCard

/** A row of the people list. */
sealed interface PeopleListItem {
    val id: String
}

/** A person; [type] tells a recommended person from one of the list. */
data class PersonItem(val person: PersonDetailsWithPeopleViewFeaturedCard, val type: ItemType = ItemType.REGULAR) : PeopleListItem {
    override val id: String get() = person.simpleEventPerson.id
}

/** The row of people recommended to the user, above the list. */
data class RecommendedPeopleItem(val people: List<PersonItem>) : PeopleListItem {
    override val id: String get() = "recommended"
}

/** A loading row at the end of the list, where the banner shows while a page loads. */
data object BannerPlaceholder : PeopleListItem {
    override val id: String get() = "placeholder"
}

enum class ItemType { REGULAR, RECOMMENDED }
