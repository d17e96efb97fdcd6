package com.dravono.apps.feature.hostedbuyer

/** What the hosted-buyer screen shows: the page at [url]. */
data class HostedBuyerState(val url: String)
