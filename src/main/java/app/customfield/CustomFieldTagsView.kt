/*
 * Shows a titled custom field whose body is a wrapping row of read-only tags, one for each list
 * item, with the same gap between tags horizontally and vertically.
 */
package app.customfield

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import kotlinx.collections.immutable.ImmutableList
import theme.AppSpacing

@Composable
fun renderTags(
    title: String,
    items: ImmutableList<String>,
) {
    CustomFieldView(
        text = title,
    ) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.Gap6),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.Gap6),
        ) {
            for (item in items) {
                renderTag(
                    text = item,
                    type = TagType.Inactive,
                )
            }
        }
    }
}
