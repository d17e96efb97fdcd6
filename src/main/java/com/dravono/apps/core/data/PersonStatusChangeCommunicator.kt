package com.dravono.apps.core.data

import connections.ConnectionState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Tells the open people screens of a person whose connection with the user changed. */
class PersonStatusChangeCommunicator {
    private val changes = MutableSharedFlow<PersonIdentifierWithStatusChange>(extraBufferCapacity = 16)

    val statusChanges: SharedFlow<PersonIdentifierWithStatusChange> = changes

    fun publish(change: PersonIdentifierWithStatusChange) {
        changes.tryEmit(change)
    }
}

/** A person's new connection state, and whether the change that led to it went through. */
data class PersonIdentifierWithStatusChange(val result: PersonStatusResult, val connectionStatus: ConnectionState?)

sealed class PersonStatusResult {
    data class Success(val personId: String) : PersonStatusResult()
    data class Failure(val personId: String) : PersonStatusResult()
}
