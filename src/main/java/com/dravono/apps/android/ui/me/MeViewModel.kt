/*
 * Runs the Me screen: it keeps a MeScreenState with a generated component list, and it sends
 * one-shot navigation and dialog actions through a SingleLiveEvent. onResume tracks a screen view
 * and calls refresh. A logged-out refresh shows a bare list. A logged-in refresh loads details in
 * getMyAccountSettings, stores them in meData, checks the language, then looks up bookmark
 * visibility, acts on the fragment argument once and asks the exhibitors manager for details. The
 * manager's exhibitorsSection flow, collected from onInitialized onward, rebuilds the list
 * whenever it emits. The mutable fields meData, appConfig, bookmarksButtonVisible and
 * hasHandledArgument carry state between these asynchronous steps.
 */
package com.dravono.apps.android.ui.me

import analytics.Analytics
import analytics.AnalyticsAction
import analytics.Tracker
import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo.api.Optional
import com.dravono.apps.android.compose.components.ComponentsState
import com.dravono.apps.android.compose.components.ExhibitorAction
import com.dravono.apps.android.compose.components.MeScreenItem
import com.dravono.apps.android.compose.components.me.ExhibitorItem
import com.dravono.apps.android.coreapi.type.Core_UserInput
import com.dravono.apps.core.common.ErrorLogger
import com.dravono.apps.core.common.StringResourceProvider
import com.dravono.apps.core.data.AnalyticsContextUseCase
import com.dravono.apps.core.data.UserRepository
import config.AppConfig
import com.dravono.apps.core.data.model.ContentContext
import com.dravono.apps.core.data.repository.AccessRepository
import com.dravono.apps.core.data.repository.ConfigRepository
import com.dravono.apps.core.data.repository.LanguageRepository
import com.dravono.apps.core.ui.base.BaseDependencies
import com.dravono.apps.core.ui.base.BaseViewModel
import com.dravono.apps.core.ui.base.Refreshable
import com.dravono.apps.core.ui.base.SupportHandler
import com.dravono.apps.core.ui.base.SupportResult
import com.dravono.apps.data.model.PersonContext
import com.dravono.apps.feature.myvisits.bookmarked.BookmarkedViewInfo
import com.dravono.apps.feature.myvisits.bookmarked.MyBookmarksButtonUseCase
import com.dravono.apps.feature.myvisits.schedule.event.MyEventScheduleInfoUseCase
import exhibitoranalytics.ExhibitorActionClicked
import exhibitoranalytics.ExhibitorActionTarget
import exhibitorcenter.ExhibitorCenterWebViewDataGenerator
import exhibitors.ExhibitorItemData
import io.reactivex.rxjava3.kotlin.subscribeBy
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import language.BackendLanguage
import language.LanguageActionsRepository
import livedata.SingleLiveEvent
import locale.ClientLanguage
import medetails.ExhibitorsSectionData
import medetails.MeData
import medetails.ProfileData
import myvisits.Tab
import myvisits.TabType
import person.PersonNavigation
import person.Profile
import screenanalytics.MeScreenViewed
import selection.SelectedCommunityOrEventManager
import strings.R

/**
 * Built through Factory with an optional MeFragmentArgument that is acted on at most once.
 * Implementing Refreshable lets callers reload the screen through refresh.
 */
