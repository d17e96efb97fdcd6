/*
 * Holds the address the web view loads and turns messages from the web page into one-shot UI
 * events. At construction it builds the link from the assisted InitData and puts it in the state
 * flow. It also starts collecting the callback's messages in viewModelScope, which lasts as long
 * as the view model. A back-button message and a direct onBackPressed call take the same path:
 * both emit FinishActivity on the events flow, which the activity collects.
 */
package com.dravono.apps.feature.hostedbuyer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravono.apps.feature.hostedbuyer.customcallback.AndroidWebViewCallback
import com.dravono.apps.feature.hostedbuyer.customcallback.WebViewMessageType
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class HostedBuyerViewModel
@AssistedInject
constructor(
    @Assisted
    private val initData: InitData,
    androidWebViewCallback: AndroidWebViewCallback,
    hostedBuyerUniversalLinkGenerator: HostedBuyerUniversalLinkGenerator,
) : ViewModel() {

    init {
        viewModelScope.launch {
            androidWebViewCallback.webViewMessage.collect(::handleMessageType)
        }
    }

    // The initial state reads this during construction, so the link is built once, right then.
    private val universalLink: String by lazy {
        hostedBuyerUniversalLinkGenerator.buildUrl(
            eventSlug = initData.eventSlug,
            viewId = initData.viewId,
        )
    }

    private val mutableState = MutableStateFlow(HostedBuyerState(url = universalLink))
    val state: StateFlow<HostedBuyerState> = mutableState

    private fun handleMessageType(messageType: WebViewMessageType) = when (messageType) {
        WebViewMessageType.BACK_BUTTON_PRESS -> {
            onBackPressed()
        }
    }

    fun onBackPressed() {
        viewModelScope.launch {
            mutableEvents.emit(HostedBuyerUiEvent.FinishActivity)
        }
    }

    // With no replay or buffer, an event emitted while nothing collects is dropped; with a
    // collector, emit suspends until the event is taken.
    private val mutableEvents = MutableSharedFlow<HostedBuyerUiEvent>()
    val events: SharedFlow<HostedBuyerUiEvent> = mutableEvents

    @AssistedFactory
    interface HostedBuyerViewModelFactory {

        fun create(initData: InitData): HostedBuyerViewModel
    }
}
