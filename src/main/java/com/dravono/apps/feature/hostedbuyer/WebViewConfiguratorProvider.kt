/*
 * Lets code outside injection, such as a composable, fetch a WebViewConfigurator from the
 * activity's Hilt component.
 */
package com.dravono.apps.feature.hostedbuyer

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent

@EntryPoint
@InstallIn(ActivityComponent::class)
fun interface WebViewConfiguratorProvider {
    fun getConfigurator(): WebViewConfigurator
}
