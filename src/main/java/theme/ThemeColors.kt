package theme

/** The theme attributes of the colours chat bubbles use. */
object ThemeColors {
    const val SUBTLE = android.R.attr.colorControlHighlight
    const val DEFAULT = android.R.attr.textColorPrimary
}

/** The text appearances chat bubbles use. */
object ThemeTextStyles {
    val CAPTION = com.google.android.material.R.style.TextAppearance_MaterialComponents_Caption
}
