package filters

/** A filter a list offers, with the values it can take. */
data class FilterOption(val id: String, val name: String, val values: List<Value>) {
    data class Value(val id: String, val name: String)
}
