/*
 * Feeds VideoParticipant lists into VideoItemViewHolder rows. Each bind takes the participant at
 * that position and the adapter's current coloring.
 */
package chat.video.ui

import android.view.ViewGroup
import com.dravono.apps.feature.chat.video.VideoParticipant
import recycler.BaseAdapter

class VideoItemAdapter : BaseAdapter<VideoParticipant, VideoItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoItemViewHolder {
        return VideoItemViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: VideoItemViewHolder, position: Int) {
        holder.bind(items()[position], coloring())
    }
}
