package tree

/** A node of a [Tree]: its value, its parent (none for the root) and its children in order. */
class TreeNode<T>(var value: T, val parent: TreeNode<T>? = null) {

    val children: MutableList<TreeNode<T>> = mutableListOf()

    val isLeaf: Boolean get() = children.isEmpty()
    val isRoot: Boolean get() = parent == null

    /** The root is at depth 0, its children at 1. */
    val depth: Int get() = parent?.let { it.depth + 1 } ?: 0

    /** All nodes below this one, depth first. */
    val descendants: List<TreeNode<T>> get() = children.flatMap { listOf(it) + it.descendants }

    /** The other children of this node's parent; null for the root. */
    val siblings: List<TreeNode<T>>? get() = parent?.children?.filter { it !== this }

    fun addChild(value: T): TreeNode<T> = TreeNode(value, this).also { children += it }
}

/** A tree of values under one root; [hasChanges] tells whether a value differs from the one it was built with. */
class Tree<T>(val root: TreeNode<T>) {

    private val initialValues = walk().map { it to it.value }.toList()

    /** All nodes, the root first, depth first. */
    fun walk(): Sequence<TreeNode<T>> = sequenceOf(root) + root.descendants.asSequence()

    fun nodes(): List<TreeNode<T>> = walk().toList()

    fun findNodes(predicate: (TreeNode<T>) -> Boolean): Sequence<TreeNode<T>> = walk().filter(predicate)

    val hasChanges: Boolean get() = initialValues.any { (node, value) -> node.value != value }
}
