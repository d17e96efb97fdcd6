/*
 * Builds the app-wide objects once from the Android context and analytics, and builds view models
 * and fragment fields on request. Backend objects share one ApolloClient that is built only when
 * one of them is first used. Eager fields initialise top to bottom while the constructor runs, so
 * an eager field may read only fields declared above it; lazy blocks, factory bodies and methods
 * run later, after every field is set. View models come from create or the factories, and each
 * call builds a new one around the shared objects; fragments receive theirs through the inject
 * overloads.
 */
package com.dravono.apps

import analytics.Analytics
import android.content.Context
import androidx.lifecycle.ViewModel
import banner.BannerAdsAnalyticsUseCase
import banner.BannerGenerator
import coloring.AppColoringManager
import coloring.Coloring
import coloring.ColoringManager
import config.AppConfig
import cookie.WebTokenCookieManager
import com.apollographql.apollo.ApolloClient
import com.dravono.apps.core.common.StringResourceProvider
import com.dravono.apps.core.data.AnalyticsUseCase
import com.dravono.apps.core.data.repository.ConfigRepository
import com.dravono.apps.core.data.repository.EventRepository
import com.dravono.apps.core.data.repository.ExhibitorRepository
import com.dravono.apps.core.data.repository.FilterRepository
import com.dravono.apps.core.data.repository.EventSessionRepository
import com.dravono.apps.core.data.repository.ProductRepository
import com.dravono.apps.core.data.PersonStatusChangeCommunicator
import com.dravono.apps.core.data.repository.PersonRepository
import com.dravono.apps.core.data.repository.VisitsConfigurationRepository
import com.dravono.apps.feature.myvisits.meet.MeetRepository
import com.dravono.apps.feature.people.edit.EditProfileCommunicator
import com.dravono.apps.feature.people.edit.fragment.BaseEditFragment
import com.dravono.apps.feature.people.edit.fragment.EditBioFragment
import com.dravono.apps.feature.people.edit.fragment.MediaFieldMimeTypesProvider
import fileupload.FileUploadInfoResolver
import com.dravono.apps.feature.people.PeopleNavigator
import com.dravono.apps.feature.people.list.PeopleListGenerator
import com.dravono.apps.feature.people.list.PeopleViewAnalyticsUseCase
import com.dravono.apps.feature.people.list.list.PeopleListSorter
import com.dravono.apps.feature.people.list.list.PeopleListViewModel
import com.dravono.apps.core.ui.adapter.vh.exhibitor.BookmarkExhibitorUseCase
import com.dravono.apps.core.ui.adapter.vh.exhibitor.ExhibitorBookmarkCommunicator
import com.dravono.apps.core.ui.base.BaseDependencies
import com.dravono.apps.core.ui.base.ErrorHandler
import com.dravono.apps.feature.community.event.details.pagebuilder.HomePageWebViewComposeView
import com.dravono.apps.feature.exhibitors.ExhibitorSimpleInfoGenerator
import com.dravono.apps.feature.exhibitors.list.ExhibitorContentFactory
import com.dravono.apps.feature.exhibitors.list.ExhibitorListGrouper
import com.dravono.apps.feature.exhibitors.list.ExhibitorUiMapper
import com.dravono.apps.feature.exhibitors.list.ExhibitorsAnalyticsTracker
import com.dravono.apps.feature.exhibitors.list.ExhibitorsListViewModel
import analytics.AnalyticsActionTracker
import com.dravono.apps.android.ui.me.ComponentListGenerator
import com.dravono.apps.android.ui.me.ExhibitorsSectionManager
import com.dravono.apps.android.ui.me.MeFragment
import com.dravono.apps.android.ui.me.MeScreenDetailsUseCase
import com.dravono.apps.android.ui.me.MeViewModel
import com.dravono.apps.core.data.AnalyticsContextUseCase
import com.dravono.apps.core.data.UserRepository
import com.dravono.apps.core.data.repository.AccessRepository
import com.dravono.apps.core.data.repository.LanguageRepository
import com.dravono.apps.core.data.repository.SessionRepository
import com.dravono.apps.core.ui.base.SupportHandler
import com.dravono.apps.feature.myvisits.bookmarked.MyBookmarksButtonUseCase
import com.dravono.apps.feature.myvisits.schedule.event.MyEventScheduleInfoUseCase
import dagger.hilt.android.flags.FragmentGetContextFix
import exhibitorcenter.ExhibitorCenterWebViewDataGenerator
import language.LanguageActionsRepository
import selection.SelectedCommunityOrEventManager
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.components.SingletonComponent
import dagger.hilt.internal.GeneratedComponent
import dateformat.DateFormatter
import exhibitor.ExhibitorContextEditor
import exhibitor.ExhibitorSummaryConverter
import people.GroupedItemsBuilder
import callroom.CallRoomConverter
import chat.ChatNavigator
import com.dravono.apps.android.chatapi.ChatApi
import com.dravono.apps.core.common.DateProvider
import com.dravono.apps.core.data.ChatsRepository
import com.dravono.apps.core.data.repository.SelectedEventRepository
import com.dravono.apps.feature.chat.chatroom.ChatApiFacade
import com.dravono.apps.feature.chat.chatroom.ExhibitorClickUseCase
import com.dravono.apps.feature.chat.chatroom.ParticipantClickUseCase
import com.dravono.apps.feature.chat.chatroom.channel.ChannelFragment
import com.dravono.apps.feature.chat.chatroom.channel.ChannelResolver
import com.dravono.apps.feature.chat.chatroom.channel.ChannelViewModel
import com.dravono.apps.feature.chat.chatroom.channel.MessagePositionResolver
import com.dravono.apps.feature.chat.chatroom.detail.group.GroupChatDetailsFragment
import com.dravono.apps.feature.chat.chatroom.detail.group.GroupChatDetailsViewModel
import download.DownloadManager
import fileprovider.FileProviderUriGenerator
import platform.AppStateManager
import platform.FileContentResolver
import webviewcache.WebViewStore
import tracking.AnalyticsTracker
import com.dravono.apps.maps.logic.GetExhibitorDetailsUseCase
import com.dravono.apps.maps.logic.LevelTextCreator
import com.dravono.apps.maps.MapViewModel
import com.dravono.apps.maps.MapInitData
import com.dravono.apps.maps.RouteTextConverter
import com.dravono.apps.maps.logic.ExternalIdDetector
import com.dravono.apps.maps.logic.GetLocationDetailsUseCase
import com.dravono.apps.maps.logic.QuadaRixRepository
import com.dravono.apps.maps.logic.SearchUseCase
import com.dravono.apps.maps.positioning.PositionRepository
import feedback.MapFeedbackStorageManager
import locationservice.LocationServiceRepository
import tracking.AnalyticsEventTracker
import com.dravono.apps.core.ui.utils.LinkRouter
import com.dravono.apps.core.ui.widget.SwapTextView
import coreui.CoreUINavigator
import linking.LinkValidator

