package com.quadarix.core

import kotlin.math.cos

/*
* Class name of the receiver, cut to at most 24 characters, for use as a log tag
*/
val Any.TAG: String
    get() = this::class.java.simpleName.take(24)

/**
 * Secant of x in radians; it grows without bound as cos(x) approaches zero.
 */
fun sec(x: Double): Double = 1 / cos(x)

// 180 / PI
fun toDegrees(radians: Double): Double = radians * 57.29577951308232

// PI / 180
fun toRadians(degrees: Double): Double = degrees * 0.017453292519943295
