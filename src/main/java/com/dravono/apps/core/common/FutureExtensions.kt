package com.dravono.apps.core.common

import android.os.Handler
import android.os.Looper
import timber.log.Timber
import java.util.concurrent.CompletableFuture

/** Runs [block] on the main thread with the value, once the future completes with one; a failure is logged. */
fun <T> CompletableFuture<T>.onResult(block: (T) -> Unit) {
    whenComplete { value, error ->
        if (error != null) Timber.e(error) else Handler(Looper.getMainLooper()).post { block(value) }
    }
}
