/*
 * Runs one chat channel screen: the message list, the composer with @-mentions, attachments,
 * reactions, message actions, and starting or joining video calls. The fragment arguments are
 * turned into a ChatInitMode by chatRoomSource(), and it is passed to the view model in onCreate.
 * Each new ChannelViewState then reaches onStateChanged, which updates the list extras, the send
 * permission, the options-menu state and any call room. User actions are forwarded to view model
 * methods. One-off ChatRoomEvents come back through channelEvents and start other activities. The
 * parent fragment, when it implements ChannelListener, receives the title, dimming and close
 * requests. selectedMessage is set on a long press and read by every message-action callback until
 * the action dialog is dismissed.
 */
package com.dravono.apps.feature.chat.chatroom.channel

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.OpenDocument
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.result.contract.ActivityResultContracts.TakePicture
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.core.view.drawToBitmap
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chat.ChatNavigator
import chat.R
import chatmenu.ChatMenu
import chatmenu.ChatMenuItem
import android.content.Intent
import chatmodel.AttachmentMessage
import chatmodel.CallRoom
import chatmodel.CallRoomMessage
import chatmodel.ChatCallRoom
import chatmodel.ChatItem
import chatmodel.ImageMessage
import chatmodel.InfoMessage
import chatmodel.Mention
import chatmodel.Message
import chatmodel.MessageStatus
import chatmodel.NoCallRoom
import chatmodel.Participant
import chatmodel.PollMessage
import chatmodel.SendableMessage
import chatmodel.TextMessage
import chatmodel.UserParticipant
import chatmodel.VonageCallRoom
import coloring.Coloring
import coloring.primary
import com.dravono.apps.EventApplication
import com.dravono.apps.core.ui.base.FullScreenDialogBuilder
import com.dravono.apps.core.ui.base.viewBinding
import com.dravono.apps.core.ui.utils.applyColoring
import com.dravono.apps.core.ui.utils.applyDefaultPadding
import com.dravono.apps.core.ui.utils.fadeIn
import com.dravono.apps.core.ui.utils.fadeOut
import com.dravono.apps.core.ui.utils.getColorCompat
import com.dravono.apps.core.ui.utils.hasPermission
import com.dravono.apps.core.ui.utils.launchDelayedInViewLifecycle
import com.dravono.apps.core.ui.utils.onTextChanged
import com.dravono.apps.core.ui.utils.showToast
import com.dravono.apps.core.ui.web.web.WebViewActivity
import com.dravono.apps.core.ui.web.web.WebViewConfig
import com.dravono.apps.core.ui.web.web.WebViewMode
import com.dravono.apps.feature.chat.chatroom.ChatInitMode
import com.dravono.apps.feature.chat.chatroom.ChatRoomEvent
import com.dravono.apps.feature.chat.chatroom.LoadingDialog
import com.dravono.apps.feature.chat.chatroom.MessageActionsDialog
import com.dravono.apps.feature.chat.chatroom.MessageInputEditText
import com.dravono.apps.feature.chat.databinding.FragmentChannelBinding
import com.dravono.apps.feature.chat.video.VonageVideoActivity
import download.DownloadManager
import people.EntityMapper
import fileprovider.FileProviderUriGenerator
import itemanimator.ChatItemAnimator
import kotlinx.coroutines.Job
import listscreen.ListScreenViews
import logging.Log
import mentions.MentionSearch
import mentions.MentionsFragment

