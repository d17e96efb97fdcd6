/*
 * A composable for a media profile field. It shows the field's title and, in one row, either an
 * upload button or the current file's name with download and remove actions, plus a hint button.
 * Every action is passed to the caller's lambdas, except download, which opens the file's URL in
 * another app.
 */
package app.customfield.edit

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.customfield.CustomFieldView
import app.customfield.DownloadAndRemoveButton
import com.dravono.apps.R
import com.dravono.apps.core.ui.adapter.customField.MediaCustomField
import media.MediaValue
import theme.AppTheme

/**
 * A media field in the profile editor: with no file, an upload button; with one, its name (tap: replace or
 * delete), download and remove; the "?" shows the field's hint.
 */
@Composable
fun MediaFieldContent(
    field: MediaCustomField,
    onRequestUpdate: (MediaCustomField) -> Unit,
    onRequestUpload: (MediaCustomField) -> Unit,
    onDelete: (MediaCustomField) -> Unit,
    onShowHint: () -> Unit,
) {
    // The composition's context is needed to start the view intent for the download.
    val context = LocalContext.current
    CustomFieldView(text = field.title) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // A null value means no file yet. The upload button is enabled only when the field is.
            when (val media = field.value) {
                null -> TextButton(onClick = { onRequestUpload(field) }, enabled = field.enabled) {
                    Text(stringResource(R.string.upload_file), color = AppTheme.colors.primary)
                }
                else -> {
                    // The name is taken from a FileValue's fileName; otherwise it is the URL's
                    // last path segment, so "a/b/cv.pdf" shows "cv.pdf". A URL with no slash is
                    // shown whole. Tapping the name asks for an update only while the field is
                    // enabled.
                    Text(
                        text = (media as? MediaValue.FileValue)?.fileName ?: media.url.substringAfterLast('/'),
                        color = AppTheme.colors.textPrimary,
                        modifier = Modifier.weight(1f).clickable(enabled = field.enabled) { onRequestUpdate(field) },
                    )
                    // Download opens media.url through an ACTION_VIEW intent, and remove hands the
                    // field to onDelete.
                    DownloadAndRemoveButton(
                        onDownload = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(media.url))) },
                        onRemove = { onDelete(field) },
                    )
                }
            }
            // The hint button sits outside the when, so it appears with or without a file and
            // whatever the field's enabled state.
            TextButton(onClick = onShowHint) { Text("?") }
        }
    }
}
