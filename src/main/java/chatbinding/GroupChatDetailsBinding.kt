/*
 * Looks up every view of the group chat details layout once and keeps them as typed fields.
 * inflate creates the layout and hands its root to bind, which walks the nested toolbar include in
 * order: the frame, the container inside it, then the toolbar inside that. Every lookup ends in
 * !!, so an id absent from the layout throws a NullPointerException, and a root that is not a
 * LinearLayout throws a ClassCastException.
 */
package chatbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.R

/** The views of layout group_chat_details: a group chat's details. */
class GroupChatDetailsBinding private constructor(
    val root: LinearLayout,
    val toolbarLayout: ToolbarLayoutBinding,
    val titleText: TextView,
    val participantsRecyclerView: RecyclerView,
    val leaveButton: Button,
    val groupChatDetailsNestedScrollView: NestedScrollView,
) {
    /** The toolbar's frame (an included layout) and, in it, the toolbar's container. */
    class ToolbarLayoutBinding(val root: View, val toolbarContainer: ToolbarContainerBinding)

    /**
     * Only the toolbar is taken from the container; its other views, if any, are not bound.
     */
    class ToolbarContainerBinding(val root: View, val toolbarView: Toolbar)

    companion object {
        /**
         * The layout is inflated with attachToParent false so the call returns the layout's own
         * root and not parent; it is then added by hand, so parent must be non-null whenever
         * attachToParent is true.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): GroupChatDetailsBinding =
            bind(inflater.inflate(R.layout.group_chat_details, parent, false).also { if (attachToParent) parent!!.addView(it) })

        fun bind(view: View): GroupChatDetailsBinding {
            val toolbarLayout = view.findViewById<View>(R.id.toolbarLayout)!!
            // Searching from toolbarLayout rather than view limits the lookup to the included
            // frame's subtree, so a toolbarContainer id elsewhere in the layout is not picked up.
            val toolbarContainer = toolbarLayout.findViewById<View>(R.id.toolbarContainer)!!
            return GroupChatDetailsBinding(
                view as LinearLayout,
                ToolbarLayoutBinding(toolbarLayout, ToolbarContainerBinding(toolbarContainer, toolbarContainer.findViewById(R.id.toolbarView)!!)),
                view.findViewById(R.id.titleText)!!,
                view.findViewById(R.id.participantsRecyclerView)!!,
                view.findViewById(R.id.leaveButton)!!,
                view.findViewById(R.id.groupChatDetailsNestedScrollView)!!,
            )
        }
    }
}
