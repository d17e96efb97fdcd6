package stubs.server

import android.graphics.Bitmap
import org.robolectric.shadows.ShadowLooper
import java.nio.ByteBuffer

/** The event backend for tests: started once on a free port, which the app's `event.backend` setting names. */
object TestBackend {
    private val backend by lazy {
        EventBackend().also { System.setProperty("event.backend", "http://127.0.0.1:${it.start(0)}/graphql") }
    }

    /**
     * The backend, once a bitmap has been copied to a buffer on the calling (main) thread: the first such use sets up
     * the JNI constants of Robolectric's native graphics (the NIO buffer and FileDescriptor classes). It sets them up
     * through a JNIEnv kept in one global that each caller overwrites, so two threads that come first at once (coil
     * decoding images on its IO threads) look the classes up with the other's JNIEnv, and the JVM aborts
     * ("JniConstants: Class not found: java/nio/FloatBuffer").
     */
    fun start(): EventBackend {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        return backend
    }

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
