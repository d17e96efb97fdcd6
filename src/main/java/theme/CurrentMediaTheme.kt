package theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import coloring.Coloring

/** The Material theme in a screen's [Coloring]: its accent is the primary colour. */
@Composable
fun CurrentMediaTheme(coloring: Coloring, content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(primary = Color(coloring.accentColor), onPrimary = Color(coloring.onAccentColor)),
        content = content,
    )
}
