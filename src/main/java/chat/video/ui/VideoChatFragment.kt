/*
 * Lists the participants of a video chat in a three-column grid through a VideoItemAdapter. That
 * list is refreshed each time renderState receives a new VideoChatState.
 */
package chat.video.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.dravono.apps.feature.chat.video.VideoChatState
import databinding.VideoParticipantsBinding
import resources.Layouts

class VideoChatFragment : BaseVideoFragment(), VideoStateRenderer {

    private val adapter = VideoItemAdapter()

    @Suppress("DEPRECATION")
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Declares that the fragment has an options menu, which onViewCreated then hides with
        // setMenuVisibility(false).
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(Layouts.videoParticipants, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        VideoParticipantsBinding.bind(view).apply {
            // The adapter is a field created with the fragment, so the same instance is reattached
            // each time the view is recreated.
            recyclerView.layoutManager = GridLayoutManager(view.context, 3)
            recyclerView.adapter = adapter
        }
        setMenuVisibility(false)
    }

    override fun renderState(state: VideoChatState) {
        // Passes only the participant list of each new state to the adapter.
        adapter.setItems(state.participants())
    }

    companion object {
        fun newInstance() = VideoChatFragment()
    }
}
