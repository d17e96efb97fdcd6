package com.dravono.apps

import android.app.Application
import app.images.CoilImageLoaderFactory
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.SingletonImageLoader
import imageops.ImageOpsProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dravono.apps.core.ui.base.ViewModelSource
import com.dravono.apps.core.ui.base.screencontext.ScreenContext
import com.dravono.apps.core.ui.base.screencontext.ScreenContextHelper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import timber.log.Timber
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import stubs.analytics.AnalyticsLog

/**
 * The program's Application: the manifest names it; the app's screens are reached from [LauncherActivity].
 * It holds the [AppComponent], which the Hilt-style bases reach as the generated component.
 */
class EventApplication : Application(), GeneratedComponentManagerHolder, ViewModelSource, ScreenContextHelper.Source,
    SingletonImageLoader.Factory {

    lateinit var appComponent: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        appComponent = AppComponent(this, AnalyticsLog())
    }

    /** The app's images load through the optimising loader. */
    override fun newImageLoader(context: PlatformContext): ImageLoader = CoilImageLoaderFactory(ImageOpsProvider()).createImageLoader(this)

    override fun componentManager(): GeneratedComponentManager<*> = GeneratedComponentManager { appComponent }

    override fun generatedComponent(): Any = appComponent

    override fun <T : ViewModel> create(modelClass: Class<T>): T = appComponent.create(modelClass)

    /** An event's name as the backend holds it (none for a community: the backend keeps no community names). */
    override fun contextName(context: ScreenContext): LiveData<CharSequence> {
        val name = MutableLiveData<CharSequence>()
        if (context is ScreenContext.Event) {
            MainScope().launch {
                runCatching { appComponent.eventRepository.getEventName(context.eventId) }
                    .onSuccess { it?.let(name::setValue) }
                    .onFailure { Timber.e(it) }
            }
        }
        return name
    }
}
