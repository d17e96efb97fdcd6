package header

/** A row that only shows a header text above the rows of its group. */
interface HeaderItem {
    fun getText(): String
}
