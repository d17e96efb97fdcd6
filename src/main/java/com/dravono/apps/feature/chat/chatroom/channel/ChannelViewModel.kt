/*
 * Shows one chat channel as a paged list of day headers and messages, and sends, edits, deletes
 * and reacts to messages in it. Each page of messages and each live change from the chat facade is
 * merged into a date-sorted map of days. Every change to that map rebuilds the affected day: its
 * messages are deduplicated, sorted, given positions and put under a date header. The whole map is
 * then flattened into the view state. Sends, deletes, votes, call-room and leave requests run on
 * the IO scheduler, and their results or errors are written back into the same state.
 */
package com.dravono.apps.feature.chat.chatroom.channel

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import callroom.CallRoomConverter
import chatmodel.CallRoom
import chatmodel.CallRoomMessage
import chatmodel.ChangeType
import chatmodel.ChatItem
import chatmodel.ClickableParticipant
import chatmodel.DayHeader
import chatmodel.ExhibitorParticipant
import chatmodel.GifMessage
import chatmodel.ImageMessage
import chatmodel.LoadingItem
import chatmodel.Mention
import chatmodel.Message
import chatmodel.MessageChange
import chatmodel.MessageInfo
import app.chat.messages.MessagePosition
import chatmodel.MessageStatus
import chatmodel.AttachmentMessage
import chatmodel.NoticeParticipant
import chatmodel.Participant
import chatmodel.PollMessage
import chatmodel.SendableMessage
import chatmodel.ServiceParticipant
import chatmodel.TextMessage
import chatmodel.UserParticipant
import com.dravono.apps.android.chatapi.fragment.VideoCallRoom
import com.dravono.apps.core.common.DateProvider
import com.dravono.apps.core.common.StringResourceProvider
import com.dravono.apps.core.data.ChatsRepository
import com.dravono.apps.core.data.repository.SelectedEventRepository
import com.dravono.apps.core.ui.base.BaseDependencies
import com.dravono.apps.core.ui.base.SupportHandler
import com.dravono.apps.core.ui.base.SupportResult
import com.dravono.apps.feature.chat.chatroom.ChatApiFacade
import com.dravono.apps.feature.chat.chatroom.ChatInitMode
import com.dravono.apps.feature.chat.chatroom.ChatRoomEvent
import com.dravono.apps.feature.chat.chatroom.ExhibitorClickResult
import com.dravono.apps.feature.chat.chatroom.ExhibitorClickUseCase
import com.dravono.apps.feature.chat.chatroom.ParticipantClickResult
import com.dravono.apps.feature.chat.chatroom.ParticipantClickUseCase
import dateformat.DateFormatter
import dateformat.DateStyle
import io.reactivex.rxjava3.kotlin.subscribeBy
import kotlinx.coroutines.launch
import livedata.EventLiveData
import pagination.PaginatedViewModel
import platform.AppStateManager
import platform.FileContentResolver
import report.ReportRequest
import report.ReportTarget
import resources.CommonStrings
import timber.log.Timber
import java.net.UnknownHostException
import java.time.LocalDate
import java.util.TreeMap
import java.util.UUID

/**
 * The paging base class drives loading through fetchPage, onFirstPageLoaded, mergeItems and the
 * refresh hooks. The send, delete, call and click methods are called by the screen once initMode
 * has started loading.
 */
