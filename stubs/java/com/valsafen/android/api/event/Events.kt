// Stand-in for the video player SDK's event API (the player SDK is served by no registry):
// typed events, their types and listeners, and the dispatcher that players, tracks and cues extend.
package com.valsafen.android.api.event

interface Event<E : Event<E>> {
    fun getType(): EventType<E>
}

class EventType<E : Event<E>>(val name: String) {
    override fun toString() = name
}

fun interface EventListener<in E : Event<*>> {
    fun handleEvent(event: E)
}

open class EventDispatcher {
    private val listeners = mutableMapOf<EventType<*>, MutableList<EventListener<*>>>()

    fun <E : Event<E>> addEventListener(type: EventType<E>, listener: EventListener<in E>) {
        listeners.getOrPut(type) { mutableListOf() }.add(listener)
    }

    fun <E : Event<E>> removeEventListener(type: EventType<E>, listener: EventListener<in E>) {
        listeners[type]?.remove(listener)
    }

    @Suppress("UNCHECKED_CAST")
    fun <E : Event<E>> dispatchEvent(event: E) {
        listeners[event.getType()]?.toList()?.forEach { (it as EventListener<E>).handleEvent(event) }
    }
}
