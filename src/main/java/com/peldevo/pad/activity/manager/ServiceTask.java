/*
 * Wraps each ConcurrentIntentService job. It runs runTask at background priority, then decrements
 * the service's pending count. When the count reaches zero, it stops the service and calls
 * onAllTasksDone, both on this worker thread.
 */
package com.peldevo.pad.activity.manager;

import android.os.Process;

public abstract class ServiceTask implements Runnable {

    final ConcurrentIntentService service;

    public ServiceTask(ConcurrentIntentService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        runTask();
        int tasks = service.pendingCount.decrementAndGet();
        // A count already reset to 0 by stopAll drops to -1 here and still takes this branch.
        if (tasks <= 0) {
            service.stopSelf();
            service.onAllTasksDone();
        }
    }

    protected abstract void runTask();

}
