/*
 * Holds the Me screen's view state, the one-shot actions the screen reacts to, and the arguments
 * that pick what it opens first. Every field of the state has a default, so a fresh state shows no
 * blocks, is not loading, and has no error, no dialog and a hidden picker. A change is expressed
 * by copying the state with new values.
 */
package com.dravono.apps.android.ui.me

import com.dravono.apps.android.compose.components.MeScreenItem
import com.dravono.apps.android.compose.components.me.ExhibitorItem
import com.dravono.apps.core.data.model.ContentContext
import com.dravono.apps.core.ui.base.ViewState
import kotlinx.collections.immutable.ImmutableList
import language.BackendLanguage
import myvisits.Tab
import myvisits.TabType
import person.PersonNavigation

/** What the Me screen shows: its blocks, whether it loads, an error, a dialog and the exhibitor picker. */
data class MeScreenState(
    val items: List<MeScreenItem> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val dialog: DialogType? = null,
    val exhibitorPicker: ExhibitorPicker = ExhibitorPicker.Hidden,
) : ViewState

/**
 * The dialogs the Me screen can show on top; the state's dialog is null when none is showing.
 */
sealed class DialogType {
    data object Support : DialogType()
    data object Account : DialogType()
    data object AccessDenied : DialogType()
}

/**
 * The exhibitor picker is either hidden or shown with the list to choose from, so a shown picker
 * always carries its exhibitors.
 */
sealed class ExhibitorPicker {
    data object Hidden : ExhibitorPicker()
    data class Shown(val exhibitors: ImmutableList<ExhibitorItem>) : ExhibitorPicker()
}

/** What the Me screen opens or does once. */
sealed class MeScreenAction {
    /**
     * pullToRefreshEnabled is handed on to the web view screen as given.
     */
    data class NavigateToWebView(val url: String, val title: String, val pullToRefreshEnabled: Boolean) : MeScreenAction()
    data class OpenMyTab(val contentContext: ContentContext, val tab: Tab) : MeScreenAction()
    data class OpenBookmarkedTab(val contentContext: ContentContext, val tab: TabType) : MeScreenAction()
    /**
     * Carries the language to change and the name of the current one, for display.
     */
    data class ShowLanguageChange(val language: BackendLanguage, val currentLanguageName: String) : MeScreenAction()
    data object LanguageSet : MeScreenAction()
    data class ShowPersonData(val destination: PersonNavigation) : MeScreenAction()
    data object OpenChat : MeScreenAction()
    data object CloseSheet : MeScreenAction()
    data object AccountAction : MeScreenAction()
    data object OpenMyContacts : MeScreenAction()
    data object OpenSettings : MeScreenAction()
    data object LogOutSuccess : MeScreenAction()
}

/** The legal documents and the contact page the Me screen lists. */
enum class LegalDocumentType { LEGAL_NOTICE, COOKIE_POLICY, PRIVACY_POLICY, TERMS_OF_USE, RESOURCE_CENTER, CONTACT_US }

/** What the Me screen opens first. */
sealed class MeFragmentArgument {
    data object OpenMyProfile : MeFragmentArgument()
    data object OpenMyContacts : MeFragmentArgument()
    /**
     * OpenMySchedule carries a Tab and OpenMyBookmarks a TabType, matching the tab types of
     * OpenMyTab and OpenBookmarkedTab among the actions.
     */
    data class OpenMySchedule(val tab: Tab) : MeFragmentArgument()
    data class OpenMyBookmarks(val tab: TabType) : MeFragmentArgument()
}
