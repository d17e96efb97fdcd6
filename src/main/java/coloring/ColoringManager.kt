package coloring

/** Holds the colouring that screens are drawn in. */
interface ColoringManager {
    val coloring: Coloring
}

/** The app's own colouring. */
class AppColoringManager(override val coloring: Coloring) : ColoringManager
