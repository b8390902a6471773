/*
 * Runs subclasses' doTask on one static thread pool shared by all instances instead of on threads
 * of their own. Each construction resizes that pool to the processor count, capped at 4. start
 * hands the object to the pool, and run lowers the thread priority before calling doTask.
 */
package com.peldevo.pad.base;

import android.os.Process;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class BackgroundTask extends Thread {
	private static ThreadPoolExecutor executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(2);

	public BackgroundTask() {
		// For example, 8 processors give a pool of 4 threads and 2 processors give 2; the resize
		// runs again for every new task object.
		int poolSize = Runtime.getRuntime().availableProcessors();
		if (poolSize >= 4) {
			poolSize = 4;
		}
		// A core size above the current maximum is refused, so the maximum is raised first.
		BackgroundTask.executor.setMaximumPoolSize(Math.max(poolSize, BackgroundTask.executor.getMaximumPoolSize()));
		BackgroundTask.executor.setCorePoolSize(poolSize);
		BackgroundTask.executor.setMaximumPoolSize(poolSize);
	}

	public abstract void doTask();

	/**
	 * Overrides Thread.start, so no new thread is created; the object is only used as a Runnable,
	 * and queued work waits while all pool threads are busy.
	 */
	@Override
	public synchronized void start() {
		BackgroundTask.executor.execute(this);
	}

	@Override
	public final void run() {
		// Applies to the pool thread that runs this task.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		doTask();
	}
}
