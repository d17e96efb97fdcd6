// Stands for the chat API of the event backend (part of EventBackend's GraphQL server): keeps the chat channels,
// their members (the event's people who are users, and the exhibitors and service stored with the chat) and
// messages read from the "chat" part of stubs/data/event-backend.json (message times are stored
// as a day offset from the day the backend starts and a time of day), and answers the app's chat operations from
// them: channels by id or with a user (a direct channel is made when there is none), paged messages, sending
// (stored, with uploads kept in memory and served from /files/), reactions, poll votes, deleting, read marks,
// leaving, video call rooms, and a change stream read by sequence number.
package stubs.server

import graphql.GraphqlErrorBuilder
import graphql.execution.DataFetcherResult
import graphql.schema.DataFetcher
import graphql.schema.DataFetchingEnvironment
import graphql.schema.idl.RuntimeWiring
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Base64
import java.util.UUID

@Suppress("UNCHECKED_CAST")
class ChatBackend(store: Map<String, Any?>, private val me: String, private val baseUrl: () -> String) {

    private val chat = store["chat"] as Map<String, Any?>
    /** The event's people who are users, and the chat's other participants (exhibitors, the service). */
    private val people: Map<String, Map<String, Any?>> = ((store["people"] as List<Map<String, Any?>>)
        .filter { it["userId"] != null }
        .map { mapOf("id" to it["userId"], "kind" to "user", "name" to "${it["firstName"]} ${it["lastName"]}", "avatarUrl" to null) } +
        (chat["participants"] as List<Map<String, Any?>>)).associateBy { it["id"] as String }
    private val channels: MutableList<MutableMap<String, Any?>> =
        (chat["channels"] as List<Map<String, Any?>>).map { it.toMutableMap().apply { put("members", (it["members"] as List<String>).toMutableList()) } }.toMutableList()
    private val today = LocalDate.now()
    private val messages: MutableList<MutableMap<String, Any?>> = (chat["messages"] as List<Map<String, Any?>>).map { stored ->
        val time = ZonedDateTime.of(today.plusDays((stored["day"] as Number).toLong()), LocalTime.parse(stored["time"] as String), ZoneId.systemDefault())
        (stored - "day" - "time").toMutableMap().apply {
            put("createdAt", time.toOffsetDateTime().toString())
            put("reactions", (stored["reactions"] as Map<String, List<String>>?).orEmpty().mapValues { it.value.toMutableSet() }.toMutableMap())
            put("votes", (stored["votes"] as List<String>?).orEmpty().toMutableSet())
        }
    }.toMutableList()
    private val rooms = mutableListOf<MutableMap<String, Any?>>()
    private val changes = mutableListOf<Map<String, Any?>>()
    private val readMarks = mutableMapOf<String, String>()
    val files = mutableMapOf<String, Pair<String?, ByteArray>>()

