package exhibitor

/** Sets the bookmark in an exhibitor's context. */
class ExhibitorContextEditor {
    fun edit(isBookmarked: Boolean, context: ExhibitorContext): ExhibitorContext = context.copy(isBookmarked = isBookmarked)
}
