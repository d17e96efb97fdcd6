/*
 * Wraps a generic query and mutate API in channel-level calls, building GraphQL documents and
 * variable maps by hand and turning the untyped maps that come back into chat model objects. The
 * channel is loaded lazily: initialize only records how to find it and drops the cached one, and
 * the first getMessages runs the channel query, which fills the participants, the signed-in
 * participant and the change cursor. Getters that read the cached channel return null or false
 * until then. Polling and sending read the channel id from that cache.
 */
package com.dravono.apps.feature.chat.chatroom

import android.net.Uri
import android.util.Base64
import app.chat.messages.MessagePosition
import chatmodel.AttachmentMessage
import chatmodel.CallRoomMessage
import chatmodel.ChangeType
import chatmodel.ChatUser
import chatmodel.ClickableParticipant
import chatmodel.ExhibitorParticipant
import chatmodel.GifMessage
import chatmodel.ImageMessage
import chatmodel.InfoMessage
import chatmodel.Mention
import chatmodel.Message
import chatmodel.MessageChange
import chatmodel.MessageInfo
import chatmodel.MessageStatus
import chatmodel.NoticeParticipant
import chatmodel.Participant
import chatmodel.PollMessage
import chatmodel.Reaction
import chatmodel.SendableMessage
import chatmodel.ServiceParticipant
import chatmodel.TextMessage
import chatmodel.UserParticipant
import callroom.CallRoomConverter
import com.dravono.apps.android.chatapi.ChatApi
import com.dravono.apps.android.chatapi.fragment.VideoCallRoom
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import platform.FileContentResolver
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * One channel of the chat API as a chat screen uses it: [initialize] names the channel (by id, or the one with a
 * user), the first page of [getMessages] opens it; then its name, header, participants, the signed-in user's
 * part, sending, reacting, voting and its change stream (read every [pollSeconds] seconds).
 */
