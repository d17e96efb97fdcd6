/*
 * Shows a full-width linear progress bar that fades in and out with the page load. It is visible
 * only while loadingState is Progress, and it fills to that state's fraction.
 */
package ui.web.composable

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import webview.LoadingState
import webview.LoadingState.Finished
import webview.LoadingState.Progress
import webview.LoadingState.Started
import theme.AppTheme

@Composable
internal fun PageLoadProgressIndicator(
    loadingState: LoadingState,
) {
    AnimatedVisibility(
        visible = loadingState is Progress,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // During the fade-out the content still composes with the current state. A Finished state
        // therefore shows a full bar at 1f while it fades, and Started shows an empty bar at 0f.
        val progress = when (loadingState) {
            Started -> 0f
            Finished -> 1f
            is Progress -> loadingState.fraction
        }
        LinearProgressIndicator(
            modifier = Modifier.fillMaxWidth(),
            progress = { progress },
            color = AppTheme.colors.primary,
            trackColor = AppTheme.colors.primaryVariant,
        )
    }
}
