/*
 * Holds the avatar image and sender text views used by incoming messages.
 */
package app.chat.messages

import android.widget.ImageView
import android.widget.TextView

class AvatarSenderViews(val avatarImage: ImageView, val senderText: TextView) : SpecificViews()