/**
 * The app's object graph, written by hand: one of each app-wide object, and the view models built from
 * them; as Hilt's singleton component it builds the Activities' components (HiltComponents.kt). The backend
 * address is the `event.backend` setting, else R.string.backend_url.
 */
class AppComponent(private val context: Context, val analytics: Analytics) :
    SingletonComponent, GeneratedComponent, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    HomePageWebViewComposeView.ColoringManagerEntryPoint, MeFragment.MeEntryPoint, FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    SwapTextView.LinkRouterEntryPoint {

    /** Hilt fragments keep the fix: no context before they are attached. */
    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()

    /**
     * Each call returns a new builder holding this component, so every activity-retained component
     * it builds reaches the same app-wide objects.
     */
    override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder = RetainedComponent.Builder(this)

    /**
     * Read eagerly while the constructor runs; it is used only when the system property below is
     * absent.
     */
    private val defaultBackendUrl = context.getString(R.string.backend_url)

    /**
     * Kotlin's default lazy is synchronised, so two threads touching it first still share one
     * client.
     */
    val apolloClient: ApolloClient by lazy {
        // The event.backend system property wins when it is set; when it is unset, getProperty
        // returns null and the resource address is used.
        ApolloClient.Builder().serverUrl(System.getProperty("event.backend") ?: defaultBackendUrl).build()
    }
    /**
     * Each repository wraps the same apolloClient, and the first access to any of them builds that
     * client.
     */
    val exhibitorRepository by lazy { ExhibitorRepository(apolloClient) }
    val eventRepository by lazy { EventRepository(apolloClient) }
    val productRepository by lazy { ProductRepository(apolloClient) }
    val filterRepository by lazy { FilterRepository(apolloClient) }
    val eventSessionRepository by lazy { EventSessionRepository(apolloClient) }
    /**
     * The view model builders below create their own DateFormatter instances and do not use this
     * one.
     */
    val dateFormatter = DateFormatter()
    val configRepository by lazy { ConfigRepository(apolloClient) }
    /**
     * It reads stringResourceProvider, declared further down, which works because the block runs
     * only on first access, after construction.
     */
    val getExhibitorDetailsUseCase by lazy { GetExhibitorDetailsUseCase(apolloClient, LevelTextCreator(stringResourceProvider)) }

    /** The map SDK for the app's key (`R.string.quadarix_api_key`), and the device's positions. */
    val quadaRixRepository by lazy { QuadaRixRepository(context, context.getString(R.string.quadarix_api_key)) }
    /**
     * One instance serves both the LocationServiceRepository and the map view model, so both read
     * from the same position source.
     */
    val positionRepository by lazy { PositionRepository(context) }
    /**
     * The object is built eagerly but its body uses fields declared below; create only runs after
     * construction, when they are all set.
     */
    val mapViewModelFactory = object : MapViewModel.MapViewModelFactory {
        override fun create(mapInitData: MapInitData): MapViewModel {
            // One LevelTextCreator per map is shared by the route text, the location details and
            // the model, while getExhibitorDetailsUseCase keeps its own from the lazy field above.
            val levelTextCreator = LevelTextCreator(stringResourceProvider)
            // Every call makes a new view model with new search, feedback and tracking objects,
            // and the shared map SDK and position repositories.
            return MapViewModel(
                baseDependencies, mapInitData, quadaRixRepository, SearchUseCase(quadaRixRepository), ExternalIdDetector(),
                stringResourceProvider, RouteTextConverter(stringResourceProvider, levelTextCreator), levelTextCreator,
                getExhibitorDetailsUseCase, GetLocationDetailsUseCase(levelTextCreator), LocationServiceRepository(context, positionRepository),
                positionRepository, MapFeedbackStorageManager(context), AnalyticsEventTracker(analytics),
            )
        }
    }

    /** The app config last read from the backend (the screens that use it open after it is read). */
    val appConfig: AppConfig
        get() = checkNotNull(configRepository.appConfig) { "app config not read yet" }
    /**
     * Only the accent is given; the text on it takes Coloring's default of opaque white.
     */
    val appColoringManager = AppColoringManager(Coloring(0xFF3F51B5.toInt()))
    /**
     * The getter returns the same instance each time.
     */
    override val coloringManager: ColoringManager get() = appColoringManager
    val webViewStore = WebViewStore()
    /** Links open in the app's web page screen; those on the app config's web host are universal links. */
    private val linkRouter by lazy { LinkRouter(CoreUINavigator(), LinkValidator { configRepository.appConfig?.webHost }) }
    /**
     * SwapTextView reaches the router through this entry point; the first call builds it.
     */
    override fun linkRouter(): LinkRouter = linkRouter

    /**
     * Both the web host and the web token are read through lambdas when used, so a config read or
     * a session token set after this manager is built still reaches it.
     */
    val webTokenCookieManager by lazy { WebTokenCookieManager({ configRepository.appConfig?.webHost }, { sessionRepository.webToken }) }
    /**
     * The one instance is passed both to BookmarkExhibitorUseCase and to each exhibitors list view
     * model.
     */
    val exhibitorBookmarkCommunicator = ExhibitorBookmarkCommunicator()
    val personRepository by lazy { PersonRepository(apolloClient) }
    /**
     * Every people list view model gets this same instance.
     */
    val personStatusChangeCommunicator = PersonStatusChangeCommunicator()
    /**
     * Each people list view model is given this instance after it is built.
     */
    val visitsConfigurationRepository = VisitsConfigurationRepository()
    val peopleNavigator = PeopleNavigator()
    val meetRepository by lazy { MeetRepository(apolloClient) }
    private val mediaFieldMimeTypesProvider = MediaFieldMimeTypesProvider()
    /**
     * The method reference binds the provider declared just above; it is the same provider
     * EditBioFragment receives, so both see the same MIME types.
     */
    private val fileUploadInfoResolver = FileUploadInfoResolver(context.contentResolver, mediaFieldMimeTypesProvider::getMimeTypes)
    val editProfileCommunicator by lazy {
        // The event id comes from R.string.event_id, as it does for the selected event and the
        // selected community or event.
        EditProfileCommunicator(apolloClient, context.contentResolver, context.getString(R.string.event_id))
    }
    /**
     * Eager because the map factory, the lazy blocks and several builders read it.
     */
    val stringResourceProvider = StringResourceProvider(context.resources)
    /**
     * Shared by the base dependencies, access, the web token cookies and the Me screen's helpers.
     */
    val sessionRepository = SessionRepository()
    private val supportHandler by lazy {
        // Built on first use; the Me and channel view models get the same handler.
        SupportHandler(context.getString(R.string.support_url), context.getString(R.string.generic_error), apolloClient)
    }
    val accessRepository by lazy { AccessRepository(apolloClient, sessionRepository) }
    /**
     * These three are used only by the Me view model factory.
     */
    private val languageRepository = LanguageRepository(context)
    private val languageActionsRepository = LanguageActionsRepository()
    private val exhibitorsSectionManager = ExhibitorsSectionManager()

    /** The event or community the screens show: the launcher's event. */
    val selectedCommunityOrEventManager = SelectedCommunityOrEventManager().apply { eventId = context.getString(R.string.event_id) }
    /**
     * Must stay below sessionRepository: its initialiser reads that field while the constructor
     * runs, and read before its own line it would still be null.
     */
    private val baseDependencies =
        BaseDependencies(errorHandler = ErrorHandler(context.getString(R.string.generic_error)), sessionRepository = sessionRepository)

    /**
     * The lambda runs per request, so each Me screen gets a new view model and a new schedule info
     * use case, which it shares with its bookmarks button use case.
     */
    override val meViewModelFactory = MeViewModel.Factory { argument ->
        val scheduleInfo = MyEventScheduleInfoUseCase(apolloClient)
        MeViewModel(
            baseDependencies, argument, stringResourceProvider, UserRepository(apolloClient), configRepository, accessRepository,
            languageRepository, languageActionsRepository, ComponentListGenerator(sessionRepository), supportHandler,
            selectedCommunityOrEventManager, MyBookmarksButtonUseCase(scheduleInfo), scheduleInfo,
            MeScreenDetailsUseCase(apolloClient, sessionRepository), exhibitorsSectionManager, ExhibitorCenterWebViewDataGenerator(),
            AnalyticsActionTracker(analytics), AnalyticsContextUseCase(analytics),
        )
    }

    /**
     * Built on first use over the shared client; the channel and group details view models share
     * it and the chats repository built from it.
     */
    val chatApi by lazy { ChatApi(apolloClient) }
    val chatsRepository by lazy { ChatsRepository(chatApi) }
    val selectedEventRepository = SelectedEventRepository(context.getString(R.string.event_id))
    /**
     * A var, read each time channelViewModel runs: replacing it changes the channel view models
     * built afterwards, not those built before.
     */
    var dateProvider = DateProvider()
    var appStateManager = AppStateManager(context)
    /**
     * One resolver serves every channel view model and its ChatApiFacade.
     */
    private val fileContentResolver = FileContentResolver(context.contentResolver)

    /** The edit-profile pages' fields. */
    fun inject(fragment: BaseEditFragment) {
        // Only EditBioFragment gets fields set; any other BaseEditFragment is left unchanged.
        if (fragment is EditBioFragment) {
            fragment.resourceResolver = stringResourceProvider
            fragment.communicator = editProfileCommunicator
            fragment.fileUploadInfoResolver = fileUploadInfoResolver
            fragment.mediaFieldMimeTypesProvider = mediaFieldMimeTypesProvider
        }
    }

    /**
     * The cast holds because each branch returns an instance of the class it matches; any other
     * class throws IllegalArgumentException before the cast is reached.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        // Each branch builds a new view model on every call; none is cached here.
        ExhibitorsListViewModel::class.java -> exhibitorsListViewModel()
        ChannelViewModel::class.java -> channelViewModel()
        PeopleListViewModel::class.java -> peopleListViewModel()
        // Gets the same chatApi and chatsRepository as the channel view model.
        GroupChatDetailsViewModel::class.java -> GroupChatDetailsViewModel(baseDependencies, chatApi, chatsRepository)
        else -> throw IllegalArgumentException("No view model ${modelClass.name}")
    } as T

    /**
     * Each call builds new helpers, but the bookmark use case and the view model get the same
     * communicator and repository.
     */
    fun exhibitorsListViewModel() = ExhibitorsListViewModel(
        baseDependencies,
        BookmarkExhibitorUseCase(exhibitorRepository, exhibitorBookmarkCommunicator),
        exhibitorBookmarkCommunicator,
        exhibitorRepository,
        ExhibitorContextEditor(),
        ExhibitorsAnalyticsTracker(analytics),
        BannerGenerator(),
        BannerAdsAnalyticsUseCase(analytics),
        ExhibitorListGrouper(GroupedItemsBuilder(stringResourceProvider, DateFormatter())),
        ExhibitorSimpleInfoGenerator(),
        ExhibitorUiMapper(),
        ExhibitorContentFactory(ExhibitorSummaryConverter()),
        AnalyticsUseCase(analytics),
    )

    /**
     * The facade and the view model each get their own CallRoomConverter, and both click use cases
     * get the same participant_unavailable text.
     */
    fun channelViewModel() = ChannelViewModel(
        baseDependencies,
        dateProvider,
        DateFormatter(),
        ChatApiFacade(chatApi, fileContentResolver, CallRoomConverter()),
        CallRoomConverter(),
        chatsRepository,
        appStateManager,
        fileContentResolver,
        MessagePositionResolver(ChannelResolver()),
        stringResourceProvider,
        ParticipantClickUseCase(context.getString(R.string.participant_unavailable)),
        ExhibitorClickUseCase(context.getString(R.string.participant_unavailable)),
        supportHandler,
        selectedEventRepository,
    )

    /** Sets what the channel screen is given. */
    fun inject(fragment: ChannelFragment) {
        // Each call gives the fragment new instances, so no two channel screens share a uri
        // generator, download manager or navigator.
        fragment.fileProviderUriGenerator = FileProviderUriGenerator()
        fragment.downloadManager = DownloadManager(context)
        fragment.navigator = ChatNavigator()
    }

    /**
     * visitsConfigurationRepository is assigned after the constructor returns, so it is set by the
     * time the caller receives the model.
     */
    fun peopleListViewModel() = PeopleListViewModel(
        baseDependencies,
        stringResourceProvider,
        AnalyticsTracker(analytics),
        PeopleViewAnalyticsUseCase(analytics),
        PeopleListGenerator(),
        personRepository,
        PeopleListSorter(),
        BannerGenerator(),
        BannerAdsAnalyticsUseCase(analytics),
        personStatusChangeCommunicator,
        AnalyticsUseCase(analytics),
    ).also { it.visitsConfigurationRepository = visitsConfigurationRepository }

    /** Sets what the group details screen is given. */
    fun inject(fragment: GroupChatDetailsFragment) {
        // Each group details screen gets its own navigator, as the channel screen does.
        fragment.navigator = ChatNavigator()
    }
}
