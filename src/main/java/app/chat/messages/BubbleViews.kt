/*
 * Pairs a text bubble's background view with its TextView.
 */
package app.chat.messages

import android.view.View
import android.widget.TextView

class BubbleViews(val bubbleView: View, val text: TextView)