class ChannelViewModel(
    baseDependencies: BaseDependencies,
    private val dateProvider: DateProvider,
    private val dateFormatter: DateFormatter,
    private val apiFacade: ChatApiFacade,
    private val callRoomConverter: CallRoomConverter,
    private val chatsRepository: ChatsRepository,
    private val appStateManager: AppStateManager,
    private val contentResolver: FileContentResolver,
    private val messagePositionChangeUpdater: MessagePositionResolver,
    private val stringResourceProvider: StringResourceProvider,
    private val participantClickUseCase: ParticipantClickUseCase,
    private val exhibitorClickUseCase: ExhibitorClickUseCase,
    private val supportHandler: SupportHandler,
    private val selectedEventRepository: SelectedEventRepository
) : PaginatedViewModel<ChatItem, ChannelViewState>(baseDependencies) {

    companion object

    /**
     * Never set in this class, so isReadOnlyMode always reports false.
     */
    private var isReadOnly = false
    /**
     * Guards the live message-change subscription so that it is opened once, although
     * subscribeToMessageChanges runs after every page.
     */
    private var isCallRoomRequested: Boolean = false
    /**
     * Set by initMode, and read by computeViewFlags to pick the menu options.
     */
    private var isNewChannelMode: Boolean = false

    private val initialState = ChannelViewState(menuOptionsState = null)
    /**
     * These labels are resolved once, when the view model is built, and reused by dayLabel for
     * every header.
     */
    private val todayLabel = stringResourceProvider.getString(CommonStrings.today)
    private val yesterdayLabel = stringResourceProvider.getString(CommonStrings.yesterday)
    /**
     * Holds the list items for each day, header first. Because TreeMap iterates its keys in
     * ascending order, flattening it yields days oldest first. All paging and live updates go
     * through this map rather than through state.items.
     */
    private val messagesByDay = TreeMap<LocalDate, List<ChatItem>>()
    /**
     * Carries one-off navigation events, such as opening a profile, chat, exhibitor or support
     * screen, to the screen.
     */
    private val mutableEvents = EventLiveData<ChatRoomEvent>()
    val events: LiveData<ChatRoomEvent> = mutableEvents

    fun getParticipants(): List<Participant> = apiFacade.getAllParticipants()

    fun getCurrentParticipant(): Participant? = apiFacade.getCurrentParticipant()

    override fun createInitialState(): ChannelViewState = initialState

    /**
     * Loads the page after nextCursor and widens each Message to ChatItem. When the page
     * completes, it tries to open the live change subscription, which only happens once.
     */
    override fun fetchPage() =
        apiFacade.getMessages(nextCursor)
            .map { response -> response.map<Message, ChatItem> { item -> item } }
            .doOnComplete { subscribeToMessageChanges() }

    /**
     * Builds a fresh state rather than copying the old one. Fields not listed here, such as
     * loading and error flags, take the constructor defaults.
     */
    override fun onFirstPageLoaded(items: List<ChatItem>) {
        setState(
            ChannelViewState(
                items = items,
                channelName = apiFacade.getChannelName(),
                header = apiFacade.getChatHeader(),
                menuOptionsState = computeViewFlags()
            )
        )
        // Mark the first loaded message as read
        items.firstOrNull { it is Message }?.let { message ->
            markMessageRead((message as Message).id)
        }
    }

    /**
     * Removes the loading placeholder that onLoadMoreStarted or onRefreshStarted added, and clears
     * the loading, refreshing and scroll flags. The error text comes from errorHandler.
     */
    override fun onLoadError(throwable: Throwable) {
        Timber.e(throwable, "Error fetching messages!")
        val dialogMessage = errorHandler.getErrorMessage(throwable)
        setState(state.copy(
            items = state.items.filter { it !is LoadingItem },
            isLoading = false,
            newIncomingMessage = false,
            isRefreshing = false,
            errorMessage = dialogMessage
        ))
    }

    /**
     * Clears the day map so the next first page is not merged with stale days. Until that page
     * arrives, the list shows only a loading placeholder.
     */
    override fun onRefreshStarted() {
        super.onRefreshStarted()
        messagesByDay.clear()
        val items = listOf(LoadingItem)
        setState(
            ChannelViewState(
                items = items,
                header = apiFacade.getChatHeader(),
                isRefreshing = true,
                menuOptionsState = computeViewFlags()
            ))
    }

    override fun isReadOnlyMode(): Boolean = isReadOnly

    /**
     * Appends a loading placeholder below the current items. The next mergeItems call drops it,
     * because the result is rebuilt from messagesByDay.
     */
    override fun onLoadMoreStarted() {
        super.onLoadMoreStarted()
        val items = state.items + LoadingItem
        setState(state.copy(items = items, newIncomingMessage = false, errorMessage = null))
    }

    /**
     * The returned value is the base class result. The sequence built below is never collected, so
     * it does not affect that result.
     */
    override fun isEmptyState(state: ChannelViewState, throwable: Throwable?): Boolean {
        val isEmpty = super.isEmptyState(state, throwable)
        // Exhibitor ids from mentions and participants (lazy sequence)
        state.items.asSequence()
            .filterIsInstance<TextMessage>()
            .flatMap { message -> message.mentions.map { it.participant } }
            .plus(apiFacade.getOtherParticipants())
            .mapNotNull { (it as? ExhibitorParticipant)?.id }
        return isEmpty
    }

    /**
     * Items are grouped by the local date of each message. Anything that is not a Message falls
     * under a null key, which rebuildDay ignores. The result is the whole accumulated map
     * flattened, so it includes the days of earlier pages and not just current.
     */
    override fun mergeItems(current: List<ChatItem>, new: List<ChatItem>): List<ChatItem> {
        new.groupBy { item -> if (item is Message) item.createdAt.toLocalDate() else null }
            .forEach { (day, items) ->
                rebuildDay(day = day, messages = items.filterIsInstance<Message>())
            }
        return flattenMessages()
    }

    /**
     * The facade must be initialised before startLoading, because fetchPage and the header getters
     * read from it.
     */
    fun initMode(initMode: ChatInitMode) {
        isNewChannelMode = !initMode.isExistingChannel
        apiFacade.initialize(initMode, !initMode.isExistingChannel)
        startLoading()
    }

    fun isCallEnabled() = apiFacade.isCallEnabled()

    /**
     * Returns false without starting anything when the facade has no chat id. Otherwise it shows
     * loading and returns true at once, while the result arrives later in onVideoCallRoomCreated
     * or onErrorCreatingVideoCallRoom.
     */
    fun createVideoCallRoom(): Boolean {
        val channelId = apiFacade.getChatId() ?: return false
        setState(state.copy(isLoading = true, errorMessage = null))
        chatsRepository.createVideoCallRoom(channelId)
            .subscribeOn(schedulers.io())
            .subscribeBy(
                onError = ::onErrorCreatingVideoCallRoom,
                onSuccess = ::onVideoCallRoomCreated
            )
        return true
    }

    /**
     * Blank text is ignored. Nothing is sent either when there is no current participant to act as
     * sender.
     */
    fun sendTextMessage(message: String, mentions: List<Mention>) {
        if (message.isBlank()) return
        val localMessage = createLocalMessage() ?: return
        sendMessage(
            TextMessage(
                localMessage,
                message,
                mentions,
            )
        )
    }

    /**
     * A blank URI is ignored, and so is a send when no local message identity can be created.
     */
    fun sendGifMessage(uri: String) {
        if (uri.isBlank()) return
        val identifier = createLocalMessage() ?: return
        val gifMessage = GifMessage(identifier, uri)
        sendMessage(gifMessage)
    }

    /**
     * The image is sent only when its size can be read. If the name is unknown, an empty string is
     * used instead.
     */
    fun sendImageMessage(uri: String) {
        if (uri.isBlank()) return
        val imageName = contentResolver.getFileInfo(Uri.parse(uri)).name
        val imageSize = contentResolver.getSize(Uri.parse(uri))
        if (imageSize != null) {
            val identifier = createLocalMessage() ?: return
            val gifMessage = ImageMessage(
                identifier,
                imageName ?: "",
                uri,
                imageSize,
            )
            sendMessage(gifMessage)
        }
    }

    /**
     * A document is sent like an image: only when its size is known, under its name.
     */
    fun sendFileMessage(uri: String) {
        if (uri.isBlank()) return
        val fileName = contentResolver.getFileInfo(Uri.parse(uri)).name
        val fileSize = contentResolver.getSize(Uri.parse(uri)) ?: return
        val identifier = createLocalMessage() ?: return
        sendMessage(AttachmentMessage(identifier, fileName ?: "", uri, fileSize))
    }

    /**
     * Clears any previous call room and shows loading first. The joined room is converted to
     * CallRoom on the IO thread, and then updateCallRoom writes it into the list and the state.
     */
    fun joinCallRoom(callRoomId: String) {
        setState(
            state.copy(
                isLoading = true,
                callRoom = null,
                newIncomingMessage = false,
                errorMessage = null
            )
        )
        chatsRepository.joinVideoCallRoom(callRoomId)
            .subscribeOn(schedulers.io())
            .map { callRoomConverter.convert(it) }
            .subscribeBy(
                onError = ::onJoinCallRoomError,
                onSuccess = { updateCallRoom(it) }
            )
    }

    /**
     * Does nothing without a channel id. On completion, onChannelLeft sets isChannelLeft, while
     * failures go through showError.
     */
    fun leaveChannel() {
        val channelId = apiFacade.getChannelId() ?: return
        setState(state.copy(isLoading = true, newIncomingMessage = false, errorMessage = null))
        chatsRepository.leaveChannel(channelId)
            .subscribeOn(schedulers.io())
            .subscribeBy(
                onError = { showError(throwable = it, logMessage = "Error leaving channel!") },
                onComplete = ::onChannelLeft
            )
    }

    /**
     * Returns before the flag is set when there is no chat id, so a later page can still open the
     * subscription. Each change first marks its message as read and is then routed by
     * handleMessageEvent.
     */
    private fun subscribeToMessageChanges() {
        val channelId = apiFacade.getChatId() ?: return

        if (!isCallRoomRequested) {
            isCallRoomRequested = true
            addDisposable(
                apiFacade.observeMessageChanges()
                    .subscribeOn(schedulers.io())
                    .doOnNext { markMessageRead(it.message.id) }
                    .subscribeBy(onError = { Timber.e(it, "Error observing message changes") }, onNext = { handleMessageEvent(it) })
            )
        }
    }

    /**
     * Stores the new room in the state for the screen to open. The message list is not touched.
     */
    private fun onVideoCallRoomCreated(videoCallRoom: VideoCallRoom) {
        val callRoom = callRoomConverter.convert(videoCallRoom)
        setState(
            state.copy(
                isLoading = false,
                callRoom = callRoom,
                errorMessage = null
            ))
    }

    /**
     * Only CallRoomMessage items with the same room id get the new room. For example, if the list
     * holds rooms "a" and "b" and room "b" is joined, only the "b" message is copied. The change
     * is made on state.items directly, not in messagesByDay.
     */
    private fun updateCallRoom(callRoom: CallRoom) {
        val updatedItems =
            state.items.map { item ->
                if (item is CallRoomMessage && item.callRoom.id == callRoom.id) {
                    item.copy(callRoom = callRoom)
                } else {
                    item
                }
            }

        setState(
            state.copy(
                items = updatedItems,
                isLoading = false,
                callRoom = callRoom,
                newIncomingMessage = false,
                errorMessage = null
            )
        )
    }

    /**
     * The local copy stays in the list but is switched to SENDING_ERROR, so it can be resent
     * later. The list is not scrolled, and the error text is shown.
     */
    private fun onSendMessageError(throwable: Throwable, localMessage: SendableMessage?) {
        Timber.e(throwable, "Error sending a message: ${localMessage}")
        val errorMessage = errorHandler.getErrorMessage(throwable)
        localMessage?.let {
            val failedToSend = it.copyWith(MessageStatus.SENDING_ERROR)
            replaceMessage(
                sendingOrFailedMessage = it,
                newMessage = failedToSend,
                scrollToBottom = false,
                errorMessage = errorMessage
            )
        }
    }

    /**
     * The server's message takes the place of the local copy, found by the local copy's id. It is
     * filed under the day of the server message's createdAt.
     */
    private fun onSendMessageSuccess(message: SendableMessage, localMessage: SendableMessage) {
        replaceMessage(
            sendingOrFailedMessage = localMessage,
            newMessage = message,
            scrollToBottom = false,
            errorMessage = null
        )
    }

    /**
     * Only new messages scroll the list to the bottom. Updates are applied in place, and deletions
     * remove the message from its day.
     */
    private fun handleMessageEvent(changeEvent: MessageChange) {
        when (changeEvent.type) {
            ChangeType.NEW -> upsertMessage(message = changeEvent.message, scrollToBottom = true)
            ChangeType.UPDATED -> upsertMessage(message = changeEvent.message, scrollToBottom = false)
            ChangeType.DELETED -> removeMessage(message = changeEvent.message)
        }
    }

    /**
     * Does nothing without a channel id. The repository call's result is not observed here.
     */
    private fun markMessageRead(messageId: String) {
        val channelId = apiFacade.getChannelId() ?: return
        chatsRepository.markAsRead(channelId, messageId)
    }

    /**
     * When offline, the message is shown at once as SENDING_ERROR and no request is made. When
     * online, it is shown with its current status, usually SENDING, and is replaced on success or
     * failure.
     */
    private fun sendMessage(message: SendableMessage) {
        if (!appStateManager.isOnline()) {
            upsertMessage(message.copyWith(MessageStatus.SENDING_ERROR), scrollToBottom = true)
            return
        }
        upsertMessage(message = message, scrollToBottom = true)
        apiFacade.sendMessage(message)
            .subscribeOn(schedulers.io())
            .subscribeBy(
                onError = { onSendMessageError(it, message) },
                onSuccess = { onSendMessageSuccess(it, message) }
            )
    }

    private fun flattenMessages(): List<ChatItem> = messagesByDay.values.flatten()

    /**
     * The message acts as both the removal key and the new entry. Any SendableMessage with the
     * same id is dropped from its day before the message is added back.
     */
    private fun upsertMessage(message: Message, scrollToBottom: Boolean = false) {
        replaceMessage(sendingOrFailedMessage = message, newMessage = message, scrollToBottom = scrollToBottom, errorMessage = null)
    }

    private fun removeMessage(message: Message) {
        replaceMessage(sendingOrFailedMessage = message, newMessage = null, scrollToBottom = false, errorMessage = null)
    }

    /**
     * The day comes from the new message, or else from the removed one. If neither gives a date,
     * nothing changes. Removal only matches SendableMessage items inside that one day.
     */
    private fun replaceMessage(
        sendingOrFailedMessage: Message?,
        newMessage: Message?,
        scrollToBottom: Boolean = false,
        errorMessage: String? = null
    ) {
        val targetDay = newMessage?.createdAt?.toLocalDate()
            ?: sendingOrFailedMessage?.createdAt?.toLocalDate()
            ?: return

        if (sendingOrFailedMessage != null) {
            messagesByDay[targetDay] = messagesByDay[targetDay]
                ?.filterNot { it is SendableMessage && it.id == sendingOrFailedMessage.id }
                ?: emptyList()
        }

        // With a null newMessage, this just re-sorts and re-labels what remains of the day. If
        // nothing is left, the day becomes an empty list with no header.
        rebuildDay(day = targetDay, messages = listOfNotNull(newMessage))
        val items = flattenMessages()
        // A new ChannelViewState rather than a copy, so loading, refreshing and call room fields
        // go back to the constructor defaults on every message change.
        setState(
            ChannelViewState(
                items = items,
                channelName = apiFacade.getChannelName(),
                header = apiFacade.getChatHeader(),
                newIncomingMessage = scrollToBottom,
                errorMessage = errorMessage,
                menuOptionsState = computeViewFlags()
            )
        )
    }

    /**
     * A null day means the items were not messages, and it is skipped. The header and any
     * non-message items stored for the day are dropped by the Message filter, and a header is
     * added again at the end.
     */
    private fun rebuildDay(day: LocalDate?, messages: List<Message>) {
        day?.also { sDay ->
            val newItems = messagesByDay[sDay].orEmpty() + messages
            // distinctBy keeps the first entry for each id, so an item already stored for the day
            // wins over an incoming one with the same id. The sort by createdAt then fixes the
            // order.
            val filtered = newItems
                .filterIsInstance<Message>()
                .distinctBy { it.id }
                .sortedBy { it.createdAt }

            // An emptied day is kept as an empty list, so it adds no items when flattened.
            if (filtered.isEmpty()) {
                messagesByDay[sDay] = emptyList()
                return@also
            }

            // Update a position label (top, middle, bottom, etc.) between messages
            val updated = filtered.toMutableList()
            // Each message gets its position from its neighbours. The previous neighbour has
            // already been replaced in this loop, but the next one has not. For example, in three
            // messages [A, B, C], B is resolved after A is updated and against the original C.
            for (index in updated.indices) {
                val previousMessage = updated.getOrNull(index - 1)
                val nextMessage = updated.getOrNull(index + 1)
                messagePositionChangeUpdater.resolvePosition(
                    currentMessage = updated[index],
                    previousMessage = previousMessage,
                    nextMessage = nextMessage
                )?.also {
                    // A position is written back only when the resolver returns one. A null result
                    // leaves the message as it is.
                    updated[index] = it as Message
                }
            }

            val items = listOf<ChatItem>(dayLabel(sDay)) + updated
            messagesByDay[sDay] = items
        } ?: return
    }

    /**
     * Compares against the current date when the day is rebuilt. If today is D, the header for D
     * reads the today label, D minus one day reads the yesterday label, and any other day is shown
     * in the short date style. A header is only refreshed when its day is rebuilt.
     */
    private fun dayLabel(day: LocalDate): DayHeader {
        val today = dateProvider.now().toLocalDate()
        val message = when (day) {
            today -> todayLabel
            today.minusDays(1) -> yesterdayLabel
            else -> dateFormatter.format(day, DateStyle.DATE_SHORT)
        }
        return DayHeader(message)
    }

    /**
     * Both flag pairs are false outside new-channel mode. In new-channel mode, one or no other
     * participant gives (true, true, true, false, false), and two or more give (true, false,
     * false, true, true).
     */
    private fun computeViewFlags(): MenuOptionsState {
        val hasSingleParticipant = isNewChannelMode && apiFacade.getOtherParticipants().size <= 1
        val hasSeveralParticipants = isNewChannelMode && apiFacade.getOtherParticipants().size > 1
        return MenuOptionsState(
            isNewChannelMode,
            hasSingleParticipant,
            hasSingleParticipant,
            hasSeveralParticipants,
            hasSeveralParticipants
        )
    }

    /**
     * Keeps the failed message's id and sets it back to SENDING. When sendMessage upserts it, the
     * failed copy with that id is replaced instead of duplicated.
     */
    fun resendMessage(sendingOrFailedMessage: SendableMessage) {
        sendMessage(
            sendingOrFailedMessage.copyWith(MessageStatus.SENDING)
        )
    }

    /**
     * Each updated poll the facade emits is upserted. Errors are shown through showError, which
     * also clears isLoading.
     */
    fun voteMessage(pollMessage: PollMessage) {
        apiFacade.vote(pollMessage)
            .subscribeOn(schedulers.io())
            .subscribeBy(
                onError = { showError(throwable = it, logMessage = "Error voting to the message") },
                onNext = { upsertMessage(it) }
            )
    }

    /**
     * The reaction is passed through unchanged, null included. Each message emitted back replaces
     * the shown one by id.
     */
    fun reactToMessage(message: SendableMessage, reaction: String?) {
        apiFacade.react(message, reaction)
            .subscribeOn(schedulers.io())
            .subscribeBy(
                onError = { showError(throwable = it, logMessage = "Error reacting to the message") },
                onNext = { upsertMessage(it) }
            )
    }

    /**
     * Support opens only when the report succeeds. A failure that has a message shows that
     * message, and a silent failure changes nothing.
     */
    fun reportMessage(messageId: String) {
         viewModelScope.launch {
             when (val result = this@ChannelViewModel.supportHandler.reportContent(createMessageRef(messageId))) {
                 is SupportResult.Success -> {
                     mutableEvents.value = ChatRoomEvent.OpenSupport(result.data)
                 }

                 is SupportResult.Failure.WithMessage -> {
                     setState(state.copy(errorMessage = result.message))
                 }

                 is SupportResult.Failure.Silent -> {}
             }
        }
    }

    /**
     * Offline, an UnknownHostException is handed to the error handler so that its message for that
     * exception type is shown. Online, the message is removed from the list first and put back by
     * showDeleteMessageError if the request fails.
     */
    fun deleteMessage(message: SendableMessage) {
        if (!appStateManager.isOnline()) {
            showError(
                throwable = UnknownHostException(),
                logMessage = "Can't delete message"
            )
            return
        }
        removeMessage(message)
        chatsRepository.deleteMessage(message.id)
            .subscribeOn(schedulers.io())
            .subscribeBy(
                onError = { showDeleteMessageError(it, message) },
                onSuccess = { Timber.d("Message deleted: ${message}") }
            )
    }

    /**
     * Only user and exhibitor participants lead anywhere. Service and notice participants are
     * ignored.
     */
    fun openParticipant(participant: Participant) {
        when (participant) {
            is UserParticipant -> openParticipantChat(participant.user.id)
            is ExhibitorParticipant -> openExhibitorChat(participant.id)
            is ServiceParticipant -> Unit
            is NoticeParticipant -> Unit
        }
    }

    /**
     * Does nothing when there are no other participants.
     */
    fun openFirstParticipant() {
        val participant = apiFacade.getOtherParticipants().firstOrNull() ?: return
        return openParticipant(participant)
    }

    /**
     * If no clickable user has this id, a null participant is passed to the use case, which picks
     * the result. Its error result can set both isLoading and the error text.
     */
    private fun openParticipantChat(userId: String) {
        val directMessageParticipants = apiFacade.getClickableParticipants()
            .filterIsInstance<ClickableParticipant.User>()
        val participant = directMessageParticipants.firstOrNull { it.id == userId }
        when (val result = participantClickUseCase.execute(participant)) {
            is ParticipantClickResult.ShowProfile -> {
                mutableEvents.value = ChatRoomEvent.OpenUserProfile(result.userId)
            }
            is ParticipantClickResult.ShowChat -> {
                mutableEvents.value = ChatRoomEvent.OpenUserChat(result.userId)
            }
            is ParticipantClickResult.Error -> {
                setState(state.copy(isLoading = result.isLoading, errorMessage = result.errorMessage))
            }
        }
    }

    /**
     * Works like openParticipantChat. If no clickable exhibitor has this id, a null exhibitor is
     * passed to the use case.
     */
    private fun openExhibitorChat(exhibitorId: String) {
        val exhibitorParticipants = apiFacade.getClickableParticipants()
            .filterIsInstance<ClickableParticipant.Exhibitor>()
        val exhibitor = exhibitorParticipants.firstOrNull { it.id == exhibitorId }
        when (val result = exhibitorClickUseCase.execute(exhibitor)) {
            is ExhibitorClickResult.ShowExhibitor -> {
                mutableEvents.value = ChatRoomEvent.OpenExhibitor(
                    result.channelIdentifiers,
                    result.canDeleteChannel
                )
            }
            is ExhibitorClickResult.Error -> {
                setState(state.copy(isLoading = result.isLoading, errorMessage = result.errorMessage))
            }
        }
    }

    /**
     * Returns null when there is no current participant, and every send method then drops the
     * message. The same "local/"-prefixed random id fills the first two fields. The message starts
     * as SENDING and SINGLE until rebuildDay resolves its position.
     */
    private fun createLocalMessage(): MessageInfo? {
        val sender = apiFacade.getCurrentParticipant() ?: return null
        val localId = "local/" + UUID.randomUUID()
        return MessageInfo(
            localId,
            localId,
            sender,
            dateProvider.now(),
            MessageStatus.SENDING,
            MessagePosition.SINGLE,
            emptyList(),
            null
        )
    }

    /**
     * The selected event id is optional and is passed as null when no event is selected.
     */
    private fun createMessageRef(messageId: String): ReportRequest =
        ReportRequest(
            ReportTarget.Message(messageId),
            selectedEventRepository.selectedEventId.value.orElse(null)
        )

    /**
     * Shared error path: it logs, turns the throwable into display text and clears isLoading,
     * leaving the list as it is.
     */
    private fun showError(
        throwable: Throwable,
        logMessage: String
    ) {
        Timber.e(throwable, logMessage)
        val dialogMessage = errorHandler.getErrorMessage(throwable)
        setState(state.copy(isLoading = false, errorMessage = dialogMessage))
    }

    /**
     * With a null removal key, replaceMessage only adds the message back to its createdAt day. If
     * the message is still present there, the existing entry is kept by distinctBy.
     */
    private fun showDeleteMessageError(
        throwable: Throwable,
        originalMessage: SendableMessage
    ) {
        // Log error
        Timber.e(throwable, "Error deleting message")
        // Construct error message
        val errorMessage = errorHandler.getErrorMessage(throwable)
        // Put the message back in the list
        replaceMessage(
            sendingOrFailedMessage = null,
            newMessage = originalMessage,
            scrollToBottom = false,
            errorMessage = errorMessage
        )
    }

    /**
     * Sets isChannelLeft, which the screen reads from the state after a successful leave.
     */
    private fun onChannelLeft() {
        setState(state.copy(isLoading = false, isChannelLeft = true, errorMessage = null))
    }

    /**
     * Clears the call room and loading. Unlike updateCallRoom, it does not touch the message list.
     */
    private fun onJoinCallRoomError(throwable: Throwable) {
        Timber.e(throwable, "Error joining video call room!")
        val errorMessage = errorHandler.getErrorMessage(throwable)
        setState(
            state.copy(
                isLoading = false,
                callRoom = null,
                newIncomingMessage = false,
                errorMessage = errorMessage
            )
        )
    }

    /**
     * Routes room creation failures through showError, so loading ends and the error text is
     * shown.
     */
    private fun onErrorCreatingVideoCallRoom(throwable: Throwable) {
        showError(
            throwable = throwable,
            logMessage = "Error creating video call room"
        )
    }
}