class ChatApiFacade(
    private val api: ChatApi,
    private val fileContentResolver: FileContentResolver,
    private val callRoomConverter: CallRoomConverter,
    private val pollSeconds: Long = 1,
) {
    /**
     * Set by initialize; openChannel force-unwraps it, so initialize must come before the first
     * getMessages.
     */
    private var initMode: ChatInitMode? = null
    /**
     * The server's channel object; null makes the next getMessages open it again. Volatile so a
     * write made inside the Rx chain is seen by getters on another thread.
     */
    @Volatile private var channel: Map<String, Any?>? = null
    private var participants: List<Participant> = emptyList()
    private var me: Participant? = null
    /**
     * The highest change sequence known; it is the after argument of every poll, so each change is
     * fetched once.
     */
    private var changeSequence = 0

    /**
     * Records the mode and clears the cached channel; nothing is fetched until getMessages.
     */
    fun initialize(initMode: ChatInitMode, isNewChannel: Boolean) {
        this.initMode = initMode
        channel = null
    }

    /**
     * Null until the channel is opened; getChannelId returns the same value.
     */
    fun getChatId(): String? = channel?.get("id") as String?

    fun getChannelId(): String? = getChatId()

    fun getChannelName(): String? = channel?.get("name") as String?

    fun getChatHeader(): ChatRoomInfo? = channel?.let {
        // The count is the full participants list, not only the others.
        ChatRoomInfo(it["name"] as String, it["isGroup"] as Boolean, participants.size, ChatPermissions(it["canSend"] as Boolean))
    }

    /**
     * Comparing with true reads a missing or null field, or an unopened channel, as false.
     */
    fun isCallEnabled(): Boolean = channel?.get("callEnabled") == true

    fun getAllParticipants(): List<Participant> = participants

    /**
     * While me is null, every participant is kept.
     */
    fun getOtherParticipants(): List<Participant> = participants.filter { it.id != me?.id }

    fun getCurrentParticipant(): Participant? = me

    /**
     * Only user and exhibitor participants can be clicked; service and notice ones are dropped.
     */
    fun getClickableParticipants(): List<ClickableParticipant> = getOtherParticipants().mapNotNull {
        // An exhibitor entry carries the chat id and whether the channel is a direct one, taken
        // from isGroup being false.
        when (it) {
            is UserParticipant -> ClickableParticipant.User(it.id)
            is ExhibitorParticipant -> ClickableParticipant.Exhibitor(it.id, getChatId()!!, channel?.get("isGroup") == false)
            else -> null
        }
    }

    /** A page of the channel's messages, oldest first: [cursor] is how many of the newest are loaded already. */
    fun getMessages(cursor: String?): Observable<List<Message>> =
        (if (channel == null) openChannel() else Single.just(channel!!))
            .flatMap { api.query(
                "ChannelMessages",
                "query ChannelMessages(\$channelId: ID!, \$offset: Int!, \$limit: Int!) { " +
                    "messages: chatMessages(channelId: \$channelId, offset: \$offset, limit: \$limit) { $MESSAGE } }",
                mapOf("channelId" to it["id"], "offset" to (cursor?.toInt() ?: 0), "limit" to PAGE_SIZE),
            ) }
            .map { data -> objects(data["messages"]).map(::toMessage) }
            .toObservable()

    /**
     * Runs the query chosen by the init mode; its map step fills participants, me and
     * changeSequence before it publishes channel, so a reader that sees channel set also sees
     * them.
     */
    @Suppress("UNCHECKED_CAST")
    private fun openChannel(): Single<Map<String, Any?>> {
        // ById fetches a known channel; ByUser asks for the direct channel with a user, with
        // eventId as an optional variable that may be null.
        val (name, document, variables) = when (val mode = initMode!!) {
            is ChatInitMode.ById -> Triple("Channel", "query Channel(\$id: ID!) { channel: chatChannel(id: \$id) { $CHANNEL } }", mapOf("id" to mode.chatRoomId))
            is ChatInitMode.ByUser -> Triple(
                "DirectChannel",
                "query DirectChannel(\$userId: ID!, \$eventId: ID) { channel: directChannel(userId: \$userId, eventId: \$eventId) { $CHANNEL } }",
                mapOf("userId" to mode.userId, "eventId" to mode.eventId),
            )
        }
        // Nothing is cached unless the query succeeds, so after a failure the next getMessages
        // tries again.
        return api.query(name, document, variables).map { data ->
            val found = data["channel"] as Map<String, Any?>
            participants = objects(found["participants"]).map(::toParticipant)
            me = toParticipant(found["me"] as Map<String, Any?>)
            // Polling resumes from here, so changes made before the channel loaded are not fetched
            // again.
            changeSequence = (found["changeSequence"] as Number).toInt()
            channel = found
            found
        }
    }

    /** The channel's changes after the ones seen so far, read from the change stream; a failed poll is tried again at the next one. */
    fun observeMessageChanges(): Observable<MessageChange> =
        Observable.interval(pollSeconds, TimeUnit.SECONDS)
            .concatMapSingle {
                // Each tick waits for the previous query, so polls never overlap and each uses the
                // latest changeSequence. A failure is logged and becomes an empty map, which
                // objects turns into no changes, keeping the interval running.
                api.query(
                    "MessageChanges",
                    "query MessageChanges(\$channelId: ID!, \$after: Int!) { changes: messageChanges(channelId: \$channelId, after: \$after) " +
                        "{ sequence type message { $MESSAGE } } }",
                    mapOf("channelId" to getChatId(), "after" to changeSequence),
                ).doOnError { Timber.w(it, "Polling message changes failed") }.onErrorReturnItem(emptyMap())
            }
            .concatMapIterable { data ->
                objects(data["changes"]).map { change ->
                    changeSequence = maxOf(changeSequence, (change["sequence"] as Number).toInt())
                    // changeSequence takes the largest sequence seen: after 12, changes 13 and 15
                    // make the next poll ask after 15. A type that is not a ChangeType name makes
                    // valueOf throw, which ends the stream.
                    @Suppress("UNCHECKED_CAST")
                    MessageChange(ChangeType.valueOf(change["type"] as String), toMessage(change["message"] as Map<String, Any?>))
                }
            }

    /** Sends a message; a picked image or document is uploaded first. The server's copy comes back. */
    fun sendMessage(message: SendableMessage): Single<SendableMessage> {
        // The local id goes out as clientId; toMessage reads a clientId field back into
        // MessageInfo.
        val base = mapOf("channelId" to getChatId(), "clientId" to message.id)
        // Text, gif and poll variables are ready at once; image and file messages upload first,
        // and the returned URL replaces the local one. Mentions go out as participant id, start
        // and length.
        val variables: Single<Map<String, Any?>> = when (message) {
            is TextMessage -> Single.just(base + mapOf("kind" to "text", "text" to message.text,
                "mentions" to message.mentions.map { mapOf("participantId" to it.participant.id, "start" to it.start, "length" to it.length) }))
            is GifMessage -> Single.just(base + mapOf("kind" to "gif", "url" to message.imageUrl))
            is ImageMessage -> upload(message.imageUrl, message.name).map { base + mapOf("kind" to "image", "url" to it, "name" to message.name, "size" to message.size) }
            is AttachmentMessage -> upload(message.url, message.name).map { base + mapOf("kind" to "file", "url" to it, "name" to message.name, "size" to message.size) }
            is PollMessage -> Single.just(base + mapOf("kind" to "poll", "text" to message.text))
        }
        // Variables the chosen kind does not set are absent from the map; the mutation declares
        // them optional.
        return variables.flatMap {
            api.mutate(
                "SendMessage",
                "mutation SendMessage(\$channelId: ID!, \$clientId: ID!, \$kind: String!, \$text: String, \$mentions: [MentionInput!], " +
                    "\$url: String, \$name: String, \$size: Float) { message: sendMessage(channelId: \$channelId, clientId: \$clientId, " +
                    "kind: \$kind, text: \$text, mentions: \$mentions, url: \$url, name: \$name, size: \$size) { $MESSAGE } }",
                it,
            )
        }.map { toMessage(it.obj("message")) as SendableMessage }
    }

    /**
     * An http or https URL is sent as is; anything else, such as a content URI, is read whole into
     * memory when subscribed, Base64-encoded without line breaks and uploaded, and the returned
     * URL is used.
     */
    private fun upload(uri: String, name: String): Single<String> {
        val parsed = Uri.parse(uri)
        if (parsed.scheme == "http" || parsed.scheme == "https") return Single.just(uri)
        return Single.fromCallable { Base64.encodeToString(fileContentResolver.readBytes(parsed), Base64.NO_WRAP) }
            .flatMap { api.mutate(
                "UploadFile",
                "mutation UploadFile(\$name: String!, \$mimeType: String, \$data: String!) { url: uploadFile(name: \$name, mimeType: \$mimeType, data: \$data) }",
                mapOf("name" to name, "mimeType" to fileContentResolver.getFileInfo(parsed).mimeType, "data" to it),
            ) }
            .map { it["url"] as String }
    }

    /** Puts the user's reaction on the message, in place of one given before; null takes it away. */
    fun react(message: SendableMessage, reaction: String?): Observable<Message> = api.mutate(
        "React", "mutation React(\$messageId: ID!, \$emoji: String) { message: react(messageId: \$messageId, emoji: \$emoji) { $MESSAGE } }",
        mapOf("messageId" to message.id, "emoji" to reaction),
    ).map { toMessage(it.obj("message")) }.toObservable()

    /** Votes in the poll, or takes the vote back; a closed poll refuses. */
    fun vote(pollMessage: PollMessage): Observable<Message> = api.mutate(
        "Vote", "mutation Vote(\$messageId: ID!) { message: vote(messageId: \$messageId) { $MESSAGE } }",
        mapOf("messageId" to pollMessage.id),
    ).map { toMessage(it.obj("message")) }.toObservable()

    /**
     * The kind field picks the participant type, and a missing or other kind becomes a user; id
     * and name must be strings, avatarUrl may be null.
     */
    private fun toParticipant(map: Map<String, Any?>): Participant {
        val id = map["id"] as String
        val name = map["name"] as String
        val avatar = map["avatarUrl"] as String?
        return when (map["kind"]) {
            "exhibitor" -> ExhibitorParticipant(id, name, avatar)
            "service" -> ServiceParticipant(id, name, avatar)
            "notice" -> NoticeParticipant(id, name, avatar)
            else -> UserParticipant(ChatUser(id, name, avatar))
        }
    }

    /**
     * Builds the shared MessageInfo, then picks the message type by kind; an unknown or missing
     * kind reads as text. Position is always SINGLE here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun toMessage(map: Map<String, Any?>): Message {
        val sender = toParticipant(map.obj("sender"))
        // Status is SENT only for the signed-in participant's own messages; while me is null,
        // every message reads as RECEIVED.
        val info = MessageInfo(
            map["id"] as String, map["clientId"] as String?, sender, ZonedDateTime.parse(map["createdAt"] as String),
            if (sender.id == me?.id) MessageStatus.SENT else MessageStatus.RECEIVED, MessagePosition.SINGLE,
            objects(map["reactions"]).map { Reaction(it["emoji"] as String, (it["count"] as Number).toInt(), it["mine"] as Boolean) },
            null,
        )
        // Missing text becomes empty for text, poll and info messages.
        val text = map["text"] as String? ?: ""
        // Missing image and file names become empty and missing sizes 0; a mention whose
        // participant is not in the loaded list is dropped.
        return when (map["kind"]) {
            "gif" -> GifMessage(info, map["url"] as String)
            "image" -> ImageMessage(info, map["name"] as String? ?: "", map["url"] as String, (map["size"] as Number?)?.toLong() ?: 0)
            "file" -> AttachmentMessage(info, map["name"] as String? ?: "", map["url"] as String, (map["size"] as Number?)?.toLong() ?: 0)
            "poll" -> PollMessage(info, text, (map["voteCount"] as Number).toInt(), map["votedByMe"] as Boolean, map["closed"] as Boolean)
            "info" -> InfoMessage(info, text)
            "call" -> CallRoomMessage(info, callRoomConverter.convert(VideoCallRoom.read(map.obj("callRoom"))))
            else -> TextMessage(info, text, objects(map["mentions"]).mapNotNull { mention ->
                participants.firstOrNull { it.id == mention["participantId"] }
                    ?.let { Mention(it, (mention["start"] as Number).toInt(), (mention["length"] as Number).toInt()) }
            })
        }
    }

    /**
     * The field selections are built into every document, so each field that openChannel or
     * toMessage reads must be listed here; MESSAGE asks for the fields of every kind at once.
     */
    private companion object {
        /**
         * The cursor becomes the offset: cursor "40" sends offset 40 and limit 20.
         */
        const val PAGE_SIZE = 20
        const val PARTICIPANT = "id kind name avatarUrl"
        const val CHANNEL = "id name isGroup callEnabled canSend changeSequence me { $PARTICIPANT } participants { $PARTICIPANT }"
        const val MESSAGE = "id clientId kind createdAt text url name size voteCount votedByMe closed " +
            "sender { $PARTICIPANT } mentions { participantId start length } reactions { emoji count mine } " +
            "callRoom { ${VideoCallRoom.SELECTION} }"

        /**
         * A null or missing list becomes empty, so a failed poll's empty map yields no changes.
         */
        @Suppress("UNCHECKED_CAST")
        fun objects(value: Any?): List<Map<String, Any?>> = (value as List<Map<String, Any?>>?).orEmpty()

        /**
         * Throws when the field is missing or not a map; used only where the field is required.
         */
        @Suppress("UNCHECKED_CAST")
        fun Map<String, Any?>.obj(name: String): Map<String, Any?> = this[name] as Map<String, Any?>
    }
}
