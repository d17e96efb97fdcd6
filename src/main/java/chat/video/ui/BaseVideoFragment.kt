package chat.video.ui

import android.content.Context
import androidx.fragment.app.Fragment

/** A screen the video call host draws: it receives each state of the call while attached. */
abstract class BaseVideoFragment : Fragment(), VideoStateRenderer {

    /** The Activity that runs the call and hands its states on. */
    interface Host {
        fun addRenderer(renderer: VideoStateRenderer)
        fun removeRenderer(renderer: VideoStateRenderer)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as? Host)?.addRenderer(this)
    }

    override fun onDetach() {
        (activity as? Host)?.removeRenderer(this)
        super.onDetach()
    }
}
