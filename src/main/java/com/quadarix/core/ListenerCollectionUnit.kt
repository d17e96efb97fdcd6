package com.quadarix.core

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Listeners of one kind; invoke calls each, and a listener may add or remove listeners meanwhile.
 */
internal class ListenerCollectionUnit<T> {
    private val listeners = CopyOnWriteArrayList<T>()

    fun add(listener: T) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun remove(listener: T) {
        listeners.remove(listener)
    }

    fun invoke(action: (T) -> Unit) {
        for (listener in listeners) action(listener)
    }
}
