package layout

/** How a list shows its rows. */
enum class LayoutType { LIST, GRID }
