package com.evrarel.dolauncher.thread;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared background threads, named "launcher-pool-N", at background priority.
 */
public class ThreadPool {
    private static final ExecutorService executor = Executors.newCachedThreadPool(
            new NamedThreadFactory("launcher-pool", Process.THREAD_PRIORITY_BACKGROUND));

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
