package com.quadarix.core;

import com.quadarix.core.errors.QuadaRixException;

/**
 * Precondition checks on the SDK's initialization state and on the calling thread.
 * Most checks only throw in developer mode and otherwise report their result.
 */
abstract class SdkPreconditions {

    /**
     * Throws {@link IllegalArgumentException} in developer mode when
     * {@code condition} is false.
     *
     * @param condition the predicate to check
     * @param message   shown in the exception
     * @return {@code condition} unchanged
     */
    static boolean require(boolean condition, Object message) {
        // Never throws outside developer mode, so callers must act on the returned value.
        if (MPDebugLog.isDeveloperMode() && !condition) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return condition;
    }

    /**
     * @return {@code true} when {@link QuadaRix#internal} exists and
     *         {@link QuadaRix#isInternalInitialized()} holds.
     */
    static boolean isSdkReady() {
        return (QuadaRix.internal != null) && QuadaRix.isInternalInitialized();
    }

    /**
     * Returns {@code true} when {@link QuadaRix#internal} exists and is initialized;
     * otherwise runs {@code action} and returns {@code false}.
     */
    static boolean ensureReady(Action action) {
        if ((QuadaRix.internal != null) && QuadaRix.isInternalInitialized()) {
            return true;
        }
        // The action runs on the calling thread before false is returned.
        action.run();
        return false;
    }

    /**
     * Returns {@code false} when {@link QuadaRix#internal} is missing and not initialized,
     * throwing a {@link QuadaRixException} with {@code message} in developer mode instead.
     */
    static boolean ensureInitialized(String message) {
        if ((QuadaRix.internal == null) && !QuadaRix.isInternalInitialized()) {
            if (MPDebugLog.isDeveloperMode()) {
                throw new QuadaRixException(MPDebugLog.sGeneralTag + message);
            }
            return false; 
        }
        return true; 
    }

    /**
     * Returns {@code true} when {@link QuadaRix#internal} exists and is initialized;
     * otherwise throws in developer mode or returns {@code false}.
     */
    static boolean requireInitialized() {
        // A missing instance and an uninitialized one are both treated as not ready.
        if ((QuadaRix.internal == null) || !QuadaRix.isInternalInitialized()) {
            if (MPDebugLog.isDeveloperMode()) {
                throw new QuadaRixException(MPDebugLog.sGeneralTag + " -  QuadaRix SDK hasn't been initialized");
            }
            return false; 
        }
        return true; 
    }

    /**
     * Asserts in developer mode that the calling thread is the SDK Location Service thread
     * or the render thread.
     */
    static void requireSdkThread() {
        // Passes on either the location thread or the render thread. Outside developer mode no
        // check is made.
        if (MPDebugLog.isDeveloperMode() && !ThreadManager.isOnLocationThread() && !ThreadManager.isOnRenderThread()) {
            throw new IllegalStateException("Not on the SDK Location Service or render thread: "
                    + ThreadUtils.getThreadInfo());
        }
    }

    static void requireMainThread() {
        // Outside developer mode this never throws.
        if (MPDebugLog.isDeveloperMode() && !ThreadManager.isOnMainThread()) {
            throw new IllegalStateException("Not on the main thread");
        }
    }

    /** Work run by {@link #ensureReady(Action)} when the SDK is not ready. */
    interface Action {
        void run();
    }
}
