/*
 * Builds threads named with the given prefix plus a running counter (prefix-0, prefix-1, ...).
 * Each thread applies the Android thread priority to itself when it starts running.
 */
package com.evrarel.dolauncher.thread;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final String threadName;
    private final int priority;

    private final AtomicInteger threadCounter = new AtomicInteger();

    public NamedThreadFactory(String threadName, int priority) {
        this.threadName = threadName;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, threadName + "-" + threadCounter.getAndIncrement()) {
            @Override
            public void run() {
                // This runs on the new thread, because Process.setThreadPriority changes the
                // priority of the calling thread.
                Process.setThreadPriority(NamedThreadFactory.this.priority);
                super.run();
            }
        };
    }
}
