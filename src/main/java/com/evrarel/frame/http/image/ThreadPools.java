/*
 * Creates the unbounded cached thread pool used for image loading, whose threads are non-daemon,
 * run at normal priority and are named per pool.
 */
package com.evrarel.frame.http.image;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    public static ExecutorService newPool(){
        return Executors.newCachedThreadPool(NamedThreadFactory.create(Thread.NORM_PRIORITY, "doil-pool-d-"));
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolCount = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadCount;
        private final String namePrefix;
        private final int priority;

        NamedThreadFactory(int priority, String namePre) {
            this.priority = priority;
            threadCount = new AtomicInteger(1);
            group = Thread.currentThread().getThreadGroup();
            // Each factory takes the next number from the shared pool counter, so its threads are
            // named like doil-pool-d-1-thread-1, then -thread-2, within that pool.
            namePrefix = namePre + poolCount.getAndIncrement() + "-thread-";
        }

        public static ThreadFactory create(int priority, String namePre){
            return new NamedThreadFactory(priority,namePre);
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the platform default, and daemon status inherited from the
            // creating thread is cleared.
            Thread t = new Thread(group, r, namePrefix + threadCount.getAndIncrement(), 0);
            if (t.isDaemon()) t.setDaemon(false);
            t.setPriority(priority);
            return t;
        }
    }
}
