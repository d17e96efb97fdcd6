/*
 * Checks that StringSet behaves like a mutable set of strings, and checks how its native handle is
 * owned. A copy does not share entries with its source. swigRelease hands out the handle and
 * zeroes the wrapper's pointer. A handle re-wrapped with ownership still holds the copied entries.
 * A wrapper that does not own its handle cannot release it. delete can be called twice.
 */
package com.alrirex.android.sdk._internal.nativesdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class StringSetTest {
    @Test
    fun worksAsASetOfStrings() {
        // The duplicate "b" is stored once, so the size is 2.
        val set = StringSet(listOf("b", "a", "b"))
        assertEquals(2, set.size)
        assertTrue(set.add("c"))
        assertFalse(set.add("a"))
        // A non-String argument makes contains return false; it does not throw.
        assertTrue(set.contains("a") && !set.contains(1 as Any))
        assertTrue(set.remove("b"))
        assertEquals(setOf("a", "c"), set.toSet())
        assertEquals(set, StringSet(set))
        set.clear()
        assertTrue(set.isEmpty())
        // Calling next on an empty set's iterator throws.
        assertThrows(NoSuchElementException::class.java) { set.iterator().next() }
    }

    @Test
    fun aCopyIsIndependentAndReleasedHandlesAreFreedOnce() {
        val original = StringSet(listOf("x"))
        val copy = StringSet(original)
        copy.add("y")
        assertEquals(setOf("x"), original.toSet())
        // After the release, the copy's pointer reads 0, and the handle now lives only in handle.
        val handle = StringSet.swigRelease(copy)
        assertEquals(0L, StringSet.getCPtr(copy))
        // Wrapping with true takes ownership of the released handle.
        assertEquals(setOf("x", "y"), StringSet(handle, true).toSet())
        // A wrapper created with false does not own its handle, so releasing it throws.
        assertThrows(RuntimeException::class.java) { StringSet.swigRelease(StringSet(handle, false)) }
        original.delete()
        // The second delete has no effect, and the pointer stays 0.
        original.delete()
        assertEquals(0L, StringSet.getCPtr(original))
    }
}
