/*
 * Pairs a Looper with a Handler so work can be posted to one thread, or run inline when the caller
 * is already on that thread. One constructor starts a new named HandlerThread and records its id.
 * The other wraps an existing looper, leaving thread null and threadId 0.
 */
package com.quadarix.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

class HandlerThreadWrapper {
    private HandlerThread thread;
    private long threadId;
    private Looper looper;
    private Handler handler;

    HandlerThreadWrapper(String name) {
        thread = new HandlerThread(name);
        // The thread must be started before getLooper, which blocks until the looper is ready.
        thread.start();
        looper = thread.getLooper();
        handler = new Handler(looper);
        threadId = thread.getId();
    }

    long getThreadId() {
        return threadId;
    }

    HandlerThreadWrapper(Looper looper) {
        handler = new Handler(looper);
        this.looper = looper;
    }

    boolean isCurrentThread() {
        return Looper.myLooper() == looper;
    }

    /**
     * Runs inline when already on the looper's thread, otherwise posts to its queue. After quit,
     * the handler is null and the runnable is dropped with an error log.
     */
    void runOnThread(Runnable runnable) {
        if (!isCurrentThread()) {
            Handler currentHandler = handler;
            if (currentHandler != null) {
                currentHandler.post(runnable);
            } else {
                MPDebugLog.LogE(this.getClass().getSimpleName(), "Thread handler is null!");
            }
        } else {
            runnable.run();
        }
    }

    /**
     * Quits the looper only for threads this wrapper started; a wrapped external looper keeps
     * running and is just detached.
     */
    void quit() {
        if (thread != null) {
            thread.quit();
        }
        looper = null;
        handler = null;
        thread = null;
    }
}
