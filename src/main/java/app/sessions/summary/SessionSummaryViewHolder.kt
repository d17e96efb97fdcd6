/*
 * Binds one session section into a summary card: the title, image, tags, time range, place, seats,
 * type label, action buttons, bookmark toggle, countdown and live badge. bind is the entry point.
 * It sets the shared views directly and hands each group to a private helper that sets visibility,
 * colors and click listeners from the section and its coloring. Clicks go to the SummaryCallbacks
 * given at construction. Spark button events arrive through the listener methods, because the
 * holder registers itself in init. Each bind restarts a repeating live badge refresh kept in
 * refreshSubscription, which is disposed before rescheduling and on recycle.
 */
package app.sessions.summary

import actions.ActionType
import actions.SessionAction
import actions.SessionButtons
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import coloring.SessionColoring
import colors.withAlpha
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dravono.apps.core.common.AppClock
import com.dravono.apps.core.common.StringResourceProvider
import com.dravono.apps.core.common.TimeUtils
import com.dravono.apps.core.data.model.general.Discussion
import com.dravono.apps.core.data.model.video.UniversalVideoStream
import com.dravono.apps.core.ui.utils.DurationFormatter
import com.dravono.apps.core.ui.utils.SparkButton
import com.dravono.apps.core.ui.utils.color
import com.dravono.apps.core.ui.utils.colorStateList
import com.dravono.apps.core.ui.utils.context
import com.dravono.apps.core.ui.utils.format
import com.dravono.apps.core.ui.utils.inflater
import com.dravono.apps.core.ui.utils.setTextColors
import com.dravono.apps.core.ui.widget.TimerCountDown
import com.dravono.apps.feature.sessions.details.SessionPlace
import com.dravono.apps.feature.sessions.details.SessionSection
import components.Tags
import databinding.SessionSummaryBinding
import dateformat.DateStyle
import icons.Icons
import images.loadUrl
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import kotlinx.collections.immutable.toImmutableList
import res.Colors
import res.Drawables
import res.Strings
import seats.StorageUtils
import sections.BaseSectionViewHolder
import spark.SparkButtonListener
import status.StatusText
import theme.SessionTheme
import timber.log.Timber
import java.time.Duration
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

/**
 * View references are read from the binding once at construction and reused across binds, so every
 * bind must reset each view's visibility and content for the new item.
 */
