/*
 * Holds a rule as an operator string and a value string.
 */
package io.refiner.shared.model

import kotlinx.serialization.Serializable

/**
 * Either key may be absent when decoding, because both fields default to null.
 */
@Serializable
data class ScreenRule(
    val operator: String? = null,
    val value: String? = null,
)
