/*
 * Wire shape of page messages: a JSON object with a string type.
 */
package com.dravono.apps.feature.hostedbuyer.customcallback

import kotlinx.serialization.Serializable

@Serializable
internal data class WebViewMessage(
    val type: String,
)
