/*
 * One-shot UI events the view model sends to its activity.
 */
package com.dravono.apps.feature.hostedbuyer

sealed class HostedBuyerUiEvent {

    data object FinishActivity : HostedBuyerUiEvent()
}
