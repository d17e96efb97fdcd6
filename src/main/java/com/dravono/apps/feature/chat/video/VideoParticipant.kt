package com.dravono.apps.feature.chat.video

import android.view.View
import com.opentok.android.Publisher
import com.opentok.android.Subscriber

/** A participant's picture, when there is one. */
data class Picture(private val url: String?) {
    fun url() = url
}

/**
 * One participant of a call as shown at one moment: name, picture, whether their video and audio are on and
 * whether they speak, and the view their video draws in.
 */
sealed class VideoParticipant {
    protected abstract val name: String
    protected abstract val picture: Picture
    protected abstract val video: Boolean
    protected abstract val audio: Boolean
    protected abstract val speaking: Boolean

    fun name() = name
    fun picture() = picture
    fun hasVideo() = video
    fun hasAudio() = audio
    fun isSpeaking() = speaking
    abstract fun videoView(): View?

    /** The same participant shown the same way (a tile showing it needs no new binding). */
    fun isSameAs(other: VideoParticipant) = this == other
}

/** The signed-in user, publishing from this device. */
data class LocalVideoParticipant(
    private val publisher: Publisher,
    override val name: String,
    override val picture: Picture,
    override val video: Boolean,
    override val audio: Boolean,
    override val speaking: Boolean = false,
) : VideoParticipant() {
    override fun videoView(): View = publisher.view
}

/** Another participant, received through a subscriber. */
data class RemoteVideoParticipant(
    private val subscriber: Subscriber,
    override val name: String,
    override val picture: Picture,
    override val video: Boolean,
    override val audio: Boolean,
    override val speaking: Boolean = false,
) : VideoParticipant() {
    fun subscriber() = subscriber
    override fun videoView(): View = subscriber.view
}

/** The call as the screen shows it. */
data class VideoChatState(private val participants: List<VideoParticipant>) {
    fun participants() = participants
}

/** A chip under the call's tiles: a participant's initials. */
open class ChipItem(private val label: String, val participant: VideoParticipant) {
    fun label() = label
}

/** The chip of the signed-in user. */
class AlternateChipItem(label: String, participant: VideoParticipant) : ChipItem(label, participant)
