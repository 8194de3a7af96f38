/*
 * Runs TaskObjects on a fixed-size pool; tasks beyond the pool size wait in the executor's queue.
 */
package com.ixvetia.vmall.sdk.android.common.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务队列，最多同时用maxThreadCount个线程执行任务
 */
public class TaskQueue {

	private final ExecutorService mExecutor;

	public TaskQueue(int maxThreadCount) {
		mExecutor = Executors.newFixedThreadPool(maxThreadCount);
	}

	public void addTask(final TaskObject task) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.runTask();
				} catch (InterruptedException e) {
					// An interrupt, as from terminateAllThread, turns into onCancelTask instead of
					// escaping the pool thread.
					task.onCancelTask();
				}
			}
		});
	}

	/**
	 * 停止所有线程，未执行的任务被丢弃
	 */
	public void terminateAllThread() {
		// Running tasks are interrupted and queued ones are dropped without any callback. The
		// queue takes no tasks after this.
		mExecutor.shutdownNow();
	}
}