class ChannelFragment :
    BaseChatFragment<ChatItem, ChannelViewState, ChannelViewModel>(),
    ChannelAdapter.Callbacks, ChatMenu.Listener,
    MessageActionsDialog.Callbacks, MessageInputEditText.Callbacks,
    MentionSearch.Listener {

    /**
     * Two factories, one per way of opening a channel. Each sets only its own key, and
     * chatRoomSource() tells the two apart by whether the chat room id is present.
     */
    companion object {
        private const val ARG_CHAT_ROOM_ID = "chat_room_id"
        private const val ARG_IS_PUBLIC = "is_public"
        private const val ARG_EVENT_ID = "event_id"
        private const val ARG_START_VIDEO = "start_video"
        private const val ARG_USER_ID = "user_id"

        /**
         * No user id is stored here, so chatRoomSource() builds ChatInitMode.ById from the id and
         * the public flag.
         */
        fun newChatRoomInstance(chatRoomId: String, isPublic: Boolean, initVideoCall: Boolean): ChannelFragment {
            return ChannelFragment().apply {
                arguments = bundleOf(
                    ARG_CHAT_ROOM_ID to chatRoomId,
                    ARG_IS_PUBLIC to isPublic,
                    ARG_START_VIDEO to initVideoCall,
                )
            }
        }

        /**
         * No chat room id is stored here, so chatRoomSource() falls back to ChatInitMode.ByUser.
         * eventId may be null and is kept as a null entry.
         */
        fun newUserInstance(userId: String, eventId: String?, startVideo: Boolean): ChannelFragment {
            return ChannelFragment().apply {
                arguments = bundleOf(
                    ARG_USER_ID to userId,
                    ARG_EVENT_ID to eventId,
                    ARG_START_VIDEO to startVideo,
                )
            }
        }
    }

    /**
     * Implemented by the parent fragment, which onAttach looks up. setDimmed has an empty default
     * body, so implementers may ignore dimming.
     */
    interface ChannelListener {
        fun setDimmed(isDimmed: Boolean) {
        }

        fun onCloseRequested()
        fun setTitle(title: String)
        fun showEmptyState()
        fun onNewMessage()
    }

    /**
     * When the binding is released, the adapter is detached from the RecyclerView, because
     * messageAdapter lives as long as the fragment.
     */
    private var binding: FragmentChannelBinding by viewBinding { it.recyclerView.adapter = null }

    /**
     * The delayed job that slides the sticky header back into place. scheduleHeaderRemoval cancels
     * any earlier job first, so at most one job is pending.
     */
    private var headerRemovalJob: Job? = null
    /**
     * Set in onMessageLongClick and cleared in onMessageMenuDismissed. The action-dialog callbacks
     * return early or hide items while it is null.
     */
    private var selectedMessage: Message? = null

    /**
     * Guards the automatic call start requested through the start_video argument. See
     * onStateChanged.
     */
    private var videoCallStarted: Boolean = false

    /**
     * Copied from each state. confirmDeleteChannel refuses to run while it is null, because the
     * delete-channel title is formatted with it.
     */
    private var channelName: String? = null
    /**
     * Read by onPrepareMenu. While it is null, all five channel menu items stay hidden.
     */
    private var menuState: MenuOptionsState? = null
    /**
     * Remembered because the TakePicture result only reports success as a Boolean, not the URI.
     */
    private var cameraImageUri: Uri? = null

    private var canSend: Boolean = true
        set(value) {
            // Invalidates the options menu only when the value actually changes. Assigning the
            // same value does nothing.
            if (value != field) {
                field = value
                activity?.invalidateOptionsMenu()
            }
        }

    private var listener: ChannelListener? = null
    /**
     * These three lateinit fields are filled by appComponent.inject in onAttach and must not be
     * read before that.
     */
    lateinit var fileProviderUriGenerator: FileProviderUriGenerator
    lateinit var downloadManager: DownloadManager
    lateinit var navigator: ChatNavigator

    /**
     * Re-checked on every read, so a permission granted or revoked in the meantime is seen.
     */
    private val hasCameraPermission: Boolean
        get() = requireContext().hasPermission(Manifest.permission.CAMERA)

    /**
     * Created once per fragment and kept across view recreation. The binding release hook detaches
     * it from the old RecyclerView.
     */
    private val messageAdapter = ChannelAdapter(this)

    /**
     * Read through arguments?, so this yields null instead of throwing. isPublic and startVideo
     * use requireArguments() and throw when no arguments were set.
     */
    private val chatRoomId: String? by lazy {
        arguments?.getString(ARG_CHAT_ROOM_ID)
    }

    private val isPublic: Boolean by lazy {
        requireArguments().getBoolean(ARG_IS_PUBLIC, false)
    }

    private val userId: String? by lazy {
        arguments?.getString(ARG_USER_ID)
    }

    private val eventId: String? by lazy {
        arguments?.getString(ARG_EVENT_ID)
    }

    private val startVideo: Boolean by lazy {
        requireArguments().getBoolean(ARG_START_VIDEO, false)
    }

    /**
     * A single MentionsFragment instance is reused; its isAdded state decides whether it must be
     * added again or popped.
     */
    private val participantsFragment by lazy { MentionsFragment.newInstance() }

    /**
     * Registered in onViewCreated with viewLifecycleOwner, so it is removed together with the
     * view.
     */
    private val menuProvider: MenuProvider = object : MenuProvider {
        override fun onPrepareMenu(menu: Menu) {
            super.onPrepareMenu(menu)
            // Each item's visibility comes from menuState; a missing state or flag hides the item.
            menu.findItem(R.id.video_call).isVisible = menuState?.showStartVideoCall ?: false
            menu.findItem(R.id.open_profile).isVisible = menuState?.showOpenProfile ?: false
            menu.findItem(R.id.delete).isVisible = menuState?.showDeleteChannel ?: false
            menu.findItem(R.id.close).isVisible = menuState?.showOpenDiscussionDetails ?: false
            menu.findItem(R.id.leave).isVisible = menuState?.showLeaveChannel ?: false
        }

        // Returning false for unknown ids leaves those items to other menu handlers.
        override fun onMenuItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.video_call -> startVideoCall()
                R.id.delete -> confirmDeleteChannel()
                R.id.leave -> confirmLeaveChannel()
                R.id.open_profile -> openChannelProfile()
                R.id.close -> notifyCloseRequested()
                else -> return false
            }
            return true
        }

        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.channel_menu, menu)
        }
    }

    /**
     * Keeps the sticky header label in step with the first visible item and asks for older
     * messages once the top is reached.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            with(recyclerView.layoutManager as LinearLayoutManager) {
                val position = findFirstVisibleItemPosition()
                // When findTextItemFrom finds no label for that position, the header keeps its
                // previous text.
                createAdapter().findTextItemFrom(position)?.let {
                    binding.stickyHeader.text.text = it.label
                }
            }
            // RecyclerView also calls onScrolled with dy 0 after a layout pass; the dy check skips
            // those calls. canScrollVertically(-1) is false only at the very top, which triggers
            // loadMore.
            if (dy != 0 && !recyclerView.canScrollVertically(-1)) {
                onScrolledToTop()
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                // On the start of a drag, the pending return is cancelled and the header is moved
                // by its own height after a 200 ms delay.
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    cancelHeaderRemoval()
                    with(binding.stickyHeader.root) {
                        animate().translationY(height.toFloat()).setStartDelay(200L)
                    }
                }
                // When scrolling stops, the header is animated back to translation 0 after 2.5 s
                // unless a new drag cancels it first.
                RecyclerView.SCROLL_STATE_IDLE -> scheduleHeaderRemoval()
            }
        }
    }

    private val popupItemClickListener = PopupMenu.OnMenuItemClickListener(::onPopupItemSelected)

    /**
     * All four launchers are registered as property initialisers, that is during construction.
     * Activity Result registration must happen before the fragment is created.
     */
    private val mediaPickerLauncher =
        registerForActivityResult(PickVisualMedia(), ::onMediaPicked)

    private val documentPickerLauncher =
        registerForActivityResult(OpenDocument(), ::onDocumentPicked)

    private val cameraPermissionLauncher =
        registerForActivityResult(RequestPermission(), ::onCameraPermissionResult)

    private val takePictureLauncher =
        registerForActivityResult(TakePicture(), ::onTakePictureResult)

    /**
     * The listener is null when the parent fragment does not implement ChannelListener, and every
     * use goes through ?. so calls are then skipped. Injection happens here, before onCreate.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = parentFragment as? ChannelListener
        (context.applicationContext as EventApplication).appComponent.inject(this)
    }

    /**
     * The view model receives its init mode from the arguments before the base class's onCreate
     * runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel.initMode(chatRoomSource())
        super.onCreate(savedInstanceState)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Sets up the list to fill from the bottom, wires the composer and observes events and the
     * menu for the life of this view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(recyclerView) {
            itemAnimator = ChatItemAnimator()
            with(layoutManager as LinearLayoutManager) {
                stackFromEnd = true
            }
            // Removes every scroll listener already attached, so scrollListener is the only one
            // after this call.
            clearOnScrollListeners()
            addOnScrollListener(scrollListener)
        }
        with(binding) {
            // The initial enabled state follows any restored text, and onTextChanged keeps it in
            // step afterwards.
            sendButton.isEnabled = messageInput.text.isNullOrBlank().not()
            messageInput.onTextChanged { updateSendButton(it) }
            messageInput.setCallbacks(this@ChannelFragment)
            sendButton.setOnClickListener(::sendTextMessage)
            attachButton.setOnClickListener(::onAttachClicked)
        }
        viewModel.events.observe(viewLifecycleOwner, ::channelEvents)
        requireActivity().addMenuProvider(menuProvider, viewLifecycleOwner)
        binding.contentLayout.applyDefaultPadding()
    }

    /**
     * Inflates the binding and hands its list, refresh, and empty views to the base class.
     */
    override fun createViewHolder(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): ListScreenViews {
        binding = FragmentChannelBinding.inflate(inflater, container, false)
        // The local copy shadows the delegated property, so the delegate is read once for all four
        // views.
        val binding = binding
        return ListScreenViews(
            root = binding.root,
            recyclerView = binding.recyclerView,
            swipeRefreshLayout = binding.swipeRefreshLayout,
            lottieErrorView = binding.emptyView,
        )
    }

    override fun createAdapter() = messageAdapter

    override fun createViewModel() = ViewModelProvider(this)[ChannelViewModel::class.java]

    /**
     * Colors the input and tints the send button: grey when disabled, the primary color otherwise.
     */
    override fun applyColoring(coloring: Coloring) {
        super.applyColoring(coloring)
        binding.messageInput.apply {
            this.applyColoring(coloring)
            setColoring(coloring)
        }
        // Returns without tinting once the fragment is detached; the input has already been
        // colored by then.
        val context = context ?: return
        // A ColorStateList uses the first spec that matches. The empty spec matches every state,
        // so the not-enabled entry must come first.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(),
        )
        val colors = intArrayOf(
            context.getColorCompat(R.color.disabled),
            coloring.primary,
        )
        binding.sendButton.imageTintList = ColorStateList(states, colors)
    }

    /**
     * A child back-stack entry, such as the mentions panel, is popped before the base class
     * handles Back.
     */
    override fun onBackPressed(): Boolean {
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }
        return super.onBackPressed()
    }

    /**
     * Applies one view state to the UI, the parent listener, the call handling and the options
     * menu.
     */
    override fun onStateChanged(state: ChannelViewState) {
        super.onStateChanged(state)
        if (state.isChannelLeft) {
            listener?.showEmptyState()
        }
        // Pull-to-refresh is only enabled while the list is empty.
        swipeRefreshLayout.isEnabled = state.items.isEmpty()
        // The sticky header is shown only when there are more than 10 items.
        binding.stickyHeader.root.isVisible = state.items.size > 10
        showLoadingDialog(state.isLoading)
        if (state.newIncomingMessage) {
            // Scrolls to the last index; for example 25 items scroll to position 24. With 0 items
            // the position is -1.
            recyclerView.scrollToPosition(state.items.size - 1)
        }
        // The flag holds the result of createVideoCallRoom(), which requests the call room, so the
        // call is requested once. If the result is false, the next state tries again.
        if (startVideo && !videoCallStarted) {
            videoCallStarted = viewModel.createVideoCallRoom()
        }
        state.channelName?.let { listener?.setTitle(it) }
        // Missing permissions count as not allowed to send.
        canSend = state.permissions?.canSend ?: false
        // handleCallRoom runs for every state that carries a non-null call room, not just once.
        state.callRoom?.let(::handleCallRoom)
        channelName = state.channelName
        menuState = state.menuOptionsState
        // Called after menuState is updated so that onPrepareMenu reads the new flags.
        requireActivity().invalidateOptionsMenu()
    }

    override fun onLoadingStarted() {
        super.onLoadingStarted()
        binding.errorLayout.isVisible = false
    }

    override fun onContentHidden() {
        super.onContentHidden()
        binding.errorLayout.isGone = true
    }

    /**
     * Hides the empty view and shows the error layout in its place.
     */
    override fun onErrorShown() {
        binding.emptyView.isGone = true
        binding.errorLayout.isVisible = true
    }

    override fun onSenderClicked(message: Message) {
        viewModel.openParticipant(message.sender)
    }

    override fun onStatusClick(message: AttachmentMessage) {
        downloadAttachment(message)
    }

    override fun onVote(message: PollMessage) {
        viewModel.voteMessage(message)
    }

    /**
     * Votes on info messages are ignored.
     */
    override fun onVote(message: InfoMessage) = Unit

    /**
     * Opens the image URL with an ACTION_VIEW intent, leaving the choice of app to the system.
     */
    override fun onImageClick(message: ImageMessage) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(message.imageUrl)))
    }

    override fun onMentionClicked(mention: Mention) {
        viewModel.openParticipant(mention.participant)
    }

    /**
     * Only SendableMessage instances can be resent; other messages are ignored.
     */
    override fun onResendClicked(message: Message) {
        (message as? SendableMessage)?.let(viewModel::resendMessage)
    }

    /**
     * Chat rooms are joined through the view model, Vonage rooms open the video activity, and a
     * missing room shows a toast.
     */
    override fun onCallClicked(message: CallRoomMessage) {
        when (val callRoom = message.callRoom) {
            is ChatCallRoom -> viewModel.joinCallRoom(callRoom.id)
            is VonageCallRoom -> startVonageVideo(callRoom)
            is NoCallRoom -> requireContext().showToast(R.string.call_unavailable)
        }
    }

    override fun onParticipantSelected(participant: Participant) {
        binding.messageInput.addParticipant(participant)
    }

    /**
     * Pops the back stack only when the mentions fragment is actually added, then hides its
     * container.
     */
    override fun onParticipantsDismissed() {
        if (participantsFragment.isAdded) childFragmentManager.popBackStack()
        binding.participantsContainer.isGone = true
    }

    /**
     * Shows the action dialog, remembers the message and dims the screen. It also places a bitmap
     * snapshot of the pressed view exactly over it.
     */
    override fun onMessageLongClick(message: Message, view: View): Boolean {
        with(
            MessageActionsDialog.newInstance(
                menuRes = R.menu.message_actions,
                reactions = message.reactions,
                isPoll = message is PollMessage,
            ),
        ) {
            setCallbacks(this@ChannelFragment)
            setListener(this@ChannelFragment)
            show(this@ChannelFragment.childFragmentManager, null)
        }
        selectedMessage = message
        listener?.setDimmed(true)
        binding.dimOverlay.fadeIn(100L)
        val sourceLocation = IntArray(2)
        val targetLocation = IntArray(2)
        view.getLocationInWindow(sourceLocation)
        binding.selectedMessageImage.getLocationInWindow(targetLocation)
        binding.selectedMessageImage.apply {
            // The window positions already include the current translation, so adding the
            // difference moves the snapshot onto the pressed view. For example, a view at y 800
            // and the image at y 300 adds 500.
            translationX += sourceLocation[0] - targetLocation[0]
            translationY += sourceLocation[1] - targetLocation[1]
            setImageBitmap(view.drawToBitmap())
        }
        // Returning true consumes the long click.
        return true
    }

    /**
     * Ends the long-press state; later action callbacks find no selected message.
     */
    override fun onMessageMenuDismissed() {
        selectedMessage = null
        listener?.setDimmed(false)
        binding.dimOverlay.fadeOut(100L)
    }

    override fun onReactionToggled(emojiName: String, isChecked: Boolean) {
        val message = selectedMessage as? SendableMessage ?: return
        // An unchecked toggle passes a null reaction. Messages that are not SendableMessage return
        // early and send nothing.
        val reaction = emojiName.takeIf { isChecked }
        viewModel.reactToMessage(message, reaction)
    }

    override fun onMenuItemClicked(item: ChatMenuItem) {
        // Does nothing when no message is selected.
        val message = selectedMessage ?: return
        when (item.id) {
            R.id.open_profile -> onSenderClicked(message)
            R.id.action_copy -> copyMessageToClipboard()
            R.id.action_delete -> confirmDeleteMessage(message)
            R.id.action_reply -> startReply()
            R.id.action_report -> viewModel.reportMessage(message.id)
        }
    }

    override fun isMenuItemVisible(item: ChatMenuItem): Boolean {
        return when (item.id) {
            // Profile only for incoming messages whose sender is a UserParticipant. The elvis
            // binds tighter than &&, so a null status counts as false.
            R.id.open_profile -> selectedMessage?.status?.isIncoming ?: false && selectedMessage?.sender is UserParticipant
            R.id.action_copy -> selectedMessage is TextMessage
            // Delete shows for sent messages that are not call-room messages, or for any message
            // when isCallEnabled() is true.
            R.id.action_delete -> selectedMessage.let {
                (it !is CallRoomMessage && MessageStatus.SENT == it?.status) || viewModel.isCallEnabled()
            }

            // Reply is offered only on received messages; items with other ids are always visible.
            R.id.action_reply -> selectedMessage?.status == MessageStatus.RECEIVED
            else -> true
        }
    }

    /**
     * On the first search the mentions fragment is added with a back-stack entry. Every search
     * then updates its query.
     */
    override fun onMentionSearch(text: CharSequence, mentionSearch: CharSequence, mentionStartIndex: Int) {
        val fragment = participantsFragment
        if (fragment.isAdded.not()) {
            with(binding.participantsContainer) {
                isVisible = true
            }
            fragment.setListener(this)
            // Given as a lambda, so the participant list is read from the view model when the
            // fragment needs it.
            fragment.participants = { viewModel.getParticipants() }
            childFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.enter_from_bottom,
                    R.anim.exit_to_bottom,
                    R.anim.enter_from_bottom,
                    R.anim.exit_to_bottom,
                )
                .replace(R.id.participants_container, fragment)
                .addToBackStack(null)
                .commit()
        }
        val containsMentions = fragment.updateSearch(mentionSearch)
        // When updateSearch returns false, the panel is closed again.
        if (containsMentions.not()) {
            onParticipantsDismissed()
        }
    }

    private fun onPopupItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.attach_media -> pickMedia()
            R.id.attach_document -> pickDocument()
            R.id.attach_camera -> takePhotoOrRequestPermission()
            else -> return false
        }
        return true
    }

    /**
     * A null URI means nothing was picked, and then nothing is sent.
     */
    private fun onMediaPicked(uri: Uri?) {
        if (uri != null) {
            viewModel.sendImageMessage(uri.toString())
        }
    }

    /**
     * Sends the input text and the mentions collected by the input, then clears the field.
     */
    private fun sendTextMessage(view: View) {
        val (message, mentions) = binding.messageInput.getTextMessage()
        Log.d("Sending message: $message with mentions: $mentions")
        viewModel.sendTextMessage(message, mentions)
        binding.messageInput.setText(null)
    }

    private fun onAttachClicked(view: View) {
        showAttachmentMenu()
    }

    private fun onDocumentPicked(uri: Uri?) {
        if (uri != null) {
            viewModel.sendFileMessage(uri.toString())
        }
    }

    private fun onCameraPermissionResult(granted: Boolean) {
        if (granted) {
            takePhotoWithCamera()
        }
    }

    /**
     * The image is sent only on success and when a URI was stored beforehand.
     */
    private fun onTakePictureResult(success: Boolean) {
        val uri = cameraImageUri
        if (success && uri != null) {
            viewModel.sendImageMessage(uri.toString())
        }
    }

    /**
     * Each event becomes one startActivity call with an intent from the navigator or
     * WebViewActivity.
     */
    private fun channelEvents(event: ChatRoomEvent) {
        when (event) {
            is ChatRoomEvent.OpenUserProfile -> startActivity(
                navigator.openProfile(
                    requireContext(),
                    EntityMapper.emptyUserEntity(event.userId),
                ),
            )

            is ChatRoomEvent.OpenSupport -> startActivity(
                WebViewActivity.newIntent(
                    requireContext(),
                    event.url,
                    WebViewConfig(WebViewMode.Default),
                ),
            )

            is ChatRoomEvent.OpenUserChat -> startActivity(navigator.openEventProfile(requireContext(), event.userId))

            is ChatRoomEvent.OpenExhibitor -> startActivity(
                navigator.openUserProfile(
                    requireContext(),
                    event.channelIdentifiers,
                    event.canDeleteChannel,
                ),
            )
        }
    }

    private fun showAttachmentMenu() {
        // The themed wrapper styles the popup, which opens above the attach button and shows item
        // icons.
        val wrapper = ContextThemeWrapper(requireContext(), R.style.ChatPopupMenu)
        val popupMenu = PopupMenu(wrapper, binding.attachButton, Gravity.TOP)
        popupMenu.inflate(R.menu.attachment_menu)
        popupMenu.setOnMenuItemClickListener(popupItemClickListener)
        popupMenu.setForceShowIcon(true)
        popupMenu.show()
    }

    private fun pickDocument() {
        documentPickerLauncher.launch(arrayOf("*/*"))
    }

    private fun pickMedia() {
        // Limits the system picker to images.
        mediaPickerLauncher.launch(PickVisualMediaRequest(PickVisualMedia.ImageOnly))
    }

    /**
     * With permission the camera opens at once. Otherwise the request result is sent to
     * onCameraPermissionResult, and a denial does nothing.
     */
    private fun takePhotoOrRequestPermission() {
        if (hasCameraPermission) {
            takePhotoWithCamera()
        } else {
            requestCameraPermission()
        }
    }

    /**
     * The URI is stored before launch so that onTakePictureResult can find it. Any exception from
     * creating the URI or launching is logged and swallowed.
     */
    private fun takePhotoWithCamera() {
        try {
            val uri = createImageUri()
            cameraImageUri = uri
            takePictureLauncher.launch(uri)
        } catch (ex: Exception) {
            Log.d("Unable to take photo with camera: $ex")
        }
    }

    private fun requestCameraPermission() {
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }

    private fun updateSendButton(text: CharSequence) {
        binding.sendButton.isEnabled = text.isNotBlank()
    }

    /**
     * A chat room id takes precedence. Without it a user id is required, and checkNotNull throws
     * IllegalStateException with "unexpected state".
     */
    private fun chatRoomSource(): ChatInitMode {
        val chatRoomId = chatRoomId
        val userId = userId
        val eventId = eventId
        return if (chatRoomId != null) {
            ChatInitMode.ById(chatRoomId, isPublic)
        } else {
            checkNotNull(userId) { "unexpected state" }
            ChatInitMode.ByUser(userId, eventId)
        }
    }

    /**
     * Menu-started calls depend on canSend. The automatic start in onStateChanged does not check
     * it.
     */
    private fun startVideoCall() {
        if (canSend) viewModel.createVideoCallRoom()
        else context?.showToast(R.string.cannot_start_call)
    }

    private fun openChannelProfile() {
        viewModel.openFirstParticipant()
    }

    /**
     * Vonage rooms open the video activity and a missing room shows a toast. Chat call rooms need
     * nothing here.
     */
    private fun handleCallRoom(callRoom: CallRoom) {
        when (callRoom) {
            is VonageCallRoom -> startVonageVideo(callRoom)

            is NoCallRoom -> requireContext().showToast(R.string.call_unavailable)

            is ChatCallRoom -> Unit
        }
    }

    private fun startVonageVideo(vonageCallRoom: VonageCallRoom) {
        val context = context ?: return
        // eventId and the current participant's name may both be null.
        val intent = VonageVideoActivity.newIntent(context, vonageCallRoom, eventId, viewModel.getCurrentParticipant()?.name)
        startActivity(intent)
    }

    // Mentions the sender of the selected message and opens the keyboard
    private fun startReply() {
        val sender = selectedMessage?.sender ?: return
        binding.messageInput.addParticipant(sender)
        binding.messageInput.requestFocus()
        // The mode is set on the activity window and stays there after this fragment.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    private fun copyMessageToClipboard() {
        val context = context ?: return
        // Does nothing unless the selected message is a TextMessage.
        val selectedMessage = selectedMessage as? TextMessage ?: return
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("default", selectedMessage.text)
        clipboardManager.setPrimaryClip(clipData)
        context.showToast(R.string.copied_to_clipboard)
    }

    private fun confirmDeleteMessage(message: Message) {
        // Sent messages get their own confirmation text. Other messages can only be deleted when
        // isCallEnabled() is true, and otherwise the method returns silently.
        val messageId = if (message.status == MessageStatus.SENT) {
            R.string.delete_message_sent
        } else {
            if (!viewModel.isCallEnabled()) return
            R.string.delete_message_other
        }
        showConfirmDialog(R.string.delete_message, messageId, R.string.delete_message) {
            (message as? SendableMessage)?.let(viewModel::deleteMessage)
        }
    }

    private fun confirmLeaveChannel() {
        // When isCallEnabled() is true and only one participant remains, leaving is refused with a
        // toast.
        if (viewModel.isCallEnabled() && viewModel.getParticipants().size == 1) {
            context?.showToast(R.string.cannot_leave_channel)
            return
        }
        showConfirmDialog(R.string.leave_channel_title, R.string.leave_channel_message, R.string.leave) {
            viewModel.leaveChannel()
        }
    }

    /**
     * Without a channel name no dialog is shown. Confirming calls leaveChannel, the same call used
     * to leave.
     */
    private fun confirmDeleteChannel() {
        if (channelName == null) return
        showConfirmDialog(R.string.delete_channel_title, R.string.delete_channel_message, R.string.delete) {
            viewModel.leaveChannel()
        }
    }

    private fun downloadAttachment(message: AttachmentMessage) {
        // Queued under the "attachment" group, using the message URL and file name.
        downloadManager.enqueue(
            downloadUrl = message.url,
            fileName = message.name,
            group = "attachment",
        )
        context?.showToast(R.string.download_started)
    }

    private fun onScrolledToTop() {
        viewModel.loadMore()
    }

    private fun notifyCloseRequested() {
        listener?.onCloseRequested()
    }

    private fun cancelHeaderRemoval() {
        headerRemovalJob?.cancel()
        headerRemovalJob = null
    }

    /**
     * Cancelling first keeps one pending job. The delay runs in the view lifecycle, and after 2500
     * ms the header is animated back to translation 0.
     */
    private fun scheduleHeaderRemoval() {
        cancelHeaderRemoval()
        val root = binding.stickyHeader.root
        headerRemovalJob = launchDelayedInViewLifecycle(root, 2500L) {
            binding.stickyHeader.root.animate()?.translationY(0f)
        }
    }

    /**
     * The delete-channel title is formatted with channelName; every other title is used as given.
     * The positive button dismisses the dialog before onConfirm runs.
     */
    private fun showConfirmDialog(title: Int, message: Int, positiveButton: Int, onConfirm: () -> Unit) {
        val context = context ?: return
        with(
            FullScreenDialogBuilder(context)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, ::dismissDialog)
                .setPositiveButton(positiveButton) { dialog, _ ->
                    dialog.dismiss()
                    onConfirm.invoke()
                },
        ) {
            if (title == R.string.delete_channel_title) setTitle(
                requireContext().getString(title).format(channelName),
            ) else setTitle(title)
            // The positive button text is colored after the dialog is shown.
            show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getColorCompat(R.color.primary))
        }
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun showLoadingDialog(show: Boolean) {
        // The "loadingDialog" tag identifies the loading dialog that LoadingDialog.show shows or
        // hides for this fragment.
        LoadingDialog.show(this, "loadingDialog", show)
    }

    private fun createImageUri(): Uri {
        // The generator is given the ".jpg" suffix, and the returned URI is where TakePicture
        // writes the photo.
        val prefix = fileProviderUriGenerator.generate(requireContext(), ".jpg")
        return prefix
    }
}
