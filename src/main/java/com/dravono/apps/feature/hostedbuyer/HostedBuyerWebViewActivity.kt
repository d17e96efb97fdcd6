/*
 * Hosts the hosted buyer web view screen. Callers build its intent with createIntent, and the
 * screen reads the same two extras back when its view model is first created. The view model comes
 * from ViewModelProvider through a factory that passes those extras to the injected assisted
 * factory, so a configuration change reuses the existing instance. onCreate starts collecting the
 * view model's events before setting the Compose content, and it finishes the activity on
 * FinishActivity.
 */
package com.dravono.apps.feature.hostedbuyer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import coloring.AppColoringManager
import com.dravono.apps.core.common.requireStringExtra
import theme.AppTheme
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import theme.ColoredTheme

class HostedBuyerWebViewActivity : BaseHostedBuyerWebViewActivity() {

    companion object IntentFactory {
        private const val EXTRA_SLUG = "param_slug"
        private const val EXTRA_VIEW_ID = "param_view_id"

        fun createIntent(context: Context, eventSlug: String, viewId: String): Intent {
            return Intent(context, HostedBuyerWebViewActivity::class.java).apply {
                putExtras(createExtras(eventSlug, viewId))
            }
        }

        private fun createExtras(eventSlug: String, viewId: String): Bundle {
            return Bundle().apply {
                putString(EXTRA_SLUG, eventSlug)
                putString(EXTRA_VIEW_ID, viewId)
            }
        }
    }

    @Inject
    lateinit var appColoringManager: AppColoringManager

    @Inject
    lateinit var hostedBuyerViewModelFactory: HostedBuyerViewModel.HostedBuyerViewModelFactory

    /**
     * Creating the view model reads the lateinit hostedBuyerViewModelFactory, so this must not be
     * touched before that field is injected; its first read is inside onCreate, after
     * super.onCreate.
     */
    val viewModel by lazy { createViewModel() }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // The collection runs for the whole lifecycleScope, not only while the activity is
        // started, so FinishActivity is handled even while the activity is stopped.
        lifecycleScope.launch {
            viewModel.events.collectLatest(::handleEvent)
        }

        setContent {
            ColoredTheme(
                appColoringManager = appColoringManager,
            ) {
                // Edge-to-edge drawing lets content sit under the system bars, and the safeDrawing
                // padding keeps the web view inside the visible area.
                Surface(
                    modifier = Modifier
                        .background(AppTheme.colors.background)
                        .padding(WindowInsets.safeDrawing.asPaddingValues()),
                ) {
                    HostedBuyerWebViewComponent(
                        viewModel = viewModel,
                    )
                }
            }
        }
    }

    private fun handleEvent(event: HostedBuyerUiEvent) = when (event) {
        is HostedBuyerUiEvent.FinishActivity -> {
            finish()
        }
    }

    /**
     * ViewModelProvider returns the instance already stored for this activity if there is one, so
     * the factory runs only on the first request for each ViewModelStore.
     */
    private fun createViewModel(): HostedBuyerViewModel {
        return ViewModelProvider(
            owner = this,
            factory = ViewModelFactory(
                owner = this,
                activity = this,
            ),
        )[HostedBuyerViewModel::class.java]
    }

    class ViewModelFactory(
        owner: AppCompatActivity,
        private val activity: HostedBuyerWebViewActivity,
    ) : AbstractSavedStateViewModelFactory(owner, null) {

        /**
         * The key, handle and modelClass are ignored: every call returns a HostedBuyerViewModel,
         * cast unchecked to whatever T was requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle,
        ): T {
            return activity.hostedBuyerViewModelFactory.create(
                initData = InitData(
                    eventSlug = activity.intent.requireStringExtra(EXTRA_SLUG),
                    viewId = activity.intent.requireStringExtra(EXTRA_VIEW_ID),
                ),
            ) as T
        }
    }
}
