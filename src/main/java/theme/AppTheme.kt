/*
 * Provides the app's Compose theme. ColoredTheme turns a Coloring's accent into AppColors through
 * a composition local, then wraps the content in the Material theme of the same Coloring; the two
 * manager overloads pass their manager's coloring to it. AppTheme.colors reads that local and
 * falls back to the fixed default accent outside any provider. The remaining objects are fixed
 * text styles and spacings.
 */
package theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coloring.AppColoringManager
import coloring.Coloring
import coloring.ColoringManager

/** The app's colours in a screen's [Coloring]: the accent is the primary colour. */
@Immutable
class AppColors(accent: Color) {
    val primary = accent
    /**
     * The accent at 30% alpha, with its RGB unchanged.
     */
    val primaryVariant = accent.copy(alpha = 0.3f)
    val background = Color.White
    val surface = Color(0xFFF5F5F5)
    val textPrimary = Color(0xFF212121)
    val textSecondary = Color(0xFF616161)
    /**
     * The accent at 12% alpha, as a light tint behind tags.
     */
    val tagBackground = accent.copy(alpha = 0.12f)
    val tagContent = Color(0xFF212121)
    val downloadIconTint = accent
    val removeIconTint = Color(0xFFC62828)
}

/**
 * A staticCompositionLocalOf recomposes the whole provided subtree when its value changes, which
 * suits colours that change rarely.
 */
private val LocalAppColors = staticCompositionLocalOf { AppColors(Color(0xFF3F51B5)) }

/** The colours of the theme that encloses the caller. */
object AppTheme {
    val colors: AppColors
        @Composable @ReadOnlyComposable get() = LocalAppColors.current
}

/** The app's theme in the colouring the [coloringManager] holds. */
@Composable
fun AppTheme(coloringManager: ColoringManager, content: @Composable () -> Unit) =
    ColoredTheme(coloringManager.coloring, content)

@Composable
fun ColoredTheme(appColoringManager: AppColoringManager, content: @Composable () -> Unit) =
    ColoredTheme(appColoringManager.coloring, content)

@Composable
fun ColoredTheme(coloring: Coloring, content: @Composable () -> Unit) {
    // A new AppColors is built on each recomposition. Color(Int) reads the accent as ARGB, so an
    // int with no alpha byte gives a fully transparent colour.
    CompositionLocalProvider(LocalAppColors provides AppColors(Color(coloring.accentColor))) {
        CurrentMediaTheme(coloring, content)
    }
}

/** The app's text styles. */
object AppTypography {
    val h3Bold = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
    val title = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold)

    object Details {
        val subtitle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
        val body = TextStyle(fontSize = 14.sp)
        val button = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }

    object H4 {
        val regular = TextStyle(fontSize = 16.sp)
    }

    object Body4 {
        val regular = TextStyle(fontSize = 12.sp)
    }

    object Tag {
        val inactive = TextStyle(fontSize = 13.sp)
        val editable = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

/** The gaps between the app's elements. */
object AppSpacing {
    val Gap1 = 4.dp
    val Gap6 = 8.dp
}

/** The spaces around the details screens' parts. */
object Spacing {
    val small = 8.dp
    val medium = 16.dp
}

/** The app's spacings. */
object Dimens {
    val spacingNormal = 8.dp
    val spacingMedium = 12.dp
    val spacingLarge = 24.dp
}
