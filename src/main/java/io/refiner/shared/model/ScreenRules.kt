/*
 * Holds optional allow and exclude lists of screen rules for kotlinx serialization.
 */
package io.refiner.shared.model

import kotlinx.serialization.Serializable

/**
 * Both lists default to null, so either key may be missing when decoding.
 */
@Serializable
data class ScreenRules(
    val allow: List<ScreenRule>? = null,
    val exclude: List<ScreenRule>? = null
)
