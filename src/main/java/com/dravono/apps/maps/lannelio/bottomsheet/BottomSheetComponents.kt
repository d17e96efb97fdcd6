package com.dravono.apps.maps.lannelio.bottomsheet

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import app.images.OptimizedAsyncImage
import theme.AppTheme
import theme.Spacing

/**
 * A sheet's frame: [content] above [bottomBar], the two no taller than the part of the sheet that shows
 * ([mainContentVisibleHeightInPxProvider]; 0: all of it), so the bar stays in sight at its bottom.
 */
@Composable
fun ComponentWithStickBottomBar(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
    bottomBar: @Composable () -> Unit,
    mainContentVisibleHeightInPxProvider: () -> Int,
) {
    val visibleHeight = mainContentVisibleHeightInPxProvider()
    val limit = if (visibleHeight > 0) Modifier.heightIn(max = with(LocalDensity.current) { visibleHeight.toDp() }) else Modifier
    Column(modifier.then(limit).background(AppTheme.colors.background)) {
        Box(Modifier.weight(1f, fill = false), content = content)
        bottomBar()
    }
}

/** The bar at the top of a sheet that shows it can be dragged. */
@Composable
fun DragHandle(modifier: Modifier = Modifier) {
    Box(modifier.padding(vertical = Spacing.small).size(width = 32.dp, height = 4.dp).background(Color.Gray, RoundedCornerShape(2.dp)))
}

/** The exhibitor's banner across the sheet, else its logo, else room for the drag handle. */
@Composable
fun ExhibitorHeader(bannerImageUrl: String?, logoImageUrl: String?) {
    when {
        !bannerImageUrl.isNullOrEmpty() -> OptimizedAsyncImage(
            Modifier.fillMaxWidth().height(120.dp), bannerImageUrl, contentDescription = null, contentScale = ContentScale.Crop,
        )
        !logoImageUrl.isNullOrEmpty() -> OptimizedAsyncImage(
            Modifier.padding(start = Spacing.medium, top = Spacing.medium + Spacing.small).size(64.dp), logoImageUrl, contentDescription = null,
        )
        else -> Spacer(Modifier.height(Spacing.medium + Spacing.small))
    }
}

/** A row of the sheet with an icon and a text that can be tapped; [emphasized] in the accent colour. */
@Composable
fun BoothItemButton(@DrawableRes icon: Int, text: String, style: TextStyle, emphasized: Boolean = true, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = Spacing.medium, vertical = Spacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(painterResource(icon), contentDescription = null, tint = Color.Unspecified)
        Spacer(Modifier.width(Spacing.small))
        Text(text, style = style, color = if (emphasized) AppTheme.colors.primary else AppTheme.colors.textPrimary)
    }
}
