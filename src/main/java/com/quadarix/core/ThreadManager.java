/*
 * Manages a process-wide singleton that owns several named looper threads, a wrapper around the
 * Android main looper, and a thread pool for fire-and-forget tasks. The static helpers create the
 * singleton on first use, then post work to the matching looper or run it inline when already on
 * it. shutdown quits the loopers, stops the pool and clears the singleton, so the next helper call
 * rebuilds everything.
 */
package com.quadarix.core;

import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ThreadManager {

    private static final int cpuCount;
    private static final int poolSize;

    static {
        cpuCount = Runtime.getRuntime().availableProcessors();
        // Uses half the cores on machines with 8 or more, otherwise 3; 4 cores give 3, 8 give 4
        // and 12 give 6.
        poolSize = cpuCount > 7 ? cpuCount / 2 : 3;
    }

    private final ThreadPoolExecutor executor;
    private static ThreadManager instance;
    /**
     * Volatile so the unsynchronized checks in the helpers see the value the constructor writes.
     */
    private static volatile boolean initialized = false;

    private static HandlerThreadWrapper networkThread;
    private static HandlerThreadWrapper mainThread;
    private static HandlerThreadWrapper locationThread;
    private static HandlerThreadWrapper mainLooperThread;
    private static HandlerThreadWrapper ioThread;
    private static HandlerThreadWrapper renderThread;
    private static HandlerThreadWrapper customThread;

    private ThreadManager() {
        networkThread = new HandlerThreadWrapper("MISDKNetworkThread");
        mainThread = new HandlerThreadWrapper("MISDKMainThread");
        locationThread = new HandlerThreadWrapper("MISDKLocationServiceThread");
        ioThread = new HandlerThreadWrapper("MISDKInputOutputThread");
        renderThread = new HandlerThreadWrapper("MISDKRenderThread");
        // Wraps the existing main looper, so quitting this wrapper on shutdown does not stop the
        // main looper.
        mainLooperThread = new HandlerThreadWrapper(Looper.getMainLooper());

        initialized = true;

        executor = createExecutor();
    }

    static ThreadManager getInstance() {
        // Locks on the class object, which shutdown also uses, so creation and teardown cannot
        // interleave.
        synchronized (ThreadManager.class) {
            if (instance == null) {
                instance = new ThreadManager();
            }
            return instance;
        }
    }

    /**
     * Calling getInstance on first use makes sure the static wrappers exist before they are used.
     */
    static void runOnIoThread(Runnable r) {
        if (!initialized) {
            getInstance();
        }

        ioThread.runOnThread(r);
    }

    static void runOnRenderThread(Runnable r) {
        if (!initialized) {
            getInstance();
        }

        renderThread.runOnThread(r);
    }

    static void runOnLocationThread(Runnable r) {
        if (!initialized) {
            getInstance();
        }

        locationThread.runOnThread(r);
    }

    static void runOnMainThread(Runnable r) {
        if (!initialized) {
            getInstance();
        }

        mainThread.runOnThread(r);
    }

    /**
     * Does not create the singleton, so the manager must already have been initialized by another
     * call.
     */
    static void runOnDefaultThread(Runnable r) {
        // Runs on the custom thread if one is set, otherwise on the main looper
        if (customThread != null) {
            customThread.runOnThread(r);
            return;
        }

        mainLooperThread.runOnThread(r);
    }

    static void executeAsync(Runnable run) {
        // Skips submission after shutdown, and a rejected task is dropped without notice.
        if (!ThreadManager.getInstance().getExecutor().isShutdown()) {
            try {
                ThreadManager.getInstance().getExecutor().execute(run);
            } catch (RejectedExecutionException ignored) {

            }
        }
    }

    final ThreadPoolExecutor getExecutor() {
        return executor;
    }

    static boolean isOnLocationThread() {
        if (!initialized) {
            getInstance();
        }

        // Compares thread ids, using the id recorded when the location thread was created.
        return Thread.currentThread().getId() == locationThread.getThreadId();
    }

    static boolean isOnMainThread() {
        if (!initialized) {
            getInstance();
        }

        // True on the Android main thread, or on the custom thread when one is set.
        return mainLooperThread.isCurrentThread() || (customThread != null && customThread.isCurrentThread());
    }

    static boolean isOnRenderThread() {
        if (!initialized) {
            getInstance();
        }

        return Thread.currentThread().getId() == renderThread.getThreadId();
    }

    private static ThreadPoolExecutor createExecutor() {
        long keepAliveTime = 20L;
        // A SynchronousQueue holds no tasks, so each submission goes to an idle thread or a new
        // one. With an unbounded maximum the pool grows with load, and threads above the core size
        // exit after 20 idle seconds.
        BlockingQueue workQueue = new SynchronousQueue<Runnable>();
        PriorityThreadFactory threadFactory = new PriorityThreadFactory(0);
        return new ThreadPoolExecutor(poolSize
                , Integer.MAX_VALUE
                , keepAliveTime
                , TimeUnit.SECONDS
                , workQueue
                , threadFactory);
    }

    void shutdown() {
        synchronized (ThreadManager.class) {
            networkThread.quit();
            locationThread.quit();
            mainThread.quit();
            mainLooperThread.quit();
            ioThread.quit();
            renderThread.quit();
            // shutdownNow interrupts running pool tasks and discards pending ones.
            executor.shutdownNow();

            if (customThread != null) {
                customThread.quit();
            }

            // Clearing the instance and the flag lets the next helper call build a fresh set of
            // threads.
            instance = null;
            initialized = false;
        }
    }

    static Thread newThread(Runnable runnable) {
        return new Thread(runnable);
    }

}
