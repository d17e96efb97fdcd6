/*
 * Android view that renders the event home page web view in Compose under the app theme. Callers
 * assign the state and the two listeners as properties. Because these are snapshot state, each
 * assignment recomposes Content. While state is null, only an empty column is drawn. The coloring
 * manager comes from the application-level Hilt graph the first time the theme needs it.
 */
package com.dravono.apps.feature.community.event.details.pagebuilder

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import coloring.ColoringManager
import com.dravono.apps.feature.community.event.details.EventDetailsState
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import theme.AppTheme

class HomePageWebViewComposeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractComposeView(context, attrs, defStyleAttr) {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ColoringManagerEntryPoint {
        val coloringManager: ColoringManager
    }

    /**
     * This getter queries the application graph on every access, so it is read only through the
     * lazy property below.
     */
    private val appColoringManagerEntryPoint: ColoringManagerEntryPoint
        get() = EntryPointAccessors.fromApplication(context.applicationContext, ColoringManagerEntryPoint::class.java)

    private val coloringManager: ColoringManager by lazy {
        appColoringManagerEntryPoint.coloringManager
    }

    @Composable
    override fun Content() {
        AppTheme(coloringManager = coloringManager) {
            Column {
                state?.let { state ->
                    HomePageWebViewComponent(
                        startUrl = state.url,
                        webviewCacheKey = state.cacheKey,
                        forceRefresh = state.forceRefresh,
                        onRedirectedToUrl = onEventDetailsRedirectionListener,
                        onForceRefreshStarted = onForceRefreshStartedListener,
                    )
                }
            }
        }
    }

    /**
     * The no-op default lets Content compose before a caller assigns a listener.
     */
    var onEventDetailsRedirectionListener by mutableStateOf<(String) -> Unit>({})
    var onForceRefreshStartedListener by mutableStateOf<() -> Unit>({})
    /**
     * Stays null until a caller supplies a home page state.
     */
    var state by mutableStateOf<EventDetailsState.HomePage?>(null)
}
