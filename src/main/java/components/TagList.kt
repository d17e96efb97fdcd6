package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.customfield.TagType
import app.customfield.renderTag
import kotlinx.collections.immutable.ImmutableList
import theme.AppSpacing

/** Tags one can only see, wrapped onto lines. */
@Composable
fun TagList(tags: ImmutableList<String>, modifier: Modifier = Modifier) = Tags(tags, modifier, null)

/** Tags one can remove by tapping them. */
@Composable
fun RemovableTagList(tags: ImmutableList<String>, modifier: Modifier = Modifier, onRemove: (String) -> Unit) = Tags(tags, modifier, onRemove)

/** Tags wrapped onto lines; with [onRemove], tapping one removes it. */
@Composable
fun Tags(tags: ImmutableList<String>, modifier: Modifier = Modifier, onRemove: ((String) -> Unit)? = null) {
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.Gap6),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.Gap6),
    ) {
        for (tag in tags) {
            renderTag(
                text = tag,
                type = if (onRemove == null) TagType.Inactive else TagType.Editable,
                onClick = onRemove?.let { { it(tag) } },
            )
        }
    }
}
