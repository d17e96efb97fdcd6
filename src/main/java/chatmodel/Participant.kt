package chatmodel

/** A signed-in user of the chat. */
data class ChatUser(val id: String, val name: String, val avatarUrl: String?)

/** Who takes part in a channel or sends a message. */
sealed class Participant {
    abstract val id: String
    abstract val name: String
    abstract val avatarUrl: String?
}

data class UserParticipant(val user: ChatUser) : Participant() {
    override val id get() = user.id
    override val name get() = user.name
    override val avatarUrl get() = user.avatarUrl
}

/** An exhibitor's team answering in the channel. */
data class ExhibitorParticipant(override val id: String, override val name: String, override val avatarUrl: String?) : Participant()

/** The chat service's own messages (a call started, a member left). */
data class ServiceParticipant(override val id: String, override val name: String, override val avatarUrl: String? = null) : Participant()

/** The event organiser's notices. */
data class NoticeParticipant(override val id: String, override val name: String, override val avatarUrl: String? = null) : Participant()

/** A participant that a tap can open: a user's profile or an exhibitor. */
sealed class ClickableParticipant {
    abstract val id: String

    data class User(override val id: String) : ClickableParticipant()
    data class Exhibitor(override val id: String, val channelId: String, val canDeleteChannel: Boolean) : ClickableParticipant()
}

/** A participant named in a text message, at [start] for [length] characters of its text. */
data class Mention(val participant: Participant, val start: Int, val length: Int)