    fun wire(builder: RuntimeWiring.Builder): RuntimeWiring.Builder = builder
        .type("Query") { type ->
            type.dataFetcher("chatChannel", fetch { channelView(channel(it.arg("id"))) })
            type.dataFetcher("directChannel", fetch { channelView(direct(it.arg("userId"), it.getArgument("eventId"))) })
            type.dataFetcher("chatMessages", fetch { env ->
                val list = channelMessages(member(env.arg("channelId"))["id"] as String)
                val offset = env.getArgument<Int>("offset")!!
                val end = maxOf(0, list.size - offset)
                list.subList(maxOf(0, end - env.getArgument<Int>("limit")!!), end).map(::messageView)
            })
            type.dataFetcher("messageChanges", fetch { env ->
                val id = member(env.arg("channelId"))["id"]
                changes.filter { it["channelId"] == id && (it["sequence"] as Int) > env.getArgument<Int>("after")!! }
                    .map { it + ("message" to messageView(it["message"] as Map<String, Any?>)) }
            })
        }
        .type("Mutation") { type ->
            type.dataFetcher("sendMessage", fetch(::send))
            type.dataFetcher("uploadFile", fetch { env ->
                val id = UUID.randomUUID().toString() + "/" + env.arg("name")
                files[id] = env.getArgument<String>("mimeType") to Base64.getDecoder().decode(env.arg("data"))
                "${baseUrl()}/files/$id"
            })
            type.dataFetcher("react", fetch { env ->
                val message = message(env.arg("messageId"))
                val reactions = message["reactions"] as MutableMap<String, MutableSet<String>>
                reactions.values.forEach { it -= me }
                env.getArgument<String>("emoji")?.let { reactions.getOrPut(it) { mutableSetOf() } += me }
                reactions.values.removeAll { it.isEmpty() }
                changed("UPDATED", message)
            })
            type.dataFetcher("vote", fetch { env ->
                val message = message(env.arg("messageId"))
                check(message["kind"] == "poll") { "Only a poll takes votes" }
                check(message["closed"] != true) { "This poll is closed" }
                val votes = message["votes"] as MutableSet<String>
                if (!votes.remove(me)) votes += me
                changed("UPDATED", message)
            })
            type.dataFetcher("deleteMessage", fetch { env ->
                val message = message(env.arg("messageId"))
                check(message["senderId"] == me || channel(message["channelId"] as String)["callEnabled"] == true) { "Only your own messages can be deleted" }
                messages -= message
                changed("DELETED", message)
                message["id"]
            })
            type.dataFetcher("markAsRead", fetch { env ->
                readMarks[member(env.arg("channelId"))["id"] as String] = message(env.arg("messageId"))["id"] as String
                true
            })
            type.dataFetcher("leaveChannel", fetch { env ->
                val channel = member(env.arg("channelId"))
                // A direct conversation left is deleted from the user's channels; asking for one with that user again starts a new one.
                (channel["members"] as MutableList<String>) -= me
                post(channel["id"] as String, "service", "info", "${people[me]!!["name"]} left the conversation")
                true
            })
            type.dataFetcher("createVideoCallRoom", fetch { env ->
                val channel = member(env.arg("channelId"))
                check(channel["callEnabled"] == true) { "Calls are not enabled in this conversation" }
                // Unlike a Vonage room, whose API key comes from the account and whose session id
                // and tokens Vonage's servers and server SDK create and sign, this room has the
                // fixed API key "local" and a session id made only of the channel id and a count.
                // The token roomView adds is just the user id and session id joined by @.
                val room = mutableMapOf<String, Any?>(
                    "id" to "room-${rooms.size + 1}", "channelId" to channel["id"], "kind" to "vonage",
                    "apiKey" to "local", "sessionId" to "session-${channel["id"]}-${rooms.size + 1}", "active" to true,
                )
                rooms += room
                post(channel["id"] as String, me, "call", null, room["id"] as String)
                roomView(room)
            })
            type.dataFetcher("joinVideoCallRoom", fetch { env -> roomView(rooms.first { it["id"] == env.arg("roomId") }.also { member(it["channelId"] as String) }) })
        }

    fun channelMessages(channelId: String) = messages.filter { it["channelId"] == channelId }.sortedBy { it["createdAt"] as String }

    fun readMark(channelId: String) = readMarks[channelId]

    /** A refusal is answered as a GraphQL error carrying its own message. */
    private fun <T> fetch(body: (DataFetchingEnvironment) -> T) = DataFetcher { env ->
        try {
            body(env)
        } catch (refused: IllegalStateException) {
            DataFetcherResult.newResult<T>().error(GraphqlErrorBuilder.newError(env).message(refused.message).build()).build()
        }
    }

    private fun DataFetchingEnvironment.arg(name: String): String = getArgument<String>(name)!!

    private fun channel(id: String) = channels.firstOrNull { it["id"] == id } ?: error("No conversation $id")

    /** The channel, when the signed-in user is one of its members. */
    private fun member(id: String) = channel(id).also { check(me in (it["members"] as List<*>)) { "You are not in this conversation" } }

    private fun direct(userId: String, eventId: String?): MutableMap<String, Any?> {
        check(userId in people) { "No user $userId" }
        return channels.firstOrNull { it["isGroup"] == false && (it["members"] as List<*>).toSet() == setOf(me, userId) }
            ?: mutableMapOf<String, Any?>(
                "id" to "channel-${channels.size + 1}", "name" to people[userId]!!["name"], "isGroup" to false,
                "callEnabled" to true, "canSend" to true, "eventId" to eventId, "members" to mutableListOf(me, userId),
            ).also { channels += it }
    }

    private fun message(id: String) = messages.firstOrNull { it["id"] == id }?.also { member(it["channelId"] as String) } ?: error("No message $id")

    private fun send(env: DataFetchingEnvironment): Map<String, Any?> {
        val channel = member(env.arg("channelId"))
        check(channel["canSend"] == true) { "You can't write in this conversation" }
        val kind = env.arg("kind")
        val text = env.getArgument<String>("text")
        check(kind != "text" || !text.isNullOrBlank()) { "An empty message is not sent" }
        val message = post(channel["id"] as String, me, kind, text)
        message["clientId"] = env.arg("clientId")
        message["mentions"] = env.getArgument<List<Map<String, Any?>>>("mentions").orEmpty()
        listOf("url", "name", "size").forEach { message[it] = env.getArgument(it) }
        if (kind == "poll") message["closed"] = false
        return messageView(message)
    }

