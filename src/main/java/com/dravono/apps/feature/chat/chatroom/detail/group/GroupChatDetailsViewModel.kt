/*
 * Loads a group channel's name and participants once through chatApi.query and leaves the channel
 * through the repository. setChatRoomId must come before start and leaveChat, since both read the
 * id. State moves through setState: first a single loading item, then the sorted participants with
 * the channel name, or an empty list with an error message. Profile taps go out as events on
 * chatEvents, and a successful leave emits 1 on backCountChanges.
 */
package com.dravono.apps.feature.chat.chatroom.detail.group

import androidx.lifecycle.LiveData
import chatbase.ChatViewState
import chatbase.LoadingItem
import chatbase.ParticipantItem
import chatmodel.ChatUser
import chatmodel.ExhibitorParticipant
import chatmodel.UserParticipant
import com.dravono.apps.android.chatapi.ChatApi
import com.dravono.apps.core.data.ChatsRepository
import com.dravono.apps.core.ui.base.BaseDependencies
import com.dravono.apps.core.ui.base.BaseViewModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.subjects.PublishSubject
import livedata.EventLiveData

/**
 * A group channel's details: its name and participants (the signed-in user first); a tapped user opens their
 * profile; leaving the group closes the details and the channel behind them.
 */
class GroupChatDetailsViewModel(
    baseDependencies: BaseDependencies,
    private val chatApi: ChatApi,
    private val chatsRepository: ChatsRepository,
) : BaseViewModel<ChatViewState>(baseDependencies) {

    private var chatRoomId: String? = null
    private val events = EventLiveData<GroupChatEvent>()
    /**
     * A PublishSubject keeps nothing, so a value emitted while no one is subscribed is lost; the
     * screen must subscribe before leaveChat can complete.
     */
    private val backCounts = PublishSubject.create<Int>()

    override fun createInitialState() = ChatViewState(listOf(LoadingItem), null, false)

    fun setChatRoomId(id: String) {
        chatRoomId = id
    }

    fun chatEvents(): LiveData<GroupChatEvent> = events

    /** How many screens to close behind the details (after leaving: the channel too). */
    fun backCountChanges(): Observable<Int> = backCounts

    @Suppress("UNCHECKED_CAST")
    fun start() {
        // Once isInitialized holds, start returns here, so a repeated call sends no second query.
        if (isInitialized) return
        initialize()
        setState(createInitialState())
        addDisposable(
            chatApi.query(
                "ChannelDetails",
                "query ChannelDetails(\$id: ID!) { channel: chatChannel(id: \$id) { name me { id } participants { id kind name avatarUrl } } }",
                mapOf("id" to chatRoomId),
            ).subscribeBy(
                onSuccess = { data ->
                    val channel = data["channel"] as Map<String, Any?>
                    val me = (channel["me"] as Map<String, Any?>)["id"]
                    val items = (channel["participants"] as List<Map<String, Any?>>).map {
                        // Any kind other than exhibitor, including a missing kind, becomes a user
                        // participant.
                        val participant = if (it["kind"] == "exhibitor") {
                            ExhibitorParticipant(it["id"] as String, it["name"] as String, it["avatarUrl"] as String?)
                        } else {
                            UserParticipant(ChatUser(it["id"] as String, it["name"] as String, it["avatarUrl"] as String?))
                        }
                        // Marks the participant whose id equals the channel's me id;
                        // sortedByDescending puts true first and is stable, so the user leads and
                        // the others keep the server's order.
                        ParticipantItem(participant, participant.id == me)
                    }.sortedByDescending { it.isMe }
                    setState(ChatViewState(items, channel["name"] as String, false))
                },
                onError = { setState(ChatViewState(emptyList(), null, false, errorHandler.getErrorMessage(it))) },
            )
        )
    }

    fun onParticipantSelected(item: ParticipantItem) {
        // Tapping one's own row does nothing, and exhibitor rows raise no event.
        if (item.isMe) return
        when (val participant = item.participant) {
            is UserParticipant -> events.value = GroupChatEvent.ProfileEvent(participant.id)
            else -> Unit
        }
    }

    fun leaveChat() {
        val id = chatRoomId ?: return
        // Clears any earlier error while the request runs; on failure the items and title stay and
        // only the new error is set.
        setState(currentState.copy(isLoading = true, errorMessage = null))
        addDisposable(
            chatsRepository.leaveChannel(id).subscribeBy(
                onComplete = {
                    setState(currentState.copy(isLoading = false))
                    backCounts.onNext(1)
                },
                onError = { setState(currentState.copy(isLoading = false, errorMessage = errorHandler.getErrorMessage(it))) },
            )
        )
    }

    /**
     * Keeps items and title; leaving errorMessage out keeps the current one, which after the
     * clearing above is null.
     */
    private fun ChatViewState.copy(isLoading: Boolean, errorMessage: String? = this.errorMessage) =
        ChatViewState(items(), title(), isLoading, errorMessage)
}
