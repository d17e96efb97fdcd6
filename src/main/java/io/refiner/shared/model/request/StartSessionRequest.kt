/*
 * Holds the startSession body, which carries only an optional contact id.
 */
package io.refiner.shared.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The single field is written under contact_remote_id.
 */
@Serializable
data class StartSessionRequest(
    @SerialName("contact_remote_id")
    val contactRemoteId: String? = null,
)
