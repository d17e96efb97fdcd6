/*
 * Holds reusable composable lambdas for the download and remove icons, each sized 20 dp with a
 * localized content description and a theme tint. It also holds preview lambdas that place
 * DownloadAndRemoveButton in a Row and wrap that Row in a Surface.
 */
package app.customfield

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coreui.R
import theme.AppTheme

object DownloadAndRemoveButtonComposables {

    /**
     * Kept as a lambda value rather than a function, so callers can pass it directly to any slot
     * that takes a composable with no parameters.
     */
    val lambdaDownloadIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_arrow_download),
            contentDescription = stringResource(R.string.document_download),
            modifier = Modifier.size(20.dp),
            tint = AppTheme.colors.downloadIconTint,
        )
    }

    val lambdaRemoveIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_trash),
            contentDescription = stringResource(R.string.document_remove),
            modifier = Modifier.size(20.dp),
            tint = AppTheme.colors.removeIconTint,
        )
    }

    // The button in a plain row with no-op actions
    private val previewRow: @Composable () -> Unit = {
        Row {
            DownloadAndRemoveButton({}, {})
        }
    }

    /**
     * Wrapping the row in a Surface draws the button over the surface background and gives it the
     * surface content color.
     */
    private val previewSurface: @Composable () -> Unit = {
        Surface(content = previewRow)
    }
}
