package com.dravono.apps.feature.chat.video

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import chatmodel.VonageCallRoom

/** The video call screen of a channel's call room. */
class VonageVideoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        const val EXTRA_API_KEY = "api_key"
        const val EXTRA_SESSION_ID = "session_id"
        const val EXTRA_TOKEN = "token"
        const val EXTRA_ROOM_ID = "room_id"
        const val EXTRA_EVENT_ID = "event_id"

        fun newIntent(context: Context, room: VonageCallRoom, eventId: String?): Intent =
            Intent(context, VonageVideoActivity::class.java)
                .putExtra(EXTRA_ROOM_ID, room.id)
                .putExtra(EXTRA_API_KEY, room.apiKey)
                .putExtra(EXTRA_SESSION_ID, room.sessionId)
                .putExtra(EXTRA_TOKEN, room.token)
                .putExtra(EXTRA_EVENT_ID, eventId)
    }
}
