/*
 * Builds the bottom-sheet content that shows one exhibitor, using Jetpack Compose. ExhibitorDetail
 * passes ComponentWithStickBottomBar a scrollable list plus a drag handle as content and a button
 * bar as the bottom bar, and forwards the visible-height provider to it unchanged. The list has a
 * header with banner and logo, a button with the exhibitor's name, one button per booth, then an
 * optional HTML description. Clicks go back through the caller's callbacks, and the model's
 * bookmark state decides how the bar looks.
 */
package com.dravono.apps.maps.lannelio.bottomsheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import buttons.ButtonVariant
import buttons.FullSizeButton
import buttons.IconActionButton
import com.dravono.apps.core.ui.utils.ContentContainer
import com.dravono.apps.maps.lannelio.R
import exhibitor.BoothItem
import exhibitor.ExhibitorDetailsModel
import exhibitor.ExhibitorKey
import html.HtmlText
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toPersistentList
import theme.AppTheme
import theme.AppTypography
import theme.Spacing

/**
 * Sample HTML with inline markup and a link, used only as the description in the preview model.
 */
private val previewHtmlDescription =
    "        <p>This is an <strong>example</strong> \n        description with a link to <a href=\\\"https://www.vendor.example\\\">Vendor website</a>.</p>"

/**
 * Shows some details about an Exhibitor.
 */
@Composable
fun ExhibitorDetail(
    exhibitorDetails: ExhibitorDetailsModel,
    modifier: Modifier = Modifier,
    mainContentVisibleHeightInPxProvider: () -> Int,
    onExhibitorDetailsClick: ((exhibitorId: String) -> Unit),
    onBoothItemClicked: ((boothName: String, boothId: String) -> Unit),
    onDirectionClicked: () -> Unit,
    onBookmarkButtonClicked: () -> Unit,
) {
    // The drag handle is emitted after the list and aligned to the top centre of the content area.
    // The bookmark state comes from the model, while both bar actions are the caller's callbacks.
    ComponentWithStickBottomBar(modifier = modifier.fillMaxWidth(), content = {
        ExhibitorDetailsContent(
            exhibitorDetails = exhibitorDetails,
            onExhibitorDetailsClick = onExhibitorDetailsClick,
            onBoothItemClicked = onBoothItemClicked,
        )
        DragHandle(modifier = Modifier.align(Alignment.TopCenter))
    }, bottomBar = {
        ExhibitorButtonsBar(
            isBookmarked = exhibitorDetails.isBookmarked,
            onDirectionClicked = onDirectionClicked,
            onBookmarkClicked = onBookmarkButtonClicked
        )
    }, mainContentVisibleHeightInPxProvider = mainContentVisibleHeightInPxProvider)
}

@Composable
private fun ExhibitorDetailsContent(
    exhibitorDetails: ExhibitorDetailsModel,
    onExhibitorDetailsClick: (exhibitorId: String) -> Unit,
    onBoothItemClicked: (boothName: String, boothId: String) -> Unit
) {
    // The header, spacer and name button share one item, so they scroll together as a single row
    // of the list.
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        item {
            ExhibitorHeader(exhibitorDetails.bannerImageUrl, exhibitorDetails.logoImageUrl)
            Spacer(modifier = Modifier.height(Spacing.small))
            BoothItemButton(R.drawable.ic_exhibitor, exhibitorDetails.name, AppTypography.title) {
                // Only the exhibitorId part of the key is reported, so the eventId never reaches
                // this callback.
                onExhibitorDetailsClick(exhibitorDetails.key.exhibitorId)
            }
        }
        boothsListAndDescription(
            booths = exhibitorDetails.booths,
            htmlDescription = exhibitorDetails.htmlDescription,
            onBoothItemClicked = onBoothItemClicked
        )
        // Empty trailing item at the end of the list.
        item { Box(modifier = Modifier.fillMaxWidth().height(height = 0.dp)) }
    }
}

/**
 * Declared on LazyListScope so that each booth and the description become separate lazy items in
 * the caller's LazyColumn. A null booth list adds no rows, and so does an empty one.
 */
private fun LazyListScope.boothsListAndDescription(
    booths: ImmutableList<BoothItem>?,
    htmlDescription: String?,
    onBoothItemClicked: (boothName: String, boothId: String) -> Unit
) {
    booths?.also {
        items(
            it,
            itemContent = { booth ->
                BoothItemButton(R.drawable.ic_booth, booth.name, AppTypography.Details.button, false) {
                    // Both the booth's name and its id go to the callback, in that order.
                    onBoothItemClicked(booth.name, booth.id)
                }
            })
    }

    // A null or empty description drops the whole section, heading included, rather than showing a
    // heading with no body.
    if (!htmlDescription.isNullOrEmpty()) {
        item { ExhibitorDescription(description = htmlDescription) }
    }
}

@Composable
private fun ExhibitorDescription(description: String) {
    // The heading and the HTML body use the same start and end padding, so their text lines up on
    // the left.
    Column {
        Text(
            text = stringResource(id = R.string.exhibitor_description),
            modifier = Modifier.padding(start = Spacing.medium, end = Spacing.medium, top = Spacing.small),
            color = AppTheme.colors.textPrimary,
            style = AppTypography.Details.subtitle,
        )
        ContentContainer {
            HtmlText(
                modifier = Modifier.padding(
                    start = Spacing.medium,
                    end = Spacing.medium,
                    top = Spacing.small,
                    bottom = Spacing.medium
                ),
                text = description,
                style = AppTypography.Details.body,
                textAlign = TextAlign.Start,
            )
        }
    }
}

@Composable
private fun ExhibitorButtonsBar(
    modifier: Modifier = Modifier,
    isBookmarked: Boolean?,
    onDirectionClicked: () -> Unit,
    onBookmarkClicked: () -> Unit
) {
    // The navigation bar inset padding is applied after the background, so the surface colour also
    // fills the area behind the system navigation bar while the buttons stay above it.
    Row(
        modifier = modifier.fillMaxWidth().background(AppTheme.colors.surface).padding(Spacing.medium)
            .navigationBarsPadding(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.small), verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the directions button take all width the bookmark icon button does not
        // use.
        FullSizeButton(
            modifier = Modifier.weight(1f),
            onClick = { onDirectionClicked() },
            text = stringResource(id = R.string.directions),
            icon = R.drawable.ic_directions,
        )
        // Only show the bookmark if there is a defined state
        if (isBookmarked != null) {
            IconActionButton(
                icon = if (isBookmarked) R.drawable.ic_bookmarked else R.drawable.ic_bookmark,
                variant = if (isBookmarked) ButtonVariant.Tonal else ButtonVariant.Default,
                onClick = onBookmarkClicked
            )
        }
    }
}

/**
 * Builds a sample model with key ("exhibitorId", "eventId"), the given banner URL, three booths
 * with ids "0" to "2" and names "Booth 0" to "Booth 2", and the sample HTML as the last argument.
 */
private fun createPreviewExhibitorDetails(bannerImageUrl: String): ExhibitorDetailsModel {
    return ExhibitorDetailsModel(
        ExhibitorKey("exhibitorId", "eventId"),
        bannerImageUrl,
        (0 until 3).map { BoothItem("$it", "Booth $it") }.toPersistentList(),
        "",
        "Exhibitor",
        null,
        null,
        false,
        previewHtmlDescription,
    )
}
