/*
 * Lists the event's sessions as summary cards and lets the user bookmark them. When the view is
 * created, the sessions are loaded from the repository into a list that the adapter reads, and
 * every card is redrawn. A bookmark tap sends the flipped state to the repository and swaps in the
 * session it returns. Each card is built by section from one session and the whole list. Failures
 * are logged and shown as a short toast.
 */
package com.dravono.apps.feature.sessions.details

import actions.ActionType
import actions.SessionAction
import actions.SessionButtons
import actions.SessionStatus
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.sessions.summary.SessionSummaryViewHolder
import coloring.SessionColoring
import com.dravono.apps.EventApplication
import com.dravono.apps.R
import com.dravono.apps.android.coreapi.SessionFields
import com.dravono.apps.core.data.model.general.Discussion
import com.dravono.apps.core.data.model.video.UniversalVideoStream
import kotlinx.coroutines.launch
import seats.StorageUtils
import timber.log.Timber
import java.time.ZonedDateTime

/** The event's sessions, a summary card each, in each session's colours; a card's bookmark is kept on the backend. */
class SessionsFragment : Fragment() {

    /**
     * The adapter reads this list directly. It is only ever replaced as a whole, followed by a
     * full redraw.
     */
    private var sessions: List<SessionFields> = emptyList()
    private val adapter = SessionsAdapter()
    /**
     * This is looked up from the application on every use, so it needs the fragment to be attached
     * to an activity.
     */
    private val repository get() = (requireActivity().application as EventApplication).appComponent.eventSessionRepository

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            // Views with an id can have their state, such as the scroll position, saved and
            // restored by the system.
            id = R.id.recyclerView
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@SessionsFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The load runs in the view's lifecycle scope, so it is cancelled with the view and never
        // calls show on a destroyed one.
        viewLifecycleOwner.lifecycleScope.launch {
            // The event id comes from a string resource. A failed load leaves the list empty and
            // toasts the error's message, or an empty text when the error has none.
            runCatching { repository.getSessions(getString(R.string.event_id)) }.onSuccess(::show).onFailure { Timber.e(it); toast(it.message.orEmpty()) }
        }
    }

    private fun show(sessions: List<SessionFields>) {
        this.sessions = sessions
        // Every card is redrawn, because one bookmark change can change the conflict flag on other
        // sessions' cards.
        adapter.notifyDataSetChanged()
    }

    private fun toggleBookmark(session: SessionFields) {
        viewLifecycleOwner.lifecycleScope.launch {
            // On success the returned session replaces the one with the same id. On failure the
            // unchanged list is shown again, so the toggled card falls back to its stored state.
            runCatching { repository.bookmark(getString(R.string.event_id), session.id, !session.isBookmarked) }
                .onSuccess { changed -> show(sessions.map { if (it.id == changed.id) changed else it }) }
                .onFailure { Timber.e(it); toast(it.message.orEmpty()); show(sessions) }
        }
    }

    private fun toast(text: CharSequence) = Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()

    private inner class SessionsAdapter : RecyclerView.Adapter<SessionSummaryViewHolder>() {

        override fun getItemCount() = sessions.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionSummaryViewHolder {
            // The callbacks need the holder, and the holder is created from them; lateinit breaks
            // this cycle. It is assigned before any click can fire.
            lateinit var holder: SessionSummaryViewHolder
            val callbacks = object : SessionSummaryViewHolder.SummaryCallbacks {
                // The position is read at click time, so a recycled holder acts on the session it
                // currently shows.
                private val session get() = sessions[holder.bindingAdapterPosition]
                private val section get() = holder.boundItem()!!
                override fun openMap() = toast((section.place as SessionPlace.MapPlace).label())
                override fun onVideoClick() = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(section.videoStream!!.url)))
                override fun openDiscussion(discussion: Discussion, videoStream: UniversalVideoStream?, imageUrl: String?) =
                    toast(discussion.buttonLabel ?: getString(R.string.default_discussion_label))
                override fun onTimeConflictClick() = toast(getString(R.string.time_conflict))
                // The session, not the bound section, is passed on, because the repository call
                // needs its id and current bookmark state.
                override fun onBookmarkToggled() = toggleBookmark(session)
                override fun onSecondaryAction() = toast(getString(R.string.unavailable_label, getString(R.string.session_full)))
            }
            holder = SessionSummaryViewHolder.create(parent, callbacks)
            return holder
        }

        override fun onBindViewHolder(holder: SessionSummaryViewHolder, position: Int) {
            val session = sessions[position]
            // The colours are parsed from the session's strings on every bind. Color.parseColor
            // throws IllegalArgumentException for a text it can't read.
            holder.bind(section(session, sessions), SessionColoring(Color.parseColor(session.accentColor), Color.parseColor(session.textColor)))
        }

        override fun onViewRecycled(holder: SessionSummaryViewHolder) = holder.onRecycled()
    }

    companion object {
        /**
         * A session's card: a bookmark unless it is full (a full session can't be bookmarked, one's own bookmark can
         * still be removed), its discussion, and a conflict when it overlaps another session the user bookmarked.
         */
        fun section(session: SessionFields, all: List<SessionFields>): SessionSection {
            // Times are parsed as ISO zoned date-times; text that doesn't parse throws
            // DateTimeParseException.
            val startsAt = ZonedDateTime.parse(session.startsAt)
            val endsAt = ZonedDateTime.parse(session.endsAt)
            // A session is full only with zero seats left and no bookmark of the user's; null
            // seats count as not full. With 0 seats left and a bookmark it is not full, so the
            // bookmark stays enabled and can be removed.
            val full = session.seatsLeft == 0 && !session.isBookmarked
            val bookmark = SessionAction.BookmarkAction(ActionType.valueOf(session.actionType), session.isBookmarked, !full)
            // Only a bookmarked session can conflict, and only with another bookmarked one that
            // starts before it ends and ends after it starts. For 10:00–11:00, another at
            // 10:30–11:30 conflicts, but one at 11:00–12:00 does not, since touching ends don't
            // count. Its own id is skipped.
            val conflict = session.isBookmarked && all.any {
                it.id != session.id && it.isBookmarked && ZonedDateTime.parse(it.startsAt) < endsAt && ZonedDateTime.parse(it.endsAt) > startsAt
            }
            return SessionSection(
                title = session.title,
                typeLabel = session.type,
                imageUrl = session.imageUrl,
                startsAt = startsAt,
                endsAt = endsAt,
                isScheduled = session.scheduled,
                showTimeRange = session.scheduled,
                hasTimeConflict = conflict,
                isLive = session.live,
                videoStream = session.videoUrl?.let { UniversalVideoStream(it, startsAt.takeIf { session.scheduled }) },
                place = when {
                    // With no name there is no place. A name without a location id gives a text
                    // place, and both give a map place.
                    session.placeName == null -> SessionPlace.NoPlace
                    session.placeLocationId == null -> SessionPlace.TextPlace(session.placeName)
                    else -> SessionPlace.MapPlace(session.placeName, session.placeLocationId)
                },
                seats = session.capacity?.let { StorageUtils.Limited(session.seatsLeft ?: it, it) } ?: StorageUtils.Unlimited,
                tags = session.tags,
                buttons = SessionButtons(
                    main = if (full) SessionAction.StatusAction(SessionStatus.Full) else bookmark,
                    discussion = session.discussionId?.let { SessionAction.DiscussionAction(Discussion(it, session.discussionButtonLabel)) },
                    bookmark = bookmark,
                ),
            )
        }
    }
}
