package actions

import com.dravono.apps.core.data.model.general.Discussion

/** What a session's bookmark stands for: the session in one's programme, or a video to watch. */
enum class ActionType { Bookmark, Watch }

/** Why a session can't be bookmarked. */
enum class SessionStatus { Full }

/** An action on a session's card. */
sealed class SessionAction {
    data class BookmarkAction(val type: ActionType, val bookmarked: Boolean, val enabled: Boolean) : SessionAction()

    data class DiscussionAction(val discussion: Discussion) : SessionAction()

    data class StatusAction(val status: SessionStatus) : SessionAction()
}

/** A session card's buttons: its main button, its discussion and its bookmark, each where there is one. */
data class SessionButtons(
    val main: SessionAction?,
    val discussion: SessionAction.DiscussionAction?,
    val bookmark: SessionAction.BookmarkAction?,
)
