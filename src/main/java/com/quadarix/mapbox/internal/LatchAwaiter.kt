/*
 * Blocks the calling thread until the shared latch reaches zero.
 */
package com.quadarix.mapbox.internal

import java.util.concurrent.CountDownLatch

internal class LatchAwaiter(
        private val latch: CountDownLatch
) {
    fun await() {
        latch.await()
    }
}
