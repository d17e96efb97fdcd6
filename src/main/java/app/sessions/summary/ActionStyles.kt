package app.sessions.summary

import actions.ActionType
import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dravono.apps.R

/** A button's words and icon. */
data class ActionLabel(@StringRes val textRes: Int, @DrawableRes val iconRes: Int)

/** The icons of a check: checked and not. */
data class ActionIcons(@DrawableRes val active: Int, @DrawableRes val inactive: Int)

/** How the session card shows its actions and its seats. */
object ActionStyles {
    /** Seats left at or under this are few. */
    private const val FEW_SEATS = 5

    fun labelFor(type: ActionType, bookmarked: Boolean): ActionLabel = when (type) {
        ActionType.Bookmark -> if (bookmarked) ActionLabel(R.string.bookmarked, R.drawable.ic_bookmarked) else ActionLabel(R.string.bookmark, R.drawable.ic_bookmark)
        ActionType.Watch -> if (bookmarked) ActionLabel(R.string.watching, R.drawable.ic_watched) else ActionLabel(R.string.watch, R.drawable.ic_watch)
    }

    @ColorRes
    fun seatColor(seatsLeft: Int): Int = when {
        seatsLeft <= 0 -> R.color.seats_none
        seatsLeft <= FEW_SEATS -> R.color.seats_few
        else -> R.color.seats_many
    }

    fun seatsText(context: Context, seatsLeft: Int): String =
        if (seatsLeft > 0) context.resources.getQuantityString(R.plurals.seats_left, seatsLeft, seatsLeft) else context.getString(R.string.no_seats_left)
}
