package com.quadarix.mapbox.internal

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Coroutine that executes a channel of blocks in sequence.
 * @param [dispatcher] A dispatcher that will run the coroutine.
 * */
internal class DispatchQueue(dispatcher: CoroutineDispatcher = Dispatchers.Default) {

    /**
     * A rendezvous channel with no buffer, so trySend succeeds only while the consumer is
     * suspended waiting, and blocks offered during a running block are dropped.
     */
    private val queue = Channel<suspend () -> Unit>()
    /**
     * Starts at construction; blocks run one at a time, each finishing before the next is
     * received.
     */
    private val job = CoroutineScope(dispatcher).launch {
        queue.consumeEach { block ->
            block.invoke()
        }
    }

    /** Offers a block to the queue; it is dropped if the queue is not waiting for a block. */
    fun add(block: suspend () -> Unit): Unit = runBlocking { queue.trySend(block) }

    /** Stops the queue from running blocks. */
    fun stop() = job.cancel()
}
