/*
 * The contract a pooled task meets: its work, its cancellation and its own timeout timer.
 */
package com.ixvetia.vmall.sdk.android.common.threadpool;

import java.util.TimerTask;

/**
 * 线程池任务接口
 */
public interface TaskObject {

	void runTask() throws InterruptedException;

	void onTaskResponse(int index);

	void onCancelTask();

	void setTimeoutTask(TimerTask timeoutTask);

	void startTimeoutTimer();

	void stopTimeoutTimer();
}
