/*
 * Draws the Me screen in Compose from MeViewModel's view state and carries out the view model's
 * one-off actions. The view model factory and the theme's colours come through a Hilt entry point.
 * The view model is created once per fragment with the screen's start argument. The view then
 * observes its state and actions for the view's lifetime and asks it to initialize only the first
 * time. Clicks on rows and dialogs call straight back into the view model, which answers with new
 * state or actions.
 */
package com.dravono.apps.android.ui.me

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dravono.apps.android.compose.components.ExhibitorAction
import com.dravono.apps.android.compose.components.MeScreenItem
import coloring.ColoringManager
import com.dravono.apps.core.ui.utils.LocationProperties
import com.dravono.apps.core.ui.utils.linkRouter
import com.dravono.apps.data.model.PersonContext
import com.dravono.apps.feature.people.list.PeopleListActivity
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import person.PersonNavigation
import strings.R
import theme.AppTheme
import theme.AppTypography

/**
 * The Me screen: the signed-in user's profile and sections, the exhibitor teams, settings, the legal documents
 * and logout, drawn from [MeViewModel]'s state; its one-off actions open pages and dialogs.
 */
class MeFragment : Fragment() {

    /**
     * Reached through the application context on each use of entryPoint; it supplies the view
     * model factory and the colour manager used by the theme.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface MeEntryPoint {
        val meViewModelFactory: MeViewModel.Factory
        val coloringManager: ColoringManager
    }

    /**
     * This is a getter, so each access looks the entry point up again; requireContext means it
     * works only while the fragment is attached.
     */
    private val entryPoint: MeEntryPoint
        get() = EntryPointAccessors.fromApplication(requireContext().applicationContext, MeEntryPoint::class.java)

