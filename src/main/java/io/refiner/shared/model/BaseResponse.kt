/*
 * Holds the reply of every survey API call: optional message and error text.
 */
package io.refiner.shared.model

import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so a reply missing either key still decodes.
 */
@Serializable
data class BaseResponse(
    val message: String? = null,
    val error: String? = null,
)
