package sorting

/** The order of a people list: the view's own (DEFAULT), or by first or last name. */
enum class SortOrder {
    DEFAULT, FIRST_NAME, LAST_NAME;

    companion object {
        /** The backend's name of the order; none asks for the view's own. */
        fun toApiValue(order: SortOrder): String? = order.takeUnless { it == DEFAULT }?.name

        fun fromApiValue(value: String?): SortOrder = entries.firstOrNull { it.name == value } ?: DEFAULT
    }
}