    /**
     * The factory runs only when this fragment's ViewModelStore has no MeViewModel yet, so the
     * argument is read once; an absent or unrecognised argument string gives null.
     */
    val viewModel: MeViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                entryPoint.meViewModelFactory.create(arguments?.getString(ARGUMENT)?.let(::toArgument)) as T
        })[MeViewModel::class.java]
    }

    /**
     * Compose state: each value the observer assigns here makes MeScreen recompose.
     */
    private var state by mutableStateOf(MeScreenState())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent { AppTheme(entryPoint.coloringManager) { MeScreen(state) } }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers bound to the view's lifecycle are removed when the view is destroyed and added
        // again with each new view.
        viewModel.viewState.observe(viewLifecycleOwner) { state = it }
        viewModel.actions.observe(viewLifecycleOwner, ::handleAction)
        // The view model outlives the view, so a recreated view does not initialize it a second
        // time.
        if (!viewModel.isInitialized) viewModel.initialize()
    }

    override fun onResume() {
        super.onResume()
        // Forwards every resume to the view model, not only the first.
        viewModel.onResume()
    }

    /**
     * The language prompt names the suggested language by its resource and the current one as
     * given. Accepting calls changeLanguage, and declining calls updateLanguageOnServer.
     */
    private fun handleAction(action: MeScreenAction) {
        when (action) {
            is MeScreenAction.NavigateToWebView ->
                requireContext().linkRouter.handleLinkInFragment(this, action.url, LocationProperties(title = action.title))
            is MeScreenAction.ShowLanguageChange -> AlertDialog.Builder(requireContext())
                .setTitle(R.string.language_change_title)
                .setMessage(getString(R.string.language_change_message, getString(action.language.languageNameRes), action.currentLanguageName))
                .setPositiveButton(R.string.language_change_accept) { _, _ -> viewModel.changeLanguage(action.language) }
                .setNegativeButton(R.string.language_change_keep) { _, _ -> viewModel.updateLanguageOnServer() }
                .show()
            // Once the language is set, the screen's data is reloaded.
            MeScreenAction.LanguageSet -> viewModel.refresh()
            is MeScreenAction.ShowPersonData -> (action.destination as PersonNavigation.Details).let { person ->
                (person.personContext as? PersonContext.Event)?.let {
                    // Only a person seen in an event context opens. The destination is expected to
                    // be Details, and any other person context does nothing.
                    startActivity(PeopleListActivity.createPersonIntent(requireContext(), it.eventId, person.userId))
                }
            }
            // Restarts from the app's launch activity with NEW_TASK and CLEAR_TASK, which removes
            // every activity of the current task; if there is no launch intent, nothing happens.
            MeScreenAction.LogOutSuccess -> {
                val context = requireContext()
                context.packageManager.getLaunchIntentForPackage(context.packageName)
                    ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    ?.let(::startActivity)
            }
            // The tabs, contacts, chat and settings screens belong to the hosts that have them.
            else -> Unit
        }
    }

    @Composable
    private fun MeScreen(state: MeScreenState) {
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
            if (state.isLoading) Text(stringResource(R.string.me_loading))
            state.error?.let { Text(it, color = AppTheme.colors.primary) }
            state.items.forEach { Item(it) }
        }
        // At most one dialog type and one exhibitor picker come from the state; dismissing the
        // picker clears the selection in the view model.
        state.dialog?.let { Dialog(it) }
        (state.exhibitorPicker as? ExhibitorPicker.Shown)?.let { picker ->
            AlertDialog(
                onDismissRequest = viewModel::clearSelection,
                confirmButton = {},
                title = { Text(stringResource(R.string.me_choose_team)) },
                text = {
                    Column {
                        // The chosen team is marked with a check mark, and tapping any row reports
                        // its id, even the row already chosen.
                        picker.exhibitors.forEach { exhibitor ->
                            Row(exhibitor.name + if (exhibitor.isSelected) " ✓" else "") { viewModel.onExhibitorChanged(exhibitor.id) }
                        }
                    }
                },
            )
        }
    }

    @Composable
    private fun Item(item: MeScreenItem) {
        when (item) {
            is MeScreenItem.ProfileItem -> {
                Text(item.name, style = AppTypography.h3Bold, color = AppTheme.colors.textPrimary)
                // ComponentListGenerator fills this field with the position and company line,
                // which is null when both are missing.
                item.email?.let { Text(it, color = AppTheme.colors.textSecondary) }
                // Each shortcut row appears only when its flag in the item's buttons state is set.
                if (item.buttons.isEditProfileButtonVisible) Row(stringResource(R.string.me_view_profile), viewModel::showPersonData)
                if (item.buttons.areShortcutsVisible) Row(stringResource(R.string.me_contacts), viewModel::openMyContacts)
                if (item.buttons.isScheduleButtonVisible) Row(stringResource(R.string.me_schedule), viewModel::openMyScheduleTab)
                if (item.buttons.isBookmarksButtonVisible) Row(stringResource(R.string.me_bookmarks), viewModel::openBookmarkedExhibitorsTab)
            }
            MeScreenItem.LoggedOutItem -> Text(stringResource(R.string.me_logged_out))
            is MeScreenItem.ExhibitorsItem -> {
                Section(stringResource(R.string.me_exhibitor_team))
                // A null name draws an empty row that can still be clicked.
                Row(item.exhibitorName.orEmpty(), viewModel::onExhibitorSectionClick)
                // ComponentListGenerator always passes isEnabled = true, so the action rows show
                // whenever this item is present.
                if (item.exhibitorWebView.isEnabled) {
                    ExhibitorAction.all.forEach { action -> Row(stringResource(action.titleRes), { viewModel.onExhibitorAction(action) }) }
                }
            }
            MeScreenItem.FeaturedItem -> Unit
            MeScreenItem.SettingsItem -> {
                Section(stringResource(R.string.me_settings))
                Row(stringResource(R.string.me_settings), viewModel::openSettings)
                Row(stringResource(R.string.me_account), viewModel::openAccount)
                Row(stringResource(R.string.me_support), viewModel::openSupport)
            }
            is MeScreenItem.LegalItem -> {
                Section(stringResource(R.string.me_legal))
                // One row per document in the item's list; ComponentListGenerator passes every
                // LegalDocumentType in declaration order.
                item.documents.forEach { type -> Row(stringResource(type.titleRes), { viewModel.openLegalDocument(type) }) }
            }
            MeScreenItem.LogoutItem -> Row(stringResource(R.string.me_logout), viewModel::logOut)
        }
    }

    @Composable
    private fun Dialog(type: DialogType) {
        // Keyed on the type and on the fragment's whole state, so a dismissed dialog shows again
        // whenever a new, unequal state arrives that still names a dialog.
        var shown by remember(type, state) { mutableStateOf(true) }
        if (!shown) return
        // Each type gives a message and an optional confirm button as a (label, click) pair;
        // AccessDenied has none, so only the close button shows.
        val (message, action) = when (type) {
            DialogType.Support -> R.string.me_support_message to (R.string.contact_us to { viewModel.openLegalDocument(LegalDocumentType.CONTACT_US) })
            DialogType.Account -> R.string.me_account_message to (R.string.me_logout to viewModel::logOut)
            DialogType.AccessDenied -> R.string.me_access_denied to null
        }
        AlertDialog(
            onDismissRequest = { shown = false },
            text = { Text(stringResource(message)) },
            confirmButton = {
                action?.let { (label, onClick) -> TextButton({ shown = false; onClick() }) { Text(stringResource(label)) } }
            },
            dismissButton = { TextButton({ shown = false }) { Text(stringResource(R.string.me_close)) } },
        )
    }

    @Composable
    private fun Section(title: String) {
        HorizontalDivider(Modifier.padding(vertical = 8.dp))
        Text(title, style = AppTypography.H4.regular, color = AppTheme.colors.primary)
    }

    /**
     * The whole width is the click target, with 8dp of vertical padding.
     */
    @Composable
    private fun Row(label: String, onClick: () -> Unit) {
        Text(label, Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp), color = AppTheme.colors.textPrimary)
    }

    /**
     * This `when` has no else, so a new LegalDocumentType fails to compile until it gets a title
     * here.
     */
    private val LegalDocumentType.titleRes: Int
        get() = when (this) {
            LegalDocumentType.LEGAL_NOTICE -> R.string.legal_notice
            LegalDocumentType.COOKIE_POLICY -> R.string.cookie_policy
            LegalDocumentType.PRIVACY_POLICY -> R.string.privacy_policy
            LegalDocumentType.TERMS_OF_USE -> R.string.terms_of_use
            LegalDocumentType.RESOURCE_CENTER -> R.string.resource_center
            LegalDocumentType.CONTACT_US -> R.string.contact_us
        }

    /**
     * Also exhaustive: a new ExhibitorAction needs a title here before the code compiles.
     */
    private val ExhibitorAction.titleRes: Int
        get() = when (this) {
            ExhibitorAction.TeamMeetings -> R.string.exhibitor_team_meetings
            ExhibitorAction.TeamContacts -> R.string.exhibitor_team_contacts
            ExhibitorAction.RecommendedLeads -> R.string.exhibitor_recommended_leads
            ExhibitorAction.ExportLeads -> R.string.exhibitor_export_leads
            ExhibitorAction.CompanyProfile -> R.string.exhibitor_company_profile
            ExhibitorAction.ExhibitorCenter -> R.string.exhibitor_center
        }

    companion object {
        /**
         * The Bundle key under which newInstance stores the start argument and from which the view
         * model factory reads it.
         */
        private const val ARGUMENT = "me_argument"

        /** The Me screen opening on [argument]'s section: "contacts", or none for the profile. */
        fun newInstance(argument: String? = null) = MeFragment().apply { arguments = Bundle().apply { putString(ARGUMENT, argument) } }

        /**
         * Only "contacts" and "profile" are recognised, matched exactly; anything else opens the
         * screen with no argument.
         */
        private fun toArgument(name: String): MeFragmentArgument? = when (name) {
            "contacts" -> MeFragmentArgument.OpenMyContacts
            "profile" -> MeFragmentArgument.OpenMyProfile
            else -> null
        }
    }
}
