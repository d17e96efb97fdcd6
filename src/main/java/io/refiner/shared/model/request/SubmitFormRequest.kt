/*
 * Holds the body for submitForm and partialSubmitForm: the form's UUID, the answers and an
 * optional contact id.
 */
package io.refiner.shared.model.request

import io.refiner.shared.ext.AnySerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * data is untyped, so AnySerializer writes it as a raw JSON tree; for example, a map of answers
 * becomes a JSON object.
 */
@Serializable
data class SubmitFormRequest(
    @SerialName("form_uuid")
    val formUuid: String,
    @Serializable(AnySerializer::class)
    @SerialName("data")
    val data: Any? = null,
    @SerialName("contact_remote_id")
    val contactRemoteId: String? = null,
)
