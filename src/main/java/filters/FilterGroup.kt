package filters

/** The values chosen in one filter: [id] names the filter, [values] the chosen value ids. */
data class FilterGroup(val id: String, val values: List<String>)
