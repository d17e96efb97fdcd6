/*
 * Holds the trackScreen body: the screen name, sent as screen, and an optional contact id.
 */
package io.refiner.shared.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * screen has no default, so it is required.
 */
@Serializable
data class TrackScreenRequest(
    @SerialName("screen")
    val screen: String,
    @SerialName("contact_remote_id")
    val contactRemoteId: String? = null,
)
