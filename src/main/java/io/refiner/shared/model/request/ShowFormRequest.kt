/*
 * Holds the showForm body: the form's UUID and an optional contact id.
 */
package io.refiner.shared.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Has the same keys as FormActionRequest but is a separate type.
 */
@Serializable
data class ShowFormRequest(
    @SerialName("form_uuid")
    val formUuid: String,
    @SerialName("contact_remote_id")
    val contactRemoteId: String? = null,
)
