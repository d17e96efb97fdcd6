/*
 * Makes threads that first apply an Android thread priority and then run their task. newThread
 * wraps each task, and a priority the platform rejects is ignored so the task still runs.
 */
package com.quadarix.core;

import java.util.concurrent.ThreadFactory;

/**
 * Helper class for creating background threads with a priority set.
 */
class PriorityThreadFactory implements ThreadFactory {
    final int priority;

    private void runWithPriority(Runnable r) {
        try {
            // Runs inside the new thread, because this call sets the calling thread's priority.
            android.os.Process.setThreadPriority(priority);
        } catch (IllegalArgumentException e) {
            // Ignore
        } catch ( SecurityException ex) {
            // Ignore
        }
        r.run();
    }

    PriorityThreadFactory(int prio) {
        priority = prio;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                runWithPriority(runnable);
            }
        };
        return new Thread(wrapper);
    }
}
