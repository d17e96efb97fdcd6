/*
 * Shows a group chat's details, with its title, its participant list and a leave button, and sends
 * user actions to a view model. onCreate gives the view model the chat room id from the arguments
 * and starts it before any view exists. Each view state then refills the list, sets the title and
 * toggles a loading dialog. A stream of back counts pops that many screens plus one, and chat
 * events open profile, chat or person screens through the injected navigator.
 */
package com.dravono.apps.feature.chat.chatroom.detail.group

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import chatbase.BaseChatFragment
import chatbase.ChatViewState
import chatbase.ParticipantItem
import chat.ChatNavigator
import chatbinding.GroupChatDetailsBinding
import coloring.Coloring
import com.dravono.apps.EventApplication
import com.dravono.apps.core.ui.base.ThemedAlertDialogBuilder
import com.dravono.apps.core.ui.base.ToolbarProvider
import com.dravono.apps.core.ui.base.viewBinding
import com.dravono.apps.core.ui.utils.applyPaddingFromInsets
import com.dravono.apps.core.ui.utils.showToast
import com.dravono.apps.feature.chat.R
import com.dravono.apps.feature.chat.chatroom.LoadingDialog
import javax.inject.Inject
import kotlin.Lazy
import people.EntityMapper
import io.reactivex.rxjava3.kotlin.subscribeBy
import android.content.Context

class GroupChatDetailsFragment : BaseChatFragment<ChatViewState, GroupChatDetailsViewModel>(), ToolbarProvider,
    ParticipantViewHolder.ParticipantCallbacks {

    private val adapter = ChatDetailsAdapter(this)

    /**
     * The arguments are read only on first access, which happens in onCreate, where the chat room
     * id is needed.
     */
    private val args: Lazy<GroupChatDetailsArgs> = lazy { GroupChatDetailsArgs.fromBundle(requireArguments()) }
    /**
     * Clearing the adapter when the binding is released keeps the RecyclerView from holding onto
     * the adapter after the view is gone.
     */
    private val bindingDelegate = viewBinding<GroupChatDetailsBinding> { it.participantsRecyclerView.adapter = null }
    private var binding by bindingDelegate

    @Inject
    lateinit var navigator: ChatNavigator

    /**
     * Dispatch view model chat events.
     */
    private fun onChatEvents(event: GroupChatEvent) = when (event) {
        is GroupChatEvent.ProfileEvent -> startActivity(navigator.getProfileIntent(requireContext(), event.attendeeId))
        is GroupChatEvent.ChatLinkEvent -> startActivity(
            navigator.getChatIntent(
                requireContext(),
                event.chatId,
                event.chatTitle
            )
        )
        is GroupChatEvent.FileEvent -> startActivity(
            navigator.getPersonIntent(requireContext(), EntityMapper.toEventPersonEntity(event.attendee))
        )
    }

    /**
     * The !! makes a null back count throw, so the stream is expected never to emit null.
     */
    private fun onBackCountChanged(backCount: Int?) = popBackStackTimes(backCount!!)

    // Pops the back stack backCount + 1 times.
    private fun popBackStackTimes(backCount: Int) {
        var i = 0
        // With backCount 0 the loop still pops once and leaves this screen; with 2 it pops three
        // times.
        while (i <= backCount) {
            findNavController().popBackStack()
            i++
        }
    }

    private fun onLeaveClick(view: View) {
        showLeaveDialog()
    }

    /**
     * Call this method on leave button click.
     */
    private fun showLeaveDialog() {
        // The confirmation dialog appears only while online; offline, the user gets an error toast
        // and nothing is sent.
        when (connectivity.isOnline()) {
            true -> {
                ThemedAlertDialogBuilder(requireContext(), R.style.DialogCenteredChat)
                    .setTitle(R.string.dialog_chat_leave_private_title)
                    .setMessage(R.string.dialog_chat_leave_private_description)
                    .setNegativeButton(R.string.action_cancel, ::dismissDialog)
                    .setPositiveButton(R.string.action_leave, ::onLeaveConfirmed)
                    .show()
            }
            false -> context?.showToast(R.string.errors_leave_chat_unknown)
        }
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Call if the user confirmed that they wish to leave the chat.
     */
    private fun onLeaveConfirmed(dialog: DialogInterface, which: Int) {
        // The dialog is closed before the view model is asked to leave the chat.
        dialog.dismiss()
        viewModel.leaveChat()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context.applicationContext as EventApplication).appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The room id has to be set before start() so that the view model works on the right chat.
        viewModel.setChatRoomId(args.value.chatRoomId)
        viewModel.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GroupChatDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun createViewModel(): GroupChatDetailsViewModel {
        // Scoping the provider to this fragment gives one view model per fragment instance, and it
        // survives configuration changes.
        return ViewModelProvider(this)[GroupChatDetailsViewModel::class.java]
    }

    override fun getToolbar(): Toolbar {
        return binding.toolbarLayout.toolbarContainer.toolbarView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getToolbar().title = getString(R.string.chat_details_toolbar_title)

        addDisposable(
            viewModel
                .backCountChanges()
                .subscribeBy { backCount: Int? -> onBackCountChanged(backCount) }
        )

        binding.let {
            with(it) {
                participantsRecyclerView.adapter = adapter
                participantsRecyclerView.layoutManager = LinearLayoutManager(context)
                leaveButton.setOnClickListener(::onLeaveClick)
                // Turning clipping off lets content scroll through the inset padding applied on
                // the next line instead of being cut at its edge.
                groupChatDetailsNestedScrollView.clipToPadding = false
                groupChatDetailsNestedScrollView.applyPaddingFromInsets()
            }
        }

        // Observing with viewLifecycleOwner stops event delivery when the view is destroyed, even
        // while the fragment lives on.
        viewModel.chatEvents().observe(viewLifecycleOwner, ::onChatEvents)
    }

    override fun render(viewState: ChatViewState) {
        // The title and loading state are applied on every render, together with the list.
        adapter.submitList(viewState.items())
        binding.titleText.text = viewState.title()
        // show or hide the loading dialog
        setLoadingDialog(viewState.isLoading())
    }

    override fun applyColoring(coloring: Coloring) {
        super.applyColoring(coloring)
        // Rows read this coloring only when they are bound, so rows already on screen keep their
        // old colors until they are bound again.
        adapter.coloring = coloring
    }

    /**
     * Call when a person row is clicked.
     */
    override fun onParticipantClick(participant: ParticipantItem) {
        viewModel.onParticipantSelected(participant)
    }

    /**
     * The fixed tag lets repeated calls find and show or hide the same dialog.
     */
    private fun setLoadingDialog(show: Boolean) { LoadingDialog.show(this, "loadingDialog", show) }

    companion object
}
