package com.dravono.apps.feature.community.event.details.pagebuilder

import dt.WebViewStore

/**
 * Exposes the WebView store and configurator as one dependency set.
 */
interface WebViewDependencies {
    val webViewStore: WebViewStore
    val webViewConfigurator: WebViewConfigurator
}
