package resources

/** The theme attributes the app's views take their colours from. */
object ThemeAttrs {
    val ACCENT = androidx.appcompat.R.attr.colorAccent
    val lengthLimitColor = androidx.appcompat.R.attr.colorError
}
