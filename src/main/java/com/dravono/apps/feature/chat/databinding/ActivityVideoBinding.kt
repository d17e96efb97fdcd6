/*
 * Holds the video call layout's views, each found once by id in bind. inflate always inflates
 * without attaching, then adds the root to the parent itself when asked, so both paths go through
 * bind.
 */
package com.dravono.apps.feature.chat.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.R
import com.google.android.flexbox.FlexboxLayout

/** The views of layout activity_video: the video call screen. */
class ActivityVideoBinding private constructor(
    val root: LinearLayout,
    val tiles: FlexboxLayout,
    val chips: RecyclerView,
    val cameraButton: ToggleButton,
    val microphoneButton: ToggleButton,
    val leaveButton: Button,
    val participantsContainer: FrameLayout,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityVideoBinding =
            bind(inflater.inflate(R.layout.activity_video, parent, false).also { if (attachToParent) parent!!.addView(it) })

        fun bind(view: View) = ActivityVideoBinding(
            view as LinearLayout,
            view.findViewById(R.id.tiles)!!,
            view.findViewById(R.id.chips)!!,
            view.findViewById(R.id.cameraButton)!!,
            view.findViewById(R.id.microphoneButton)!!,
            view.findViewById(R.id.leaveButton)!!,
            view.findViewById(R.id.participantsContainer)!!,
        )
    }
}
