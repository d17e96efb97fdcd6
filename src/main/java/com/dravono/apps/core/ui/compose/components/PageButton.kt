/*
 * A view that can be added to a View layout and draws its title with Compose, in the theme's
 * primary colour.
 */
package com.dravono.apps.core.ui.compose.components

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.unit.dp
import theme.AppTheme

/** A pager's button to the page whose title [buttonText] holds; taps reach its click listener. */
class PageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AbstractComposeView(context, attrs) {

    /**
     * The title is held in Compose state, so setting its value recomposes Content with the new
     * text.
     */
    val buttonText = mutableStateOf<String?>(null)

    @Composable
    override fun Content() {
        // A null title is drawn as an empty string.
        Text(text = buttonText.value.orEmpty(), color = AppTheme.colors.primary, modifier = Modifier.padding(12.dp))
    }
}
