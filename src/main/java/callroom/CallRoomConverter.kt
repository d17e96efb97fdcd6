package callroom

import chatmodel.CallRoom
import chatmodel.ChatCallRoom
import chatmodel.NoCallRoom
import chatmodel.VonageCallRoom
import com.dravono.apps.android.chatapi.fragment.VideoCallRoom

/** The app's call room for the chat API's: an ended room, or one missing what joining takes, is [NoCallRoom]. */
class CallRoomConverter {
    fun convert(room: VideoCallRoom): CallRoom = when {
        !room.active -> NoCallRoom(room.id)
        room.kind == "vonage" && room.apiKey != null && room.sessionId != null && room.token != null ->
            VonageCallRoom(room.id, room.apiKey, room.sessionId, room.token)
        room.kind == "chat" && room.callId != null -> ChatCallRoom(room.id, room.callId)
        else -> NoCallRoom(room.id)
    }
}
