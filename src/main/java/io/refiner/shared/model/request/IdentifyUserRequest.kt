/*
 * Holds the identify-user request body, serialized by kotlinx.serialization under snake_case keys.
 * Callers must give the contact id, platform, OS version, SDK version and status bar height; the
 * other fields have defaults.
 */
package io.refiner.shared.model.request

import io.refiner.shared.ext.AnySerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * contactAttributes is typed Any?, so it goes through AnySerializer, not a generated serializer.
 * Whether defaults such as writeOperation = "append" are written depends on the encoder's
 * settings.
 */
@Serializable
data class IdentifyUserRequest(
    @Serializable(AnySerializer::class)
    @SerialName("contact_attributes")
    val contactAttributes: Any? = null,
    @SerialName("contact_remote_id")
    val contactRemoteId: String,
    @SerialName("is_mobile_sdk")
    val isMobileSdk: Boolean = true,
    @SerialName("locale")
    val locale: String? = null,
    @SerialName("contact_remote_id_signature")
    val contactRemoteIdSignature: String? = null,
    @SerialName("mobile_platform")
    val mobilePlatform: String,
    @SerialName("mobile_os_version")
    val mobileOsVersion: String,
    @SerialName("mobile_sdk_version")
    val mobileSdkVersion: String,
    @SerialName("mobile_statusbar_height")
    val statusBarHeight: Int,
    @SerialName("write_operation")
    val writeOperation: String? = "append",
)
