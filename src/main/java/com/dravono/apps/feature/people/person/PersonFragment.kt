/*
 * Loads a person and the user's meetings with them, then fills a static layout. A loading state
 * shows first, and an error message replaces it if either load fails. Each custom field gets its
 * own Compose view through PersonField, which picks a display by field type. The chat button and a
 * successful load are logged through PersonLogger. Arguments come from newInstance; the user id
 * and context are read lazily and must be present.
 */
package com.dravono.apps.feature.people.person

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import app.customfield.CustomFieldView
import app.customfield.DownloadAndRemoveButtonComposables
import app.customfield.renderRatingView
import app.customfield.renderTags
import com.dravono.apps.R
import com.dravono.apps.core.data.repository.PersonRepository
import com.dravono.apps.core.ui.adapter.customField.CustomField
import com.dravono.apps.core.ui.adapter.customField.MediaCustomField
import com.dravono.apps.core.ui.adapter.customField.RatingCustomField
import com.dravono.apps.core.ui.base.BaseViewModel
import com.dravono.apps.core.ui.base.ViewState
import com.dravono.apps.core.ui.utils.UiHelper
import com.dravono.apps.data.model.PersonContext
import com.dravono.apps.feature.myvisits.meet.MeetRepository
import com.dravono.apps.feature.people.PeopleNavigator
import items.TagsItem
import javax.inject.Inject
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.launch
import logging.PersonLogger
import theme.AppTheme
import timber.log.Timber

/** A person's page: who they are, their connection with the user, their biography and fields, the meetings with them, a chat. */
class PersonFragment : PersonFragmentBase<ViewState, BaseViewModel<ViewState>>() {

    @Inject lateinit var uiHelper: UiHelper
    @Inject lateinit var personRepository: PersonRepository
    @Inject lateinit var presenter: PersonPresenter
    @Inject lateinit var meetRepository: MeetRepository
    @Inject lateinit var peopleNavigator: PeopleNavigator
    @Inject lateinit var personLogger: PersonLogger

    /**
     * Read on first use; a missing argument throws.
     */
    private val userId by lazy { requireArguments().getString(ARG_USER_ID)!! }

    /**
     * getParcelable without a class argument is deprecated, and the suppression keeps it quiet.
     */
    @Suppress("DEPRECATION")
    private val personContext by lazy { requireArguments().getParcelable<PersonContext>(ARG_CONTEXT)!! }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_person, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val content = view.findViewById<View>(R.id.personContent)!!
        val message = view.findViewById<TextView>(R.id.messageText)!!
        // The name given by the opener shows during loading. The people screen passes an empty one
        // when it opens a person directly.
        view.findViewById<TextView>(R.id.nameText)!!.text = requireArguments().getString(ARG_NAME)
        uiHelper.showLoading(content, message, getString(R.string.loading))
        view.findViewById<View>(R.id.chatButton)!!.setOnClickListener {
            // Logged and opened without waiting for the person to load; the chat always asks for a
            // new conversation.
            personLogger.chatStarted(userId, personContext)
            peopleNavigator.openChat(requireActivity(), userId, true)
        }
        // Bound to the view's lifecycle, so the work stops when the view goes away.
        viewLifecycleOwner.lifecycleScope.launch {
            // Loads the person and then the meetings, one after the other, and a failure in either
            // shows the error instead of any content. Meetings are filtered by event only in an
            // event context; otherwise null is passed.
            runCatching {
                personRepository.getPerson(userId, personContext) to
                    meetRepository.getMeetings(userId, (personContext as? PersonContext.Event)?.eventId)
            }.onSuccess { (details, meetings) ->
                personLogger.personViewed(userId, personContext)
                view.findViewById<TextView>(R.id.nameText)!!.text = presenter.title(details)
                view.findViewById<TextView>(R.id.statusText)!!.text = presenter.subtitle(details)
                view.findViewById<TextView>(R.id.bioText)!!.text = details.peopleViewFeaturedCard.biography
                val fields = view.findViewById<LinearLayout>(R.id.fieldsContainer)!!
                // Cleared first so that field views are not added twice.
                fields.removeAllViews()
                presenter.fields(details).forEach { (field, value) ->
                    fields.addView(ComposeView(requireContext()).apply { setContent { PersonField(field, value) } })
                }
                view.findViewById<TextView>(R.id.meetingsText)!!.text = presenter.meetings(meetings)
                uiHelper.showContent(content, message)
            }.onFailure {
                Timber.e(it)
                // Uses the failure's own message when it has one, else the generic error.
                uiHelper.showError(content, message, it.message ?: getString(R.string.generic_error))
            }
        }
    }

    /** A field through the display part of its kind: a rating's stars, tags, a file with its download button, or its text. */
    @Composable
    private fun PersonField(field: CustomField, value: String) = when (field) {
        is RatingCustomField -> renderRatingView(field.title, field.rating!!)
        is TagsItem -> renderTags(field.title, field.tags.toImmutableList())
        is MediaCustomField -> CustomFieldView(field.title) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The text takes the remaining width, so the button stays at the end of the row.
                Text(value, Modifier.weight(1f), color = AppTheme.colors.textPrimary)
                // Opens the file's url in whichever app handles viewing it; the url is asserted
                // non-null.
                IconButton(
                    onClick = { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(field.value!!.url))) },
                    content = DownloadAndRemoveButtonComposables.lambdaDownloadIcon,
                )
            }
        }
        else -> CustomFieldView(field.title) { Text(value, color = AppTheme.colors.textPrimary) }
    }

    companion object {
        private const val ARG_USER_ID = "userId"
        private const val ARG_CONTEXT = "personContext"
        private const val ARG_NAME = "name"

        /**
         * The context goes into the bundle as a Parcelable, which is what the lazy read above
         * expects.
         */
        fun newInstance(userId: String, personContext: PersonContext, name: String) =
            PersonFragment().apply { arguments = bundleOf(ARG_USER_ID to userId, ARG_CONTEXT to personContext, ARG_NAME to name) }
    }
}
