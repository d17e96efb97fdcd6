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
     * An unlimited channel, so trySend always succeeds and blocks offered during a running
     * block are held until the consumer receives them.
     */
    private val queue = Channel<suspend () -> Unit>(Channel.UNLIMITED)
    /**
     * Starts at construction; blocks run one at a time, each finishing before the next is
     * received.
     */
    private val job = CoroutineScope(dispatcher).launch {
        queue.consumeEach { block ->
            block.invoke()
        }
    }

    /** Offers a block to the queue; it runs after any blocks already queued. */
    fun add(block: suspend () -> Unit): Unit = runBlocking { queue.trySend(block) }

    /** Stops the queue from running blocks. */
    fun stop() = job.cancel()
}
