package stubs.server

import org.robolectric.shadows.ShadowLooper

/** The event backend for tests: started once on a free port, which the app's `event.backend` setting names. */
object TestBackend {
    private val backend by lazy {
        EventBackend().also { System.setProperty("event.backend", "http://127.0.0.1:${it.start(0)}/graphql") }
    }

    fun start(): EventBackend = backend

    /** The backend's chat API, to read what it stores. */
    fun chat() = backend.chat

    /** Runs the main looper until [done] holds (the backend answers on other threads), at most 30 s (a loaded machine is slow). */
    fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
