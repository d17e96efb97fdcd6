/*
 * Maps a message's direction and its place in a run from one sender to corner radii in dp. Each
 * case passes 8 dp positionally and names only the corners that shrink to 3 dp, which are those
 * facing a neighbouring message on the sender's side: left corners for incoming, right corners for
 * outgoing. SINGLE has no neighbours, so it passes 8 dp alone.
 */
package app.chat.messages

import com.dravono.apps.core.common.CornerRadiiDp
import app.chat.messages.MessagePosition

class MessagePaddings {

    private companion object {
        private const val _8dp = 8f
        private const val _3dp = 3f
    }

    fun getPadding(incoming: Boolean, position: MessagePosition) =
        if (incoming) {
            incomingPadding(position)
        } else {
            outgoingPadding(position)
        }

    /**
     * Example: an incoming TOP message has a neighbour below it, so only bottomLeft drops to 3 dp;
     * BOTTOM drops topLeft instead.
     */
    private fun incomingPadding(position: MessagePosition) =
        when (position) {
            MessagePosition.TOP -> CornerRadiiDp(
                _8dp,
                bottomLeft = _3dp
            )

            MessagePosition.MIDDLE -> CornerRadiiDp(
                topLeft = _3dp,
                topRight = _8dp,
                bottomRight = _8dp,
                bottomLeft = _3dp
            )

            MessagePosition.BOTTOM -> CornerRadiiDp(
                _8dp,
                topLeft = _3dp
            )

            MessagePosition.SINGLE -> CornerRadiiDp(_8dp)
        }

    /**
     * Mirror of incomingPadding, with the 3 dp corners on the right side.
     */
    private fun outgoingPadding(position: MessagePosition) = when (position) {
        MessagePosition.TOP -> CornerRadiiDp(
            _8dp,
            bottomRight = _3dp
        )

        MessagePosition.MIDDLE -> CornerRadiiDp(
            topLeft = _8dp,
            topRight = _3dp,
            bottomRight = _3dp,
            bottomLeft = _8dp
        )

        MessagePosition.BOTTOM -> CornerRadiiDp(
            _8dp,
            topRight = _3dp
        )

        MessagePosition.SINGLE -> CornerRadiiDp(_8dp)
    }
}
