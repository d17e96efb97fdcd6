/*
 * Builds a chain of components, one per retained Activity, one per Activity and one per fragment.
 * Each builder passes its own component to the child it builds, so a fragment reaches the app
 * component through its Activity's component. An Activity builder's activity(), or a fragment
 * builder's fragment(), must be called before build(). The retained component holds the one web
 * view callback that both the hosted-buyer view model and the hosted-buyer web view configurator
 * use. Injection sets fields straight from the app component and creates helper objects on each
 * call.
 */
package com.dravono.apps

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import com.dravono.apps.feature.community.event.details.pagebuilder.WebViewDependencies
import com.dravono.apps.feature.hostedbuyer.HostedBuyerUniversalLinkGenerator
import com.dravono.apps.feature.hostedbuyer.HostedBuyerViewModel
import com.dravono.apps.feature.hostedbuyer.HostedBuyerWebViewActivity
import com.dravono.apps.feature.hostedbuyer.HostedBuyerWebViewActivityInjector
import com.dravono.apps.feature.hostedbuyer.InitData
import com.dravono.apps.feature.hostedbuyer.WebViewConfigurator
import com.dravono.apps.feature.hostedbuyer.WebViewConfiguratorProvider
import com.dravono.apps.feature.hostedbuyer.customcallback.AndroidWebViewCallback
import com.dravono.apps.feature.hostedbuyer.customcallback.MessageConverter
import dagger.hilt.android.ActivityRetainedLifecycle
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponent
import com.dravono.apps.core.ui.utils.UiHelper
import com.dravono.apps.feature.people.person.PersonPresenter
import logging.PersonLogger
import com.dravono.apps.feature.people.list.PeopleListActivity
import com.dravono.apps.feature.people.list.PeopleListActivityInjector
import com.dravono.apps.feature.people.list.list.PeopleListFragment
import com.dravono.apps.feature.people.list.list.PeopleListFragmentInjector
import kotlinx.coroutines.Dispatchers
import com.dravono.apps.feature.people.person.PersonFragment
import com.dravono.apps.feature.people.person.PersonFragmentInjector
import com.dravono.apps.feature.people.person.PersonFragmentMembersInjector

/*
 * The Hilt components the Hilt-style bases (`*Base`, `*Injector`) ask for, written by hand because Hilt's
 * processor does not run here: the Hilt runtime's component managers reach them through the Application
 * (its generated component is the [AppComponent]). Each Activity's component lives as long as its retained
 * component; a screen's injector is an interface its component implements.
 */

/** The component kept across an Activity's configuration changes. */
class RetainedComponent(val appComponent: AppComponent) :
    ActivityRetainedComponent, GeneratedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {

    /**
     * Created once per retained component and returned on every call, so all callers share one
     * lifecycle.
     */
    private val lifecycle: ActivityRetainedLifecycle =
        ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle()

    override fun getActivityRetainedLifecycle(): ActivityRetainedLifecycle = lifecycle

    /** The web pages' bridge: the page's web view posts to it, the screen's view model (kept as long) reads it. */
    val androidWebViewCallback by lazy { AndroidWebViewCallback(Dispatchers.Main, MessageConverter()) }

    /**
     * A new builder on each call; build() before activity() throws because the lateinit field is
     * unset. Every Activity component built here shares this component's callback.
     */
    override fun activityComponentBuilder(): ActivityComponentBuilder = object : ActivityComponentBuilder {
        private lateinit var activity: Activity
        override fun activity(activity: Activity) = apply { this.activity = activity }
        override fun build(): ActivityComponent = ActivityComponentImpl(this@RetainedComponent, activity)
    }

    class Builder(private val appComponent: AppComponent) : ActivityRetainedComponentBuilder {
        /**
         * The holder is ignored; the builder returns itself.
         */
        override fun savedStateHandleHolder(holder: SavedStateHandleHolder) = this
        /**
         * Each build creates a new retained component, and with it a new lazy callback, over the
         * same app component.
         */
        override fun build(): ActivityRetainedComponent = RetainedComponent(appComponent)
    }
}

