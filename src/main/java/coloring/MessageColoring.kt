package coloring

/** The colours chat messages are drawn in: a screen's [Coloring]. */
typealias MessageColoring = Coloring

/** Links, mentions and highlights. */
val Coloring.accent: Int get() = accentColor

/** What stands on the app's background in the screen's colour: the user's own bubbles. */
val Coloring.onAppBackground: Int get() = accentColor

/** The screen's main colour (the send button). */
val Coloring.primary: Int get() = accentColor