class SessionSummaryViewHolder(
    private val binding: SessionSummaryBinding,
    private val callbacks: SummaryCallbacks
) : BaseSectionViewHolder<SessionSection>(binding.root),
    SparkButtonListener {

    /**
     * Built from the root view's resources; it formats both the duration at the end of the time
     * range text and the remaining time of the live badge.
     */
    private val durationFormatter = DurationFormatter(StringResourceProvider(binding.root.resources))

    private val limitText: TextView = binding.limitText
    private val bookmarkSparkButton: SparkButton = binding.bookmarkSparkButton
    private val bookmarkButton: FloatingActionButton = binding.bookmarkButton
    private val tagsComposeView: ComposeView = binding.tagsComposeView

    private val discussionButton: ImageView = binding.discussionButton
    private val mainButton: MaterialButton = binding.mainButton
    private val counter: TimerCountDown = binding.counter

    /**
     * Resolved once per holder; formatTimeRange puts the connector between start and end, and the
     * suffix before the duration.
     */
    private val timeRangeConnector = context.getString(Strings.timeRangeConnector)
    private val durationSuffixLabel = context.getString(Strings.durationSuffix)

    /**
     * Consulted only for the countdown window check in bind.
     */
    private val clock = AppClock()
    private val dateFormatter = appComponent().dateFormatter

    private val startAtText: TextView = binding.startAtText

    /**
     * Null while no live badge refresh is running; set by scheduleLiveBadgeRefresh and cleared by
     * disposeLiveBadgeRefresh.
     */
    private var refreshSubscription: Disposable? = null

    /**
     * Routes the spark button's events into onBookmarkChanged, onBookmarkReleased and
     * onBookmarkClick.
     */
    init {
        bookmarkSparkButton.setEventListener(this)
    }

    @SuppressLint("SetTextI18n")
    override fun bind(item: SessionSection, coloring: SessionColoring) {
        super.bind(item, coloring)

        val startsAt = item.videoStream?.startsAt
        // The countdown shows only for a scheduled session starting within the next 24 hours: with
        // now at 10:00, a 15:00 start qualifies, but tomorrow's 11:00 start (25 hours away) does
        // not; a start already passed also fails.
        val isCounterVisible = startsAt != null &&
                startsAt.isAfter(clock.now()) &&
                startsAt.isBefore(clock.now().plusHours(24)) &&
                item.isScheduled

        counter.isVisible = isCounterVisible
        // The countdown target is set whenever a start exists, even when the counter stays hidden.
        startsAt?.let { counter.setCountDown(it) }

        binding.title.text = item.title
        binding.imageCard.isVisible = item.imageUrl != null
        binding.image.loadUrl(item.imageUrl)

        bindButtons(item, item.buttons, coloring)

        // Tags show only when the list is non-null and non-empty; a null list is passed to the
        // composable as an empty one.
        tagsComposeView.isVisible = item.tags?.isNotEmpty() == true
        tagsComposeView.setContent {
            SessionTheme(
                sessionColoring = coloring
            ) {
                Tags(
                    (item.tags ?: emptyList()).toImmutableList()
                )
            }
        }

        // The text is always rebuilt from the section's own start and end; showTimeRange only
        // decides visibility.
        bindTimeRange(item.startsAt, item.endsAt)
        binding.timeText.isVisible = item.showTimeRange
        // The conflict button needs both a conflict and a visible time range.
        binding.timeConflictButton.isVisible = item.hasTimeConflict && item.showTimeRange
        // Both branches set the time text colors, so a reused holder never keeps the accent color
        // of an earlier conflicting item.
        if (item.hasTimeConflict) {
            binding.timeText.setTextColors(Colors.accent, Colors.accent)
            binding.timeConflictButton.setOnClickListener { callbacks.onTimeConflictClick() }
        } else {
            binding.timeText.setTextColors(Colors.mutedText, Colors.primaryText)
        }

        binding.videoButton.apply {
            isVisible = item.hasVideo
            imageTintList = colorStateList(coloring.accent)
            setOnClickListener { callbacks.onVideoClick() }
        }

        // Date and time are formatted separately, each with its first character uppercased, then
        // filled into the starts-at pattern as its two arguments; with no start the text is left
        // as it was and hidden below.
        startsAt?.let { date ->

            val startDate = dateFormatter.format(date, DateStyle.DATE_FULL_YEAR)
                .replaceFirstChar { it.uppercase() }
            val startTime = dateFormatter.format(date, DateStyle.TIME_ONLY)
                .replaceFirstChar { it.uppercase() }
            startAtText.text = context.getString(Strings.startsAtPattern).format(startDate, startTime)
        }
        startAtText.isVisible = startsAt != null && item.isScheduled

        bindPlace(item.place)
        binding.typeText.apply {
            text = item.typeLabel
            isVisible = !item.typeLabel.isNullOrBlank()
        }
        bindSeats(item.seats)
        scheduleLiveBadgeRefresh(item)
        binding.title.setTextColor(coloring.text)
    }

    /**
     * Forwards to onBookmarkToggled only when the reported state is false; a change to true is not
     * forwarded here.
     */
    override fun onBookmarkChanged(button: ImageView?, buttonState: Boolean) {
        if (!buttonState) {
            callbacks.onBookmarkToggled()
        }
    }

    /**
     * Release events are ignored.
     */
    override fun onBookmarkReleased(button: ImageView?, buttonState: Boolean) {
    }

    /**
     * Every click is forwarded, whatever the button's state.
     */
    override fun onBookmarkClick(button: ImageView?, buttonState: Boolean) {
        callbacks.onBookmarkToggled()
    }

    /**
     * Stops the periodic refresh so a recycled holder no longer rebinds the badge for its old
     * item.
     */
    override fun onRecycled() {
        super.onRecycled()
        disposeLiveBadgeRefresh()
    }

    private fun disposeLiveBadgeRefresh() {
        refreshSubscription?.dispose()
        refreshSubscription = null
    }

    // Re-evaluates the live badge every 10 seconds while the holder is bound.
    private fun scheduleLiveBadgeRefresh(item: SessionSection) {
        // Disposing first means a rebind replaces the running subscription instead of adding a
        // second one.
        disposeLiveBadgeRefresh()
        // The first tick comes with no delay and then every 10 seconds; ticks are moved to the
        // main thread and posted again to the main looper, so bindLiveBadge always runs on the
        // main thread. Errors are only logged.
        refreshSubscription = Observable.interval(0, 10, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Timber.e(it, "Error refreshing live badge") },
                onNext = { Handler(Looper.getMainLooper()).post { bindLiveBadge(item) } }
            )
    }

    private fun bindLiveBadge(item: SessionSection) {
        // step1 holds only while now lies strictly between start and end. timeLeft is whole
        // minutes by integer division: ending at 10:45:30 with now 10:30:00 gives 930 s / 60 = 15.
        val now = ZonedDateTime.now()
        val step1 = item.startsAt.isBefore(now) && item.endsAt.isAfter(now)
        val timeLeft = ((item.endsAt.toEpochSecond() - now.toEpochSecond()) / 60).toInt()
        val showLiveBadge = step1 && item.isScheduled

        // The visibilities nest: the container needs an ongoing scheduled session, the live badge
        // additionally needs isLive, and the time left additionally needs TimeUtils.isOngoing(now,
        // endsAt).
        binding.liveBadgeWithTimeLeftContainer.isVisible = showLiveBadge
        binding.liveBadge.isVisible = showLiveBadge && item.isLive
        binding.timeLeft.isVisible = showLiveBadge && TimeUtils.isOngoing(now, item.endsAt)

        // The text changes only while at least one whole minute remains; otherwise the previous
        // text stays.
        if (timeLeft > 0) {
            val timeLeftString = durationFormatter.format(Duration.ofMinutes(timeLeft.toLong()))
            binding.timeLeft.text = context.getString(Strings.durationLeft, timeLeftString)
        }
    }

    private fun bindTimeRange(startsAt: ZonedDateTime, endsAt: ZonedDateTime) {
        // toHours truncates, so 23 h 59 min still counts as under 24 and shows only the end time
        // (10:00 to 11:30 ends as a bare time), while 48 hours shows the full end date and time.
        val duration = Duration.between(startsAt, endsAt)
        val endDateFormat = if (duration.toHours().toInt() < 24) DateStyle.TIME_ONLY else DateStyle.DATETIME_FULL
        binding.timeText.text = formatTimeRange(startsAt, endsAt, duration, endDateFormat)
    }

    private fun formatTimeRange(
        startsAt: ZonedDateTime,
        endsAt: ZonedDateTime,
        duration: Duration,
        endDateFormat: DateStyle
    ): String {
        // Only the start is capitalized; the result reads start, connector, end, suffix, then the
        // formatted duration, separated by spaces.
        val start = dateFormatter.format(startsAt, DateStyle.DATETIME_FULL).capitalize()
        val end = dateFormatter.format(endsAt, endDateFormat)
        val durationText = durationFormatter.format(duration)
        return "$start $timeRangeConnector $end $durationSuffixLabel $durationText"
    }

    private fun bindPlace(place: SessionPlace) {
        // Place text shows for both text and map places; the map link only for map places.
        binding.placeText.isVisible = place != SessionPlace.NoPlace
        binding.seeOnMap.isVisible = place is SessionPlace.MapPlace

        // Non-map places get a null listener, which clears any map click left on these views by an
        // earlier bind.
        val listener = if (place is SessionPlace.MapPlace) {
            View.OnClickListener {
                callbacks.openMap()
            }
        } else {
            null
        }
        listOf(binding.placeText, binding.seeOnMap).forEach {
            it.setOnClickListener(listener)
        }

        binding.placeText.text = when (place) {
            SessionPlace.NoPlace -> null
            is SessionPlace.TextPlace -> place.label()
            is SessionPlace.MapPlace -> place.label()
        }
    }

    /**
     * Unlimited seating hides the limit; a limited one shows only when capacity is above zero,
     * though its seats-left text and color are set before that check.
     */
    private fun bindSeats(seatsInfo: StorageUtils) {
        val isVisible = when (seatsInfo) {
            is StorageUtils.Unlimited -> false
            is StorageUtils.Limited -> {
                bindSeatsLeft(seatsInfo.seatsLeft)
                seatsInfo.capacity > 0
            }
        }
        limitText.isVisible = isVisible
    }

    private fun bindSeatsLeft(seatsLeft: Int) {
        // One color state list, chosen from seatsLeft through ActionStyles, tints both the
        // compound drawable and the text.
        val color = context.color(ActionStyles.seatColor(seatsLeft))
        val stateList = colorStateList(color)
        TextViewCompat.setCompoundDrawableTintList(limitText, stateList)
        limitText.setTextColor(stateList)
        limitText.text = ActionStyles.seatsText(limitText.context, seatsLeft)
    }

    private fun bindButtons(section: SessionSection, buttons: SessionButtons, coloring: SessionColoring) {
        bindSessionButtons(section, buttons, coloring)

        // The discussion listener is set only when a discussion button exists; it passes the
        // section's video stream and image with the discussion.
        discussionButton.isVisible = buttons.discussion != null
        if (buttons.discussion != null) {
            discussionButton.setOnClickListener {
                callbacks.openDiscussion(buttons.discussion.discussion, section.videoStream, section.imageUrl)
            }

        }

        // Both bookmark views share one visibility, and bindBookmark runs only when a bookmark
        // action exists.
        listOf(bookmarkSparkButton, bookmarkButton).forEach {
            it.isVisible = buttons.bookmark != null
        }
        buttons.bookmark?.let { bindBookmark(it, coloring) }
    }

    private fun bindSessionButtons(
        section: SessionSection,
        buttons: SessionButtons,
        coloring: SessionColoring
    ) {
        // The null branch does nothing, leaving the hidden button with its previous content.
        mainButton.isVisible = buttons.main != null
        when (val action = buttons.main) {
            is SessionAction.BookmarkAction -> {
                // A bookmarked action gets the faded accent background and accent text; an
                // unbookmarked one gets the full accent background and secondary text color.
                mainButton.backgroundTintList = colorStateList(
                    bookmarkedTint(action.bookmarked, coloring)
                )
                mainButton.isEnabled = action.enabled
                val label = ActionStyles.labelFor(action.type, action.bookmarked)
                val color = inactiveTint(action.bookmarked, coloring)
                mainButton.text = context.getString(label.textRes)
                    .format(context, label.iconRes, color)
                mainButton.setTextColor(color)
                // enabled is checked again at click time as well as through isEnabled.
                mainButton.setOnClickListener {
                    if (action.enabled) {
                        callbacks.onBookmarkToggled()
                    }
                }
            }
            is SessionAction.DiscussionAction -> {
                val color = context.color(Colors.secondaryText)
                mainButton.isEnabled = true
                // Falls back to the default label when the discussion has no button label of its
                // own.
                val label = action.discussion.buttonLabel ?: context.getString(Strings.defaultButtonLabel)
                mainButton.text = label.format(context, Icons.discussion, color)
                mainButton.backgroundTintList = colorStateList(coloring.accent)
                mainButton.setTextColor(color)
                mainButton.setOnClickListener {
                    callbacks.openDiscussion(action.discussion, section.videoStream, section.imageUrl)
                }
            }
            is SessionAction.StatusAction -> {
                mainButton.isEnabled = true
                // The status text is filled into the unavailable label, and clicks go to
                // onSecondaryAction.
                val status = StatusText.textFor(action.status)
                mainButton.text = context.getString(Strings.unavailableLabel).format(context, status)
                mainButton.setTextColor(context.color(Colors.secondaryText))
                mainButton.backgroundTintList = colorStateList(coloring.accent)
                mainButton.setOnClickListener { callbacks.onSecondaryAction() }
            }
            null -> Unit
        }
    }

    /**
     * Bookmarked state applies withAlpha to the accent with an alpha argument of 20; otherwise the
     * plain accent is used.
     */
    private fun bookmarkedTint(bookmarked: Boolean, coloring: SessionColoring): Int =
        if (bookmarked) withAlpha(coloring.accent, 20) else coloring.accent

    private fun inactiveTint(bookmarked: Boolean, coloring: SessionColoring): Int =
        if (bookmarked) coloring.accent else context.color(Colors.secondaryText)

    private fun bindBookmark(bookmarkAction: SessionAction.BookmarkAction, coloring: SessionColoring) {
        bookmarkSparkButton.isChecked = bookmarkAction.bookmarked
        bookmarkSparkButton.isEnabled = bookmarkAction.enabled
        // Bookmark-type actions get the bookmark icon pair; any other type gets the watch pair.
        val icons = iconsFor(bookmarkAction.type == ActionType.Bookmark)
        bookmarkSparkButton.activeImage = icons.active
        bookmarkSparkButton.inactiveImage = icons.inactive
        bookmarkSparkButton.activeImageTint = coloring.accent
        bookmarkSparkButton.setColors(coloring.accent, coloring.accent)
    }

    private fun iconsFor(labelTypeIsBookmark: Boolean): ActionIcons =
        if (labelTypeIsBookmark) {
            ActionIcons(Drawables.bookmarkFilled, Drawables.bookmarkOutline)
        } else {
            ActionIcons(Drawables.watchFilled, Drawables.watchOutline)
        }

    /**
     * Each method receives a click from this holder; openDiscussion is called by both the main
     * button and the separate discussion button.
     */
    interface SummaryCallbacks {
        fun openMap()
        fun onVideoClick()
        fun openDiscussion(discussion: Discussion, videoStream: UniversalVideoStream?, imageUrl: String?)
        fun onTimeConflictClick()
        fun onBookmarkToggled()
        fun onSecondaryAction()
    }

    companion object {
        fun create(parent: ViewGroup, callbacks: SummaryCallbacks): SessionSummaryViewHolder {
            // attachToRoot is false, so the parent's layout parameters are applied without adding
            // the view to the parent.
            val binding = SessionSummaryBinding.inflate(parent.inflater(), parent, false)
            return SessionSummaryViewHolder(binding, callbacks)
        }
    }
}
