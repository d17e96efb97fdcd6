package chatmenu

/** One entry of a chat menu: its id and title from the menu resource. */
data class ChatMenuItem(val id: Int, val title: CharSequence)

/** A chat menu: the listener decides which entries show and gets the one tapped. */
object ChatMenu {
    interface Listener {
        fun onMenuItemClicked(item: ChatMenuItem)
        fun isMenuItemVisible(item: ChatMenuItem): Boolean
    }
}
