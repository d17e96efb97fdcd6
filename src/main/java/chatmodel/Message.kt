package chatmodel

import app.chat.messages.MessagePosition
import java.time.ZonedDateTime

enum class MessageStatus {
    SENDING, SENDING_ERROR, SENT, RECEIVED;

    /** A message someone else sent. */
    val isIncoming: Boolean get() = this == RECEIVED
}

/** One emoji put on a message, how many put it, and whether the signed-in user is one of them. */
data class Reaction(val emoji: String, val count: Int, val isMine: Boolean)

/** What every message holds: [id] (the server's, or "local/…" until sent), [clientId] the sender's own id for it. */
data class MessageInfo(
    val id: String,
    val clientId: String?,
    val sender: Participant,
    val createdAt: ZonedDateTime,
    val status: MessageStatus,
    val position: MessagePosition,
    val reactions: List<Reaction>,
    val highlight: String?,
)

/** A message of a channel. */
sealed class Message : ChatItem {
    abstract val info: MessageInfo
    val id: String get() = info.id
    val clientId: String? get() = info.clientId
    val sender: Participant get() = info.sender
    val author: Participant get() = info.sender
    val createdAt: ZonedDateTime get() = info.createdAt
    val time: ZonedDateTime get() = info.createdAt
    val status: MessageStatus get() = info.status
    val position: MessagePosition get() = info.position
    val reactions: List<Reaction> get() = info.reactions
    val highlight: String? get() = info.highlight

    abstract fun withInfo(info: MessageInfo): Message

    fun copy(position: MessagePosition): Message = withInfo(info.copy(position = position))
}

/** A message the signed-in user can send (and resend, react to and delete). */
sealed class SendableMessage : Message() {
    abstract override fun withInfo(info: MessageInfo): SendableMessage

    fun copyWith(status: MessageStatus): SendableMessage = withInfo(info.copy(status = status))
}

data class TextMessage(override val info: MessageInfo, val text: String, val mentions: List<Mention>) : SendableMessage() {
    override fun withInfo(info: MessageInfo) = copy(info = info)
}

data class GifMessage(override val info: MessageInfo, val imageUrl: String) : SendableMessage() {
    override fun withInfo(info: MessageInfo) = copy(info = info)
}

/** A picture, [name] and [size] in bytes as picked; [imageUrl] the local uri until the upload gives the server's. */
data class ImageMessage(override val info: MessageInfo, val name: String, val imageUrl: String, val size: Long) : SendableMessage() {
    override fun withInfo(info: MessageInfo) = copy(info = info)
}

/** A document to download. */
data class AttachmentMessage(override val info: MessageInfo, val name: String, val url: String, val size: Long) : SendableMessage() {
    /** What its bubble says: the file's name. */
    val text: String get() = name

    override fun withInfo(info: MessageInfo) = copy(info = info)
}

/** A poll: its question, the votes it has, whether the signed-in user voted and whether it still takes votes. */
data class PollMessage(
    override val info: MessageInfo,
    val text: String,
    val voteCount: Int,
    val isSelected: Boolean,
    val isClosed: Boolean,
) : SendableMessage() {
    val mentions: List<Mention> get() = emptyList()

    override fun withInfo(info: MessageInfo) = copy(info = info)
}

/** A notice of the service (someone joined or left). */
data class InfoMessage(override val info: MessageInfo, val text: String) : Message() {
    override fun withInfo(info: MessageInfo) = copy(info = info)
}

/** A video call room started in the channel. */
data class CallRoomMessage(override val info: MessageInfo, val callRoom: CallRoom) : Message() {
    override fun withInfo(info: MessageInfo) = copy(info = info)
}

enum class ChangeType { NEW, UPDATED, DELETED }

/** A change of the channel's messages, as the change stream reports it. */
data class MessageChange(val type: ChangeType, val message: Message)
