/*
 * Builds a small filter tree of root, then halls, then two halls, with only the first hall
 * checked. It then checks what DisplayRuleManager.buildRows produces from it. A row appears only
 * for a child of an expanded node. A branch's check state and description come from its leaves.
 * Node values are changed in place between calls, and each call builds its rows afresh.
 */
package app.tree.filter

import filters.FilterItem
import org.junit.Assert.assertEquals
import org.junit.Test
import tree.Tree
import tree.TreeNode

class DisplayRuleManagerTest {
    private val root = TreeNode(FilterItem("root", "All"))
    private val halls = root.addChild(FilterItem("halls", "Halls"))
    private val hallA = halls.addChild(FilterItem("a", "Hall A", checked = true))
    private val hallB = halls.addChild(FilterItem("b", "Hall B"))
    private val tree = Tree(root)

    /**
     * root is always passed as expanded so that halls shows; any extra ids open further branches.
     * The rows are keyed by id.
     */
    private fun rows(vararg expanded: String) = DisplayRuleManager().buildRows(tree, setOf("root", *expanded)).associateBy { it.id }

    @Test
    fun aBranchIsCheckedWhenAllItsLeavesArePartialWhenSomeAreAndLeavesShowTheirOwnCheck() {
        // One of the two leaves is checked, so halls is indeterminate.
        assertEquals(CheckState.INDETERMINATE, rows()["halls"]!!.checkState)
        // A closed branch's description is the title of its checked leaf.
        assertEquals("Hall A", rows()["halls"]!!.description)
        // While halls is closed, only its own row is built.
        assertEquals(listOf("halls"), rows().keys.toList())

        val open = rows("halls")
        assertEquals(CheckState.CHECKED, open["a"]!!.checkState)
        assertEquals(CheckState.UNCHECKED, open["b"]!!.checkState)
        // A hall sits below root and halls, so its level is 2.
        assertEquals(2, open["b"]!!.level)

        // Replacing a node's value is enough, because each call to rows builds a new manager and
        // new rows.
        hallB.value = hallB.value.copy(checked = true)
        assertEquals(CheckState.CHECKED, rows()["halls"]!!.checkState)
        hallA.value = hallA.value.copy(checked = false)
        hallB.value = hallB.value.copy(checked = false)
        assertEquals(CheckState.UNCHECKED, rows()["halls"]!!.checkState)
    }
}
