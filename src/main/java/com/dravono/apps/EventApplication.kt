package com.dravono.apps

import android.app.Application
import androidx.lifecycle.ViewModel
import com.dravono.apps.core.ui.base.ViewModelSource
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import stubs.analytics.AnalyticsLog

/**
 * The program's Application: the manifest names it; the app's screens are reached from [LauncherActivity].
 * It holds the [AppComponent], which the Hilt-style bases reach as the generated component.
 */
class EventApplication : Application(), GeneratedComponentManagerHolder, ViewModelSource {

    lateinit var appComponent: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        appComponent = AppComponent(this, AnalyticsLog())
    }

    override fun componentManager(): GeneratedComponentManager<*> = GeneratedComponentManager { appComponent }

    override fun generatedComponent(): Any = appComponent

    override fun <T : ViewModel> create(modelClass: Class<T>): T = appComponent.create(modelClass)
}
