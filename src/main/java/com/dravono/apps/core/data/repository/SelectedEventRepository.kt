/*
 * Holds the selected event id in a StateFlow, which gives its latest value to each new collector;
 * no event is an empty Optional.
 */
package com.dravono.apps.core.data.repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.Optional

/** The event the user is in, if any. */
class SelectedEventRepository(eventId: String?) {
    /**
     * A null id from the caller is wrapped as an empty Optional.
     */
    private val mutableSelectedEventId = MutableStateFlow(Optional.ofNullable(eventId))
    val selectedEventId: StateFlow<Optional<String>> = mutableSelectedEventId

    fun select(eventId: String?) {
        // Selecting the same id again does not notify collectors, because StateFlow ignores equal
        // values.
        mutableSelectedEventId.value = Optional.ofNullable(eventId)
    }
}
