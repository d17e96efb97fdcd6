/*
 * Supplies the web view cache store and configurator together.
 */
package com.dravono.apps.feature.community.event.details.pagebuilder

import webviewcache.WebViewStore

interface WebViewDependencies {
    val webViewCacheStore: WebViewStore
    val webViewConfigurator: WebViewConfigurator
}
