package mentions

import chatmodel.Participant

/** Who picks from the participants a mention search lists. */
object MentionSearch {
    interface Listener {
        fun onParticipantSelected(participant: Participant)
        fun onParticipantsDismissed()
    }
}
