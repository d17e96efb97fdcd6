// Stand-in for the player SDK's event flow helper (the player SDK is served by no registry).
package com.valsafen.android.internal.eventflow

import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.EventType
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun <E : Event<E>> EventDispatcher.eventFlow(type: EventType<E>): Flow<E> = callbackFlow {
    val listener = EventListener<E> { trySend(it) }
    addEventListener(type, listener)
    awaitClose { removeEventListener(type, listener) }
}
