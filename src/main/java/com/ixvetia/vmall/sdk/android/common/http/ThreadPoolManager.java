/*
 * Keeps one shared TaskQueue, built with a thread limit, and forwards tasks to it. The limit is
 * read only when a queue is constructed, so getThreadPoolManager(int) and setMaxThreadCount affect
 * only a queue built later; destoryThreadPool stops the queue's threads and clears the singleton
 * so the next call builds a fresh one.
 */
package com.ixvetia.vmall.sdk.android.common.http;

import com.ixvetia.vmall.sdk.android.common.threadpool.TaskObject;
import com.ixvetia.vmall.sdk.android.common.threadpool.TaskQueue;

/**
 * 单例维护线程池，设置最大线程数和任务队列
 */
public class ThreadPoolManager {
	
	/**
	 * 单例
	 */
	private static ThreadPoolManager mTPM = null;
	/**
	 * 线程池的最大线程数
	 */
	private static int mMaxThreadCount = 3;
	/**
	 * 线程池任务队列
	 */
	private TaskQueue tq;
	
	private ThreadPoolManager (){
		tq = new TaskQueue(mMaxThreadCount);
	}
	
	/**
	 * 单例,并设置最大线程数
	 * @param maxThreadCount	线程池最大线程数
	 * @return ThreadPoolManager
	 */
	public static ThreadPoolManager getThreadPoolManager(int maxThreadCount) {
		// The count applies only when no instance exists yet; later calls ignore it.
		if(mTPM == null){
			mMaxThreadCount = maxThreadCount;
			mTPM = new ThreadPoolManager();
		}
		return mTPM;
	}
	
	public static ThreadPoolManager getThreadPoolManager() {
		if(mTPM == null){
			mTPM = new ThreadPoolManager();
		}
		return mTPM;
	}
	
	/**
	 * 向任务队列中添加任务
	 * @param task 任务
	 */
	public void addTask(TaskObject task) {
		if(tq==null){
			tq = new TaskQueue(mMaxThreadCount);
		}
		tq.addTask(task);
	}
	
	/**
	 * 设置最大线程数，当设置的线程数大于当前最大线程数时不生效。
	 * @param count 设置线程池最大线程数
	 */
	public static void setMaxThreadCount(int count){
		// Can only lower the limit: at 3, a count of 5 is ignored and 2 is stored.
		if(count<=mMaxThreadCount){
			mMaxThreadCount = count;
		}
	}
	
	/**
	 * 取消并删除线程池
	 */
	public static void destoryThreadPool(){
		// Creates an instance if none exists, only to terminate its queue.
		ThreadPoolManager tpm = getThreadPoolManager();
		tpm.tq.terminateAllThread();
		mTPM = null;
		tpm.tq = null;
	}
}
