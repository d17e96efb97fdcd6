package mentions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import chatmodel.Participant

/**
 * The participants whose name matches what is typed after "@" (any word of the name starting with it); a tapped
 * one goes to the listener. The participants are the channel's other members, given by [participants].
 */
class MentionsFragment : Fragment() {

    private var listener: MentionSearch.Listener? = null
    var participants: () -> List<Participant> = { emptyList() }
    private var matches: List<Participant> = emptyList()
    private var list: LinearLayout? = null

    fun setListener(listener: MentionSearch.Listener) {
        this.listener = listener
    }

    /** Lists the matches of [search]; false when there are none. */
    fun updateSearch(search: CharSequence): Boolean {
        val query = search.toString().trim()
        matches = participants().filter { participant ->
            participant.name.split(' ').any { it.startsWith(query, ignoreCase = true) }
        }
        render()
        return matches.isNotEmpty()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }.also { list = it; render() }

    override fun onDestroyView() {
        super.onDestroyView()
        list = null
    }

    private fun render() {
        val list = list ?: return
        list.removeAllViews()
        matches.forEach { participant ->
            list.addView(TextView(list.context).apply {
                text = participant.name
                setPadding(32, 24, 32, 24)
                setOnClickListener { listener?.onParticipantSelected(participant) }
            })
        }
    }

    companion object {
        fun newInstance() = MentionsFragment()
    }
}
