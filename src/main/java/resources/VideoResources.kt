package resources

import com.dravono.apps.R

/** The video call screens' layouts, icons, strings and theme attributes. */
object Layouts {
    val videoParticipants = R.layout.video_participants
}

object Icons {
    val audioOff = R.drawable.ic_audio_off
}

object Strings {
    val localParticipantName = R.string.local_participant_name
}

object Attrs {
    const val audioOffColor = android.R.attr.colorError
}