class MeViewModel constructor(
    baseDependencies: BaseDependencies,
    private val meFragmentArgument: MeFragmentArgument?,
    private val stringResourceProvider: StringResourceProvider,
    private val userRepository: UserRepository,
    private val configRepository: ConfigRepository,
    private val accessRepository: AccessRepository,
    private val languageRepository: LanguageRepository,
    private val languageActionsRepository: LanguageActionsRepository,
    private val meScreenComponentListGenerator: ComponentListGenerator,
    private val supportHandler: SupportHandler,
    private val selectedCommunityOrEventManager: SelectedCommunityOrEventManager,
    private val myBookmarksButtonUseCase: MyBookmarksButtonUseCase,
    private val myEventScheduleInfoUseCase: MyEventScheduleInfoUseCase,
    private val meScreenDetailsUseCase: MeScreenDetailsUseCase,
    private val exhibitorsSectionManager: ExhibitorsSectionManager,
    private val exhibitorCenterWebViewDataGenerator: ExhibitorCenterWebViewDataGenerator,
    private val analyticsTracker: Tracker<Analytics, AnalyticsAction>,
    private val analyticsContextUseCase: AnalyticsContextUseCase,
) : BaseViewModel<MeScreenState>(baseDependencies), Refreshable {

    /**
     * Stays null until getAppConfig succeeds. Until then, legal links fall back to bundled string
     * resources and the exhibitor center URL is passed on as null.
     */
    private var appConfig: AppConfig? = null
    /**
     * Holds the last successfully loaded details. refresh does not reset it, so the list rebuilds
     * and the exhibitor actions keep using it between loads.
     */
    private var meData: MeData? = null
    /**
     * refresh runs on every resume, so this flag keeps the argument navigation from firing more
     * than once per ViewModel.
     */
    private var hasHandledArgument = false

    /**
     * Each action is delivered to the observer once, so a navigation is not replayed, for example
     * after a configuration change. Only the read-only LiveData view is exposed.
     */
    private val actionEvent = SingleLiveEvent<MeScreenAction>()
    val actions: LiveData<MeScreenAction> = actionEvent

    /**
     * Shows a placeholder list with no profile and with the edit and bookmarks buttons off, marked
     * as loading, before any data arrives.
     */
    override fun onInitialized() {
        super.onInitialized()
        val items = meScreenComponentListGenerator.generate(
            null,
            isUserLoggedIn(),
            { buildButtonsState(false, false) },
            false,
            null,
        )
        setState(MeScreenState(items = items, isLoading = true))
        viewModelScope.launch {
            // The collection suspends for the lifetime of viewModelScope. Emissions are ignored
            // until meData exists, which updateExhibitorSection checks.
            exhibitorsSectionManager.exhibitorsSection.collect(::updateExhibitorSection)
        }
    }

    override fun refresh() {
        // Disposes pending Rx work, such as a language update started by updateLanguageOnServer,
        // before a new load begins.
        clearSubscriptions()
        if (!isUserLoggedIn()) {
            // When logged out, the state is replaced by a new MeScreenState with only items set,
            // not copied, so no earlier error, dialog or picker carries over.
            setState(
                MeScreenState(
                    items = meScreenComponentListGenerator.generate(
                        null,
                        isUserLoggedIn(),
                        { buildButtonsState(false, false) },
                        false,
                        null,
                    )
                )
            )
            return
        }
        // When logged in, the current items stay visible and only the loading flag is raised while
        // the details are fetched.
        setState(currentState.copy(isLoading = true))
        getMyAccountSettings()
    }

    /**
     * Each web document uses the URL from the loaded app config when it is present, and otherwise
     * the bundled string resource. Titles always come from resources. Contact us is resolved at
     * runtime through the support handler instead.
     */
    private fun onLegalItem(type: LegalDocumentType) {
        when (type) {
            LegalDocumentType.LEGAL_NOTICE -> navigateToWebView(
                appConfig?.legalNoticeUrl ?: stringResourceProvider.get(R.string.legal_notice_url),
                stringResourceProvider.get(R.string.legal_notice),
            )

            LegalDocumentType.COOKIE_POLICY -> navigateToWebView(
                appConfig?.cookiePolicyUrl ?: stringResourceProvider.get(R.string.cookie_policy_url),
                stringResourceProvider.get(R.string.cookie_policy),
            )

            LegalDocumentType.PRIVACY_POLICY -> navigateToWebView(
                appConfig?.privacyPolicyUrl ?: stringResourceProvider.get(R.string.privacy_policy_url),
                stringResourceProvider.get(R.string.privacy_policy),
            )

            LegalDocumentType.TERMS_OF_USE -> navigateToWebView(
                appConfig?.termsOfUseUrl ?: stringResourceProvider.get(R.string.terms_of_use_url),
                stringResourceProvider.get(R.string.terms_of_use),
            )

            LegalDocumentType.RESOURCE_CENTER -> navigateToWebView(
                appConfig?.resourceCenterUrl ?: stringResourceProvider.get(R.string.resource_center_url),
                stringResourceProvider.get(R.string.resource_center),
            )

            LegalDocumentType.CONTACT_US -> handleContactUsClick()
        }
    }

    /**
     * The support URL depends on the current user id. On success it opens in the web view, a
     * failure with a message shows that message as the state error, and a failure without a
     * message does nothing at all.
     */
    private fun handleContactUsClick(): Job = viewModelScope.launch {
        when (val supportResult = supportHandler.getSupportUrl(sessionRepository.getUserId())) {
            is SupportResult.Success -> {
                navigateToWebView(
                    supportResult.url,
                    stringResourceProvider.get(R.string.contact_us),
                )
            }

            is SupportResult.Failure.WithMessage -> {
                setState(currentState.copy(error = supportResult.message))
            }

            is SupportResult.Failure.WithoutMessage -> Unit
        }
    }

    /**
     * Pull to refresh defaults to on. Only onExhibitorAction turns it off.
     */
    private fun navigateToWebView(
        url: String,
        title: String,
        pullToRefreshEnabled: Boolean = true,
    ) {
        actionEvent.value = MeScreenAction.NavigateToWebView(url, title, pullToRefreshEnabled)
    }

    /** Whether the bookmarks button shows, as last looked up: the list keeps it whenever it is rebuilt. */
    private var bookmarksButtonVisible = false

    /**
     * Runs only after handleMeData has stored fresh details. A failed lookup or no selected
     * context counts as hidden bookmarks. The order matters: the list is rebuilt and loading
     * cleared first, then the argument is handled, because an OpenMyBookmarks argument needs the
     * info looked up here, and finally the exhibitor details are requested.
     */
    private fun setUpTopViewButtonDataVisibilityState() {
        viewModelScope.launch {
            val myBookmarksViewInfo = when (val contentContext = getContentContext()) {
                is ContentContext.Community,
                is ContentContext.Event,
                -> runCatching {
                    myBookmarksButtonUseCase.getMyBookmarksButtonVisibilityData(contentContext)
                }.getOrNull()

                null -> null
            }
            bookmarksButtonVisible = myBookmarksViewInfo?.bookmarksButtonVisible ?: false

            // meData is set before this coroutine starts, so this guard only matters if it is
            // missing. In that case the rebuild, argument handling and exhibitor fetch are all
            // skipped.
            val meData = meData ?: return@launch
            setState(
                currentState.copy(
                    items = buildComponentList(
                        meData,
                        bookmarksButtonVisible,
                        exhibitorsSectionManager.exhibitorsSection.value,
                    ),
                    isLoading = false,
                )
            )
            handleInitialArgument(myBookmarksViewInfo)
            fetchDetailsAndUpdateExhibitorSection()
        }
    }

    /**
     * The flag is set after the when, whatever happened inside it. An OpenMyBookmarks argument
     * with null info, or a tab that is later found absent, is therefore dropped and not retried on
     * the next refresh. OpenMyProfile and a null argument need nothing here.
     */
    private fun handleInitialArgument(myBookmarksViewInfo: BookmarkedViewInfo?) {
        if (hasHandledArgument) return

        when (val argument = meFragmentArgument) {
            is MeFragmentArgument.OpenMyContacts -> openMyContacts()
            is MeFragmentArgument.OpenMySchedule -> openMyTab(argument.tab)
            is MeFragmentArgument.OpenMyBookmarks -> {
                if (myBookmarksViewInfo != null) {
                    handleOpenMyBookmarksArgument(myBookmarksViewInfo, argument.tab)
                }
            }

            is MeFragmentArgument.OpenMyProfile,
            null,
            -> Unit
        }
        hasHandledArgument = true
    }

    /**
     * Failures are swallowed, so appConfig keeps its previous value, null on the first run, and
     * the fallbacks in onLegalItem apply.
     */
    private fun getAppConfig() {
        viewModelScope.launch {
            runCatching {
                appConfig = configRepository.getAppConfig()
            }
        }
    }

    /**
     * A community context opens the tab directly. An event context first checks that the event
     * offers the tab. With no context nothing happens.
     */
    private fun openMyTab(defaultSelectedTab: Tab) {
        when (val contentContext = getContentContext()) {
            is ContentContext.Community -> openMyTabFromContext(defaultSelectedTab)
            is ContentContext.Event -> openMyScheduleViewForEventIfTabIsPresent(
                defaultSelectedTab,
                contentContext.eventId,
            )

            null -> Unit
        }
    }

    /**
     * Reads the context again, so it reflects the selection at the moment the action is sent.
     */
    private fun openMyTabFromContext(defaultSelectedTab: Tab) {
        when (val contentContext = getContentContext()) {
            is ContentContext.Community,
            is ContentContext.Event,
            -> {
                actionEvent.value = MeScreenAction.OpenMyTab(contentContext, defaultSelectedTab)
            }

            null -> return
        }
    }

    /**
     * If loading the schedule info fails or returns null, nothing opens. showS decides MY_SCHEDULE
     * and showM decides MY_MEETINGS. For example, MY_MEETINGS with showM false leaves the user on
     * the Me screen.
     */
    private fun openMyScheduleViewForEventIfTabIsPresent(defaultSelectedTab: Tab, eventId: String) {
        viewModelScope.launch {
            val eventScheduleInfo = runCatching {
                myEventScheduleInfoUseCase.getEventInfo(eventId)
            }.getOrNull() ?: return@launch

            val isTabPresent = when (defaultSelectedTab) {
                Tab.MY_SCHEDULE -> eventScheduleInfo.showS
                Tab.MY_MEETINGS -> eventScheduleInfo.showM
            }
            if (isTabPresent) {
                openMyTabFromContext(defaultSelectedTab)
            }
        }
    }

    /**
     * Opens the requested bookmarks tab only when the looked-up info says that kind of content
     * exists. For example, BOOKMARKED_PRODUCTS with products false opens nothing.
     */
    private fun handleOpenMyBookmarksArgument(
        myBookmarksViewInfo: BookmarkedViewInfo,
        defaultSelectedTab: TabType,
    ) {
        val shouldOpenRespectiveTab: Boolean = when (defaultSelectedTab) {
            TabType.BOOKMARKED_EXHIBITORS -> myBookmarksViewInfo.exhibitors
            TabType.BOOKMARKED_PRODUCTS -> myBookmarksViewInfo.products
            TabType.MY_VIDEOS -> myBookmarksViewInfo.videos
        }

        if (shouldOpenRespectiveTab) {
            openMyBookmarksTab(defaultSelectedTab)
        }
    }

    private fun openMyBookmarksTab(defaultSelectedTab: TabType) {
        when (val contentContext = getContentContext()) {
            is ContentContext.Community,
            is ContentContext.Event,
            -> {
                actionEvent.value = MeScreenAction.OpenBookmarkedTab(contentContext, defaultSelectedTab)
            }

            null -> return
        }
    }

    /**
     * Needs both the profile's user id and the membership data. If either is missing, no fetch
     * happens. Results come back through the exhibitorsSection flow, not as a return value.
     */
    private fun fetchDetailsAndUpdateExhibitorSection() {
        val userId = meData?.profile?.userId ?: return
        val exhibitorsWhereUserIsMember = meData?.exhibitorsWhereUserIsMember ?: return
        viewModelScope.launch {
            exhibitorsSectionManager.fetchDetails(exhibitorsWhereUserIsMember, userId)
        }
    }

    private fun getMyAccountSettings() {
        // The details load uses the content context at call time. On success the data is stored
        // before the bookmarks step, which reads meData. On failure the error is shown and loading
        // is cleared.
        viewModelScope.launch {
            runCatching {
                meScreenDetailsUseCase.getDetails(getContentContext())
            }.onSuccess { meData ->
                handleMeData(meData)
                setUpTopViewButtonDataVisibilityState()
            }.onFailure { throwable ->
                onFetchError(throwable)
            }
        }
        // Starts concurrently with the details load, and nothing here waits for it.
        getAppConfig()
    }

    /**
     * Used for the server language update: it logs the throwable and shows a readable message.
     */
    private fun onError(throwable: Throwable) {
        ErrorLogger.logError(throwable)
        val message = errorHandler.getUserFriendlyErrorMessage(throwable)
        setState(currentState.copy(error = message, isLoading = false))
    }

    /**
     * Used for the details load: it shows the message and clears loading, without logging.
     */
    private fun onFetchError(throwable: Throwable) {
        setState(
            currentState.copy(
                error = errorHandler.getUserFriendlyErrorMessage(throwable),
                isLoading = false,
            )
        )
    }

    /**
     * Stores the data first so the steps that follow can read it. The rebuild reuses the previous
     * bookmarks visibility, because the fresh value is only set afterwards in
     * setUpTopViewButtonDataVisibilityState. isLoading is left as it is here.
     */
    private fun handleMeData(data: MeData) {
        meData = data

        data.meScreenLanguage?.let { languageCode ->
            LanguageMapper.fromBackendCode(languageCode)?.let {
                handleBackendLanguageChange(it)
            }
        }

        setState(
            currentState.copy(
                items = buildComponentList(
                    data,
                    bookmarksButtonVisible,
                    exhibitorsSectionManager.exhibitorsSection.value,
                )
            )
        )
    }

    /**
     * Prompts only when no language change is already in progress, the device language is known
     * and maps to a backend language, and that language differs from the backend one. For example,
     * if the backend code maps to one language and the client to another, the prompt carries the
     * backend value and the name of the client's current language.
     */
    private fun handleBackendLanguageChange(backendLanguageEnum: BackendLanguage) {
        val clientLanguage = languageRepository.getCurrentLanguage()
        if (!languageActionsRepository.isAppLanguageChanging &&
            clientLanguage != null
        ) {
            val clientBackendLanguage = LanguageMapper.fromClientLanguage(clientLanguage)

            if (clientBackendLanguage != null &&
                backendLanguageEnum != clientBackendLanguage
            ) {
                // Set before the action is emitted, so a later details load during the same change
                // does not prompt again.
                languageActionsRepository.isAppLanguageChanging = true

                actionEvent.value = MeScreenAction.ShowLanguageChange(
                    backendLanguageEnum,
                    stringResourceProvider.get(clientBackendLanguage.languageNameRes),
                )
            }
        }
    }

    fun openLegalDocument(type: LegalDocumentType) {
        onLegalItem(type)
    }

    /**
     * Builds the client language from the backend value's code and country, then tells the view
     * the change has been applied.
     */
    fun changeLanguage(backendLanguageEnum: BackendLanguage) {
        languageRepository.setAppLanguage(
            ClientLanguage(
                backendLanguageEnum.languageCode,
                backendLanguageEnum.languageCountry,
            )
        )
        actionEvent.value = MeScreenAction.LanguageSet
    }

    /**
     * Sends the current client language, mapped to its backend code, as the only field of the user
     * input. Optional.present marks the field as supplied. The work runs on the io scheduler and
     * is registered with addDisposable, so refresh's clearSubscriptions cancels it. Completion
     * needs no handling, and errors go to onError.
     */
    fun updateLanguageOnServer() {
        val clientLanguage = languageRepository.getCurrentLanguage()
        val input = Core_UserInput(
            language = Optional.present(LanguageMapper.toBackendCode(clientLanguage)),
        )
        val completable = userRepository
            .updateUserFields(input)
            .subscribeOn(schedulers.io())
        addDisposable(completable.subscribeBy(onError = ::onError))
    }

    /**
     * Only community and event profiles can open person details, each with its own PersonContext.
     * A Basic profile, or no details yet, leaves the screen unchanged.
     */
    fun showPersonData() {
        val personDestination = when (val profile = meData?.profile) {
            is ProfileData.Community -> PersonNavigation.Details(
                profile.profileId,
                profile.userId,
                PersonContext.Community(profile.communityId),
                toClientModel(profile),
                null,
            )

            is ProfileData.Event -> PersonNavigation.Details(
                profile.profileId,
                profile.userId,
                PersonContext.Event(profile.eventId),
                toClientModel(profile),
                null,
            )

            is ProfileData.Basic,
            null,
            -> null
        } ?: return

        actionEvent.value = MeScreenAction.ShowPersonData(personDestination)
    }

    fun openChat() {
        actionEvent.value = MeScreenAction.OpenChat
    }

    fun closeSheet() {
        actionEvent.value = MeScreenAction.CloseSheet
    }

    fun accountAction() {
        actionEvent.value = MeScreenAction.AccountAction
    }

    fun openMyContacts() {
        actionEvent.value = MeScreenAction.OpenMyContacts
    }

    fun openSettings() {
        actionEvent.value = MeScreenAction.OpenSettings
    }

    /**
     * A failure in clearUser is swallowed, and LogOutSuccess is emitted whether or not clearing
     * succeeded.
     */
    @SuppressLint("CheckResult")
    fun logOut() {
        viewModelScope.launch {
            runCatching {
                accessRepository.clearUser()
            }
            onLogOutFinished()
        }
    }

    private fun onLogOutFinished() {
        actionEvent.value = MeScreenAction.LogOutSuccess
    }

    /**
     * Dialogs are kept in state, unlike navigation, which goes through actionEvent.
     */
    fun openSupport() {
        setState(currentState.copy(dialog = DialogType.Support))
    }

    fun openAccount() {
        setState(currentState.copy(dialog = DialogType.Account))
    }

    fun accessDenied() {
        setState(currentState.copy(dialog = DialogType.AccessDenied))
    }

    /**
     * Ignores emissions that arrive before initialization or before details exist. It uses the
     * emitted section, not the manager's current value, to rebuild the list.
     */
    private fun updateExhibitorSection(exhibitorSection: ExhibitorSection) {
        if (isInitialized) {
            val meData = meData ?: return
            setState(
                currentState.copy(
                    items = buildComponentList(
                        meData,
                        bookmarksButtonVisible,
                        exhibitorSection,
                    )
                )
            )
        }
    }

    /**
     * Maps each exhibitor action one to one onto its analytics target.
     */
    private fun ExhibitorAction.toAnalyticsTarget(): ExhibitorActionTarget = when (this) {
        ExhibitorAction.TeamMeetings -> ExhibitorActionTarget.TEAM_MEETINGS
        ExhibitorAction.TeamContacts -> ExhibitorActionTarget.TEAM_CONTACTS
        ExhibitorAction.RecommendedLeads -> ExhibitorActionTarget.RECOMMENDED_LEADS
        ExhibitorAction.ExportLeads -> ExhibitorActionTarget.EXPORT_LEADS
        ExhibitorAction.CompanyProfile -> ExhibitorActionTarget.COMPANY_PROFILE
        ExhibitorAction.ExhibitorCenter -> ExhibitorActionTarget.EXHIBITOR_CENTER
    }

    /**
     * Marks as selected the entry whose id equals the manager's selectedExhibitorId. For example,
     * ids A and B with B selected flag only B. With no selection, none are flagged.
     */
    private fun toExhibitorItem(exhibitors: List<ExhibitorItemData>): List<ExhibitorItem> {
        return exhibitors.map { item ->
            val exhibitor = item.exhibitor
            ExhibitorItem(
                exhibitor.details.id,
                exhibitor.details.name,
                exhibitor.details.logoUrl,
                exhibitor.details.id == exhibitorsSectionManager.selectedExhibitorId,
            )
        }
    }

    /**
     * The screen view is tracked with the community or event variant matching the current context.
     * refresh is called without waiting for that tracking coroutine.
     */
    fun onResume() {
        viewModelScope.launch {
            analyticsContextUseCase.trackScreenView(
                getContentContext(),
                { MeScreenViewed.WithoutContext },
                { MeScreenViewed.ForCommunity(it) },
                { MeScreenViewed.ForEvent(it) },
            )
        }
        refresh()
    }

    /**
     * The two middle Profile fields are always null here.
     */
    private fun toClientModel(profile: ProfileData): Profile {
        return Profile(
            profile.id,
            profile.personId,
            null,
            null,
            profile.imageUrl,
        )
    }

    // A selected event takes precedence over the selected community.
    private fun getContentContext(): ContentContext? {
        val communityId = selectedCommunityOrEventManager.communityId
        val eventId = selectedCommunityOrEventManager.eventId
        if (eventId != null) {
            return ContentContext.Event(eventId)
        }
        if (communityId != null) {
            return ContentContext.Community(communityId)
        }
        return null
    }

    /**
     * The picker is built from meData's membership list, not from the manager's flow, and only
     * when that list is Loaded. Empty or missing data leaves the picker as it is.
     */
    fun onExhibitorSectionClick() {
        when (val exhibitorsSection = meData?.exhibitorsWhereUserIsMember) {
            is ExhibitorsSectionData.Loaded -> {
                val exhibitorItems = toExhibitorItem(exhibitorsSection.data)
                setState(
                    currentState.copy(
                        exhibitorPicker = ExhibitorPicker.Shown(exhibitorItems.toImmutableList())
                    )
                )
            }

            is ExhibitorsSectionData.Empty,
            null,
            -> Unit
        }
    }

    /**
     * When the generator returns null, for example because details or a URL are missing, nothing
     * is tracked and nothing opens. The analytics event is only sent for a navigation that
     * actually happens, with pull to refresh off.
     */
    fun onExhibitorAction(action: ExhibitorAction) {
        val webViewData = exhibitorCenterWebViewDataGenerator.generateWebViewData(
            meData,
            appConfig?.exhibitorCenterUrl,
            exhibitorsSectionManager.selectedExhibitorId,
            action,
        ) ?: return

        analyticsTracker.track(ExhibitorActionClicked(action.toAnalyticsTarget()))
        navigateToWebView(
            url = webViewData.url,
            title = stringResourceProvider.get(webViewData.titleResId),
            pullToRefreshEnabled = false,
        )
    }

    /**
     * Hides the picker without changing the selected exhibitor.
     */
    fun clearSelection() {
        setState(currentState.copy(exhibitorPicker = ExhibitorPicker.Hidden))
    }

    /**
     * Hides the picker at once, then informs the manager. Any updated section reaches the list
     * through the exhibitorsSection flow.
     */
    fun onExhibitorChanged(exhibitorId: String) {
        setState(currentState.copy(exhibitorPicker = ExhibitorPicker.Hidden))
        viewModelScope.launch {
            exhibitorsSectionManager.onExhibitorSelected(exhibitorId)
        }
    }

    /**
     * The second value is true when a context is selected or bookmarks are visible. The third
     * tracks the context alone, and the fourth tracks bookmarks alone. For example, with no
     * context and bookmarks visible, the result is the edit flag, then true, false and true.
     */
    private fun buildButtonsState(
        isEditProfileButtonVisible: Boolean,
        myBookmarksButtonVisible: Boolean,
    ): ComponentsState {
        val isContextSelected = when (getContentContext()) {
            is ContentContext.Community,
            is ContentContext.Event,
            -> true

            null -> false
        }
        return ComponentsState(
            isEditProfileButtonVisible,
            isContextSelected || myBookmarksButtonVisible,
            isContextSelected,
            myBookmarksButtonVisible,
        )
    }

    /**
     * The button state is passed as a lambda, so the content context is read when the generator
     * calls it, not when this list is built.
     */
    private fun buildComponentList(
        meData: MeData,
        bookmarkButtonVisibility: Boolean,
        exhibitorSection: ExhibitorSection,
    ) = meScreenComponentListGenerator.generate(
        toClientModel(meData.profile),
        isUserLoggedIn(),
        { buildButtonsState(meData.toEditProfileVisible, bookmarkButtonVisibility) },
        meData.showFeatured,
        exhibitorSection,
    )

    /**
     * This public entry point opens My Schedule directly, skipping the event tab check used for
     * the fragment argument.
     */
    fun openMyScheduleTab() {
        openMyTabFromContext(Tab.MY_SCHEDULE)
    }

    /**
     * Unlike the argument path, this does not check that bookmarked exhibitors exist before
     * opening the tab.
     */
    fun openBookmarkedExhibitorsTab() {
        openMyBookmarksTab(TabType.BOOKMARKED_EXHIBITORS)
    }

    /**
     * Single-method factory so each screen supplies its own optional argument when it creates the
     * ViewModel.
     */
    fun interface Factory {
        fun create(meFragmentArgument: MeFragmentArgument?): MeViewModel
    }
}
