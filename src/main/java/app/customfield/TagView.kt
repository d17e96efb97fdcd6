/*
 * Draws one rounded tag: its text on a theme background or a caller-supplied one, followed by a
 * cancel icon for editable tags. The tag type picks both the text style and the icon through two
 * private lookups. An optional click handler makes the whole tag clickable.
 */
package app.customfield

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import coreui.R
import theme.AppSpacing
import theme.AppTheme
import theme.AppTypography

@Composable
fun renderTag(
    text: String,
    modifier: Modifier = Modifier,
    type: TagType,
    textColor: Color = Color.Unspecified,
    backgroundColor: Color = Color.Unspecified,
    onClick: (() -> Unit)? = null,
) {
    // Color.Unspecified marks "use the theme", so passing it explicitly also falls back to
    // tagBackground.
    val bgColor = if (backgroundColor != Color.Unspecified) backgroundColor
    else AppTheme.colors.tagBackground
    // Without a handler the plain Modifier adds nothing, so the tag gets no click ripple and no
    // click semantics.
    val clickModifier = onClick?.let { Modifier.clickable(onClick = it) } ?: Modifier

    // The background is applied before click and padding, so the shape and the ripple both cover
    // the padding area, and the minimum height includes the padding.
    Row(
        modifier = modifier
            .background(color = bgColor, shape = RoundedCornerShape(AppSpacing.Gap1))
            .then(clickModifier)
            .defaultMinSize(minHeight = dimensionResource(R.dimen.tag_min_height))
            .padding(horizontal = AppSpacing.Gap6, vertical = AppSpacing.Gap1),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.Gap1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val contentColor = if (textColor != Color.Unspecified) textColor
        else AppTheme.colors.tagContent
        // The Icon's default tint reads LocalContentColor, as does Text when its style sets no
        // color.
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            // A weight with fill set to false lets the text shrink and ellipsize when space runs
            // short, leaving room for the icon without stretching the text across the row.
            Text(
                text = text,
                modifier = Modifier.weight(1f, false),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                style = textStyleFor(type),
            )

            iconResFor(type)?.let { res ->
                Icon(
                    painter = painterResource(res),
                    contentDescription = "",
                    modifier = Modifier.size(dimensionResource(R.dimen.tag_icon_size)),
                )
            }
        }
    }
}

private fun textStyleFor(type: TagType): TextStyle =
    when (type) {
        TagType.Inactive -> AppTypography.Tag.inactive
        TagType.Editable -> AppTypography.Tag.editable
    }

private fun iconResFor(type: TagType): Int? =
    when (type) {
        TagType.Inactive -> null
        TagType.Editable -> R.drawable.ic_cancel_circle_fill
    }
