/*
 * Hands an HTTP call, its client and its callback to the shared thread pool as one ConnectionTask.
 */
package com.ixvetia.vmall.sdk.android.common.http;

import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 把HTTP请求包装成任务，交给线程池执行
 */
public class HttpManager {

	public static void addHttpUriRequest(HttpClient client, HttpUriRequest request,
			ServiceCallback sCallback) {
		// Returns at once; the callback is invoked later from a pool thread, not from the caller's
		// thread.
		ThreadPoolManager.getThreadPoolManager().addTask(
				new ConnectionTask(client, request, sCallback));
	}
}
