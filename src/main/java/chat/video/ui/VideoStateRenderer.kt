/*
 * Lets a screen redraw itself from each VideoChatState it receives.
 */
package chat.video.ui

import com.dravono.apps.feature.chat.video.VideoChatState

interface VideoStateRenderer {
    fun renderState(state: VideoChatState)
}
