/*
 * Turns JSON such as {"type":"press_back_button"} into BACK_BUTTON_PRESS; malformed JSON, extra
 * fields, a missing type or any other type give null.
 */
package com.dravono.apps.feature.hostedbuyer.customcallback

import kotlinx.serialization.json.Json

class MessageConverter {
    private fun toMessageType(message: String): WebViewMessageType? = when (message) {
        "press_back_button" -> WebViewMessageType.BACK_BUTTON_PRESS
        else -> null
    }

    fun parse(message: String): WebViewMessageType? = try {
        Json.decodeFromString<WebViewMessage>(message).type
            .let { toMessageType(it) }
    } catch (e: Exception) {
        null
    }
}
