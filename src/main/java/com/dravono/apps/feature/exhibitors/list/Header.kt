/*
 * A header row for the exhibitor list. Its equality and hash depend only on its text, so two
 * headers with the same text compare equal.
 */
package com.dravono.apps.feature.exhibitors.list

import header.HeaderItem

class Header(private val text: String) : ListItem(), HeaderItem {

    override fun getText(): String = text

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Header) return false
        if (text != other.text) return false
        return true
    }

    override fun hashCode(): Int {
        return text.hashCode()
    }

    override fun toString(): String {
        return "Header(text=$text)"
    }

}
