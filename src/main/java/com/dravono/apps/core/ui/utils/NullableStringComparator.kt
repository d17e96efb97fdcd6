package com.dravono.apps.core.ui.utils

/**
 * Special comparator that allows comparing nullable Strings and sorting nulls first or last
 * If [nullIsLess] is true, a null string is ordered before any non-null string, giving it a lower
 * index in the sorted list. Otherwise, it is ordered after it and gets a bigger index.

 * Pay attention that this does not check if one string is a substring of the other one, examples:
 * -"parentheses" < "parentheses()" < "parentheses(thread)"
 */
class NullableStringComparator(private val nullIsLess: Boolean = true) :
    Comparator<String?> {

    override fun compare(str1: String?, str2: String?): Int {
        // if both are null or the same string instance
        if (str1 === str2) {
            return 0
        }
        // Reached only when exactly one side is null, since both-null already returned 0 above.
        if (str1 == null) {
            return if (nullIsLess) -1 else 1
        }
        if (str2 == null) {
            return if (nullIsLess) 1 else -1
        }
        // Both are non-null here, so plain case-sensitive String order applies, e.g. "B" sorts
        // before "a".
        return str1.compareTo(str2)
    }
}