/** One Activity's component; it builds its fragments' components. */
class ActivityComponentImpl(val retainedComponent: RetainedComponent, val activity: Activity) :
    ActivityComponent, GeneratedComponent,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    DefaultViewModelFactories.ActivityEntryPoint,
    HostedBuyerWebViewActivityInjector, WebViewConfiguratorProvider, WebViewDependencies, PeopleListActivityInjector {

    /**
     * Taken once from the retained component, so all three levels see the same app component.
     */
    val appComponent = retainedComponent.appComponent

    /** The people screen has no fields to inject. */
    override fun injectPeopleListActivity(peopleListActivity: PeopleListActivity) = Unit

    /**
     * As with the Activity builder, fragment() must be called before build().
     */
    override fun fragmentComponentBuilder(): FragmentComponentBuilder = object : FragmentComponentBuilder {
        private lateinit var fragment: Fragment
        override fun fragment(fragment: Fragment) = apply { this.fragment = fragment }
        override fun build(): FragmentComponent = FragmentComponentImpl(this@ActivityComponentImpl, fragment)
    }

    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory = noHiltViewModels()

    /**
     * The factory creates a new view model on each create() call. Every one of them gets the
     * retained callback, the same one getConfigurator wires into the web view, so messages from
     * the page reach the view model.
     */
    override fun injectHostedBuyerWebViewActivity(activity: HostedBuyerWebViewActivity) {
        activity.appColoringManager = appComponent.appColoringManager
        activity.hostedBuyerViewModelFactory = object : HostedBuyerViewModel.HostedBuyerViewModelFactory {
            override fun create(initData: InitData) = HostedBuyerViewModel(
                initData, retainedComponent.androidWebViewCallback, HostedBuyerUniversalLinkGenerator(appComponent.appConfig),
            )
        }
    }

    override val webViewCacheStore get() = appComponent.webViewStore
    /**
     * A new event-details configurator on each read, given the application context rather than the
     * Activity. Unlike getConfigurator, it gets no callback.
     */
    override val webViewConfigurator
        get() = com.dravono.apps.feature.community.event.details.pagebuilder.WebViewConfigurator(
            activity.applicationContext, appComponent.webTokenCookieManager,
        )

    /**
     * The hosted-buyer configurator, a different class from the one above, built anew on each call
     * over the shared retained callback.
     */
    override fun getConfigurator() = WebViewConfigurator(
        activity.applicationContext, appComponent.webTokenCookieManager, retainedComponent.androidWebViewCallback,
    )
}

/** One fragment's component. */
class FragmentComponentImpl(val activityComponent: ActivityComponentImpl, val fragment: Fragment) :
    FragmentComponent, GeneratedComponent, DefaultViewModelFactories.FragmentEntryPoint, PeopleListFragmentInjector,
    PersonFragmentInjector {

    /**
     * The people list gets only its navigator.
     */
    override fun injectPeopleListFragment(peopleListFragment: PeopleListFragment) {
        peopleListFragment.peopleNavigator = activityComponent.appComponent.peopleNavigator
    }

    /**
     * Inside with, the bare names resolve on the app component. The repositories and navigator
     * come from the app component, while a new UiHelper, PersonPresenter and PersonLogger are
     * created for each injection.
     */
    override fun injectPersonFragment(personFragment: PersonFragment) = with(activityComponent.appComponent) {
        PersonFragmentMembersInjector.setUiHelper(personFragment, UiHelper())
        PersonFragmentMembersInjector.setPersonRepository(personFragment, personRepository)
        PersonFragmentMembersInjector.setPersonPresenter(personFragment, PersonPresenter(stringResourceProvider))
        PersonFragmentMembersInjector.setMeetRepository(personFragment, meetRepository)
        PersonFragmentMembersInjector.setPeopleNavigator(personFragment, peopleNavigator)
        PersonFragmentMembersInjector.setPersonLogger(personFragment, PersonLogger(analytics))
    }

    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory = noHiltViewModels()
}

/**
 * The app has no @HiltViewModel view models: the default factories stay the Activity's and fragment's own
 * (the app's view models come from [AppComponent.create]).
 */
private fun noHiltViewModels(): DefaultViewModelFactories.InternalFactoryFactory =
    DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(emptyMap(), object : ViewModelComponentBuilder {
        // The handle is dropped.
        override fun savedStateHandle(handle: SavedStateHandle) = this
        override fun viewModelLifecycle(viewModelLifecycle: ViewModelLifecycle) = this
        // An empty component that provides nothing; with the empty key map above, it has no view
        // model to serve.
        override fun build(): ViewModelComponent = object : ViewModelComponent {}
    })
