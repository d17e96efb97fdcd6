package com.dravono.apps.core.common

import java.net.URLEncoder

/**
 * True when at least one of the values holds a non-blank text.
 */
fun anyNotNullOrBlank(vararg values: String?): Boolean =
    values.any { !it.isNullOrBlank() }

fun String?.nullIfBlank(): String? =
    takeUnless { it.isNullOrBlank() }

fun String.urlEncode(): String = URLEncoder.encode(this, Charsets.UTF_8.name())

/** The text trimmed, with runs of white space made one space. */
fun String.normalize(): String = trim().replace(Regex("\\s+"), " ")

/** The text with no blanks in it, as a link is saved. */
fun String.sanitize(): String = filterNot { it.isWhitespace() }
