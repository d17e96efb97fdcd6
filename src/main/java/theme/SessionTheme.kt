package theme

import androidx.compose.runtime.Composable
import coloring.Coloring
import coloring.SessionColoring

/** The app's theme in a session's colours: its accent is the primary colour. */
@Composable
fun SessionTheme(sessionColoring: SessionColoring, content: @Composable () -> Unit) =
    ColoredTheme(Coloring(sessionColoring.accent), content)
