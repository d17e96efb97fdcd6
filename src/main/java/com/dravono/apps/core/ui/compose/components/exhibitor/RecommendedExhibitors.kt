/*
 * A recommended exhibitor's card data and the composable that lays them out as a titled,
 * horizontally scrolling row of cards. Each card shows the exhibitor's name and booth, and a tap
 * passes its id to the caller.
 */
package com.dravono.apps.core.ui.compose.components.exhibitor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dravono.apps.R
import kotlinx.collections.immutable.ImmutableList

/** A recommended exhibitor's card. */
data class RecommendedExhibitorItem(
    val id: String,
    val name: String,
    val logoUrl: String?,
    val booth: String?,
    val isBookmarked: Boolean,
)

/** The row of recommended exhibitors; a tap passes the exhibitor's id. */
@Composable
fun RecommendedExhibitorsList(
    recommendedExhibitors: ImmutableList<RecommendedExhibitorItem>,
    onExhibitorClicked: (String) -> Unit,
) {
    Column(Modifier.padding(vertical = 8.dp)) {
        Text(
            stringResource(R.string.recommended_exhibitors),
            Modifier.padding(horizontal = 12.dp),
            style = MaterialTheme.typography.titleSmall,
        )
        // The row's 8dp side padding plus each card's 4dp padding puts the first card 12dp from
        // the edge, level with the title's 12dp padding.
        LazyRow(contentPadding = PaddingValues(horizontal = 8.dp)) {
            // Keying by id lets each card keep its state with its exhibitor when the list changes;
            // Compose throws on duplicate keys, so ids must be unique.
            items(recommendedExhibitors, key = { it.id }) { item ->
                Card(
                    Modifier.padding(4.dp).width(140.dp).clickable { onExhibitorClicked(item.id) },
                ) {
                    Column(Modifier.padding(8.dp)) {
                        // Long names are cut off after two lines.
                        Text(item.name, color = MaterialTheme.colorScheme.primary, maxLines = 2)
                        // The booth line appears only when a booth is set, and the booth is
                        // formatted into the booth string resource.
                        item.booth?.let { Text(stringResource(R.string.booth, it), style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }
        }
    }
}
