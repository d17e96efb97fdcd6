package adapters

/** Told when the row at a position is tapped. */
interface ItemInteractionListener {
    fun onItemClicked(position: Int)
}
