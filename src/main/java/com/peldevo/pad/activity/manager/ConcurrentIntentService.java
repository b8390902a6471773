/*
 * Base for services that run ServiceTask jobs on one background worker and need to know when all
 * of them have finished. enqueue counts each job in pendingCount and then hands it to the
 * executor. Each ServiceTask decrements the count after it runs; when the count reaches zero, it
 * stops the service and calls onAllTasksDone. stopAll resets the count and shuts the executor
 * down.
 */
package com.peldevo.pad.activity.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ConcurrentIntentService extends Service {

    private ThreadPoolExecutor executor;
    AtomicInteger pendingCount = new AtomicInteger();

    public ConcurrentIntentService() {
        // The pool is created with 2 threads and then narrowed to 1 core and 1 maximum, so jobs
        // run one at a time in the order they were submitted. A fixed pool's queue is unbounded.
        executor = (ThreadPoolExecutor) Executors
                .newFixedThreadPool(2);
        Runtime runtime = Runtime.getRuntime();
        runtime.availableProcessors();
        executor.setCorePoolSize(1);
        executor.setMaximumPoolSize(1);
    }

    public final void enqueue(ServiceTask runnable) {
        // The job is counted before it is submitted, so its own decrement can never run before its
        // increment.
        pendingCount.getAndIncrement();
        try {
            executor.execute(runnable);
        } catch (RejectedExecutionException ree) {
            Log.w("ConcurrentIntentService", "too many tasks excuted!");
        }
    }

    public abstract void onAllTasksDone();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void stopAll() {
        try {
            // shutdownNow drops queued jobs and interrupts the running one. Dropped jobs never
            // decrement, so the count is zeroed here.
            pendingCount.set(0);
            executor.shutdownNow();
            stopSelf();
        } catch (SecurityException sce) {
            // ignore
        }
    }

}
