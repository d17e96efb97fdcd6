package com.dravono.apps.feature.people.person

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.dravono.apps.R
import com.dravono.apps.core.data.repository.PersonRepository
import com.dravono.apps.core.ui.base.BaseViewModel
import com.dravono.apps.core.ui.base.ViewState
import com.dravono.apps.core.ui.utils.UiHelper
import com.dravono.apps.data.model.PersonContext
import com.dravono.apps.feature.myvisits.meet.MeetRepository
import com.dravono.apps.feature.people.PeopleNavigator
import javax.inject.Inject
import kotlinx.coroutines.launch
import logging.PersonLogger
import timber.log.Timber

/** A person's page: who they are, their connection with the user, their biography and fields, the meetings with them, a chat. */
class PersonFragment : PersonFragmentBase<ViewState, BaseViewModel<ViewState>>() {

    @Inject lateinit var uiHelper: UiHelper
    @Inject lateinit var personRepository: PersonRepository
    @Inject lateinit var presenter: PersonPresenter
    @Inject lateinit var meetRepository: MeetRepository
    @Inject lateinit var peopleNavigator: PeopleNavigator
    @Inject lateinit var personLogger: PersonLogger

    private val userId by lazy { requireArguments().getString(ARG_USER_ID)!! }

    @Suppress("DEPRECATION")
    private val personContext by lazy { requireArguments().getParcelable<PersonContext>(ARG_CONTEXT)!! }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_person, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val content = view.findViewById<View>(R.id.personContent)!!
        val message = view.findViewById<TextView>(R.id.messageText)!!
        view.findViewById<TextView>(R.id.nameText)!!.text = requireArguments().getString(ARG_NAME)
        uiHelper.showLoading(content, message, getString(R.string.loading))
        view.findViewById<View>(R.id.chatButton)!!.setOnClickListener {
            personLogger.chatStarted(userId, personContext)
            peopleNavigator.openChat(requireActivity(), userId, true)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                personRepository.getPerson(userId, personContext) to
                    meetRepository.getMeetings(userId, (personContext as? PersonContext.Event)?.eventId)
            }.onSuccess { (details, meetings) ->
                personLogger.personViewed(userId, personContext)
                view.findViewById<TextView>(R.id.nameText)!!.text = presenter.title(details)
                view.findViewById<TextView>(R.id.statusText)!!.text = presenter.subtitle(details)
                view.findViewById<TextView>(R.id.bioText)!!.text = details.peopleViewFeaturedCard.biography
                val fields = view.findViewById<LinearLayout>(R.id.fieldsContainer)!!
                fields.removeAllViews()
                presenter.fields(details).forEach { (title, value) ->
                    fields.addView(TextView(requireContext()).apply { text = getString(R.string.field_value, title, value) })
                }
                view.findViewById<TextView>(R.id.meetingsText)!!.text = presenter.meetings(meetings)
                uiHelper.showContent(content, message)
            }.onFailure {
                Timber.e(it)
                uiHelper.showError(content, message, it.message ?: getString(R.string.generic_error))
            }
        }
    }

    companion object {
        private const val ARG_USER_ID = "userId"
        private const val ARG_CONTEXT = "personContext"
        private const val ARG_NAME = "name"

        fun newInstance(userId: String, personContext: PersonContext, name: String) =
            PersonFragment().apply { arguments = bundleOf(ARG_USER_ID to userId, ARG_CONTEXT to personContext, ARG_NAME to name) }
    }
}
