package app.customfield

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import theme.AppSpacing
import theme.AppTheme
import theme.AppTypography

/** A custom field as a profile shows it: its title above its [content]. */
@Composable
fun CustomFieldView(text: String, content: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.Gap1)) {
        Text(text = text, style = AppTypography.Body4.regular, color = AppTheme.colors.textSecondary)
        content()
    }
}

/** Five stars, the first [rating] of them (rounded) filled; a tap on a star selects that rating. */
@Composable
fun RatingBar(rating: Float, onRatingSelected: (Float) -> Unit, onRatingChanged: (Float) -> Unit) {
    Row {
        for (star in 1..5) {
            Text(
                text = if (star <= Math.round(rating)) "★" else "☆",
                fontSize = 24.sp,
                color = if (star <= Math.round(rating)) AppTheme.colors.primary else Color.Gray,
                modifier = Modifier.clickable {
                    onRatingChanged(star.toFloat())
                    onRatingSelected(star.toFloat())
                },
            )
        }
    }
}

/** A file's download and remove actions. */
@Composable
fun DownloadAndRemoveButton(onDownload: () -> Unit, onRemove: () -> Unit) {
    Row {
        IconButton(onClick = onDownload, content = DownloadAndRemoveButtonComposables.lambdaDownloadIcon)
        IconButton(onClick = onRemove, content = DownloadAndRemoveButtonComposables.lambdaRemoveIcon)
    }
}
