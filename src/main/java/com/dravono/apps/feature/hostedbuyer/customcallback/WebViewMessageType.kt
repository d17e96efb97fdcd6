/*
 * Page message kinds the app recognizes; a back press is the only one.
 */
package com.dravono.apps.feature.hostedbuyer.customcallback

enum class WebViewMessageType {
    BACK_BUTTON_PRESS,
}
