package com.dravono.apps.core.ui.web.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.dravono.apps.feature.community.event.details.pagebuilder.WebViewDependencies
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

/** How a web page is shown: on its own screen, or embedded in the app's look. */
enum class WebViewMode { Default, Embedded }

data class WebViewConfig(val mode: WebViewMode) {
    companion object {
        val Default = WebViewConfig(WebViewMode.Default)
        val Embedded = WebViewConfig(WebViewMode.Embedded)
    }
}

/**
 * A web page in the app (the support page, legal documents), set up by the app's web view configurator (JavaScript,
 * the user's web token cookie): its title and subtitle in the action bar; embedded, the page alone.
 */
class WebViewActivity : AppCompatActivity(), GeneratedComponentManagerHolder {

    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun componentManager() = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        EntryPointAccessors.fromActivity(this, WebViewDependencies::class.java).webViewConfigurator.configure(webView)
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        intent.getStringExtra(EXTRA_TITLE)?.let { title = it }
        supportActionBar?.subtitle = intent.getStringExtra(EXTRA_SUBTITLE)
        if (intent.getStringExtra(EXTRA_MODE) == WebViewMode.Embedded.name) supportActionBar?.hide()
        webView.loadUrl(intent.getStringExtra(EXTRA_URL)!!)
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_MODE = "mode"
        const val EXTRA_TITLE = "title"
        const val EXTRA_SUBTITLE = "subtitle"

        fun newIntent(context: Context, url: String, config: WebViewConfig): Intent =
            Intent(context, WebViewActivity::class.java).putExtra(EXTRA_URL, url).putExtra(EXTRA_MODE, config.mode.name)
    }
}