    private fun post(channelId: String, senderId: String, kind: String, text: String?, roomId: String? = null): MutableMap<String, Any?> {
        val message = mutableMapOf<String, Any?>(
            "id" to "m-${UUID.randomUUID()}", "channelId" to channelId, "senderId" to senderId, "kind" to kind, "text" to text,
            "createdAt" to ZonedDateTime.now().toOffsetDateTime().toString(), "reactions" to mutableMapOf<String, MutableSet<String>>(),
            "votes" to mutableSetOf<String>(), "roomId" to roomId,
        )
        messages += message
        changed("NEW", message)
        return message
    }

    private fun changed(type: String, message: Map<String, Any?>): Map<String, Any?> {
        changes += mapOf("sequence" to changes.size + 1, "type" to type, "channelId" to message["channelId"], "message" to message)
        return messageView(message)
    }

    private fun participant(id: String) = people[id] ?: error("No participant $id")

    private fun channelView(channel: Map<String, Any?>) = channel + mapOf(
        "me" to participant(me),
        "participants" to (channel["members"] as List<String>).map(::participant),
        "changeSequence" to changes.size,
    ).also { check(me in (channel["members"] as List<*>)) { "You are not in this conversation" } }

    private fun messageView(message: Map<String, Any?>): Map<String, Any?> = message + mapOf(
        "sender" to participant(message["senderId"] as String),
        "mentions" to (message["mentions"] as List<*>?).orEmpty(),
        "reactions" to (message["reactions"] as Map<String, Set<String>>).map { (emoji, who) -> mapOf("emoji" to emoji, "count" to who.size, "mine" to (me in who)) },
        "voteCount" to (message["votes"] as Set<*>).size,
        "votedByMe" to (me in (message["votes"] as Set<*>)),
        "closed" to (message["closed"] == true),
        "callRoom" to (message["roomId"] as String?)?.let { id -> rooms.firstOrNull { it["id"] == id }?.let(::roomView) },
    )

    /** A room as the signed-in user joins it: the token names the user and the session. */
    private fun roomView(room: Map<String, Any?>) = room + ("token" to "$me@${room["sessionId"]}")

    companion object {
        val SCHEMA = """
            extend type Query {
              chatChannel(id: ID!): Channel!
              directChannel(userId: ID!, eventId: ID): Channel!
              chatMessages(channelId: ID!, offset: Int!, limit: Int!): [ChatMessage!]!
              messageChanges(channelId: ID!, after: Int!): [MessageChange!]!
            }
            extend type Mutation {
              sendMessage(channelId: ID!, clientId: ID!, kind: String!, text: String, mentions: [MentionInput!], url: String, name: String, size: Float): ChatMessage!
              uploadFile(name: String!, mimeType: String, data: String!): String!
              react(messageId: ID!, emoji: String): ChatMessage!
              vote(messageId: ID!): ChatMessage!
              deleteMessage(messageId: ID!): ID!
              markAsRead(channelId: ID!, messageId: ID!): Boolean!
              leaveChannel(channelId: ID!): Boolean!
              createVideoCallRoom(channelId: ID!): VideoCallRoom!
              joinVideoCallRoom(roomId: ID!): VideoCallRoom!
            }
            input MentionInput { participantId: ID! start: Int! length: Int! }
            type Channel { id: ID! name: String! isGroup: Boolean! callEnabled: Boolean! canSend: Boolean! changeSequence: Int! me: ChatParticipant! participants: [ChatParticipant!]! }
            type ChatParticipant { id: ID! kind: String! name: String! avatarUrl: String }
            type Mention { participantId: ID! start: Int! length: Int! }
            type Reaction { emoji: String! count: Int! mine: Boolean! }
            type ChatMessage { id: ID! clientId: ID kind: String! createdAt: String! text: String url: String name: String size: Float
              voteCount: Int! votedByMe: Boolean! closed: Boolean! sender: ChatParticipant! mentions: [Mention!]! reactions: [Reaction!]! callRoom: VideoCallRoom }
            type MessageChange { sequence: Int! type: String! message: ChatMessage! }
            type VideoCallRoom { id: ID! channelId: ID! kind: String! apiKey: String sessionId: String token: String callId: String active: Boolean! }
        """.trimIndent()
    }
}
