/*
 * Runs one HTTP request as a thread-pool TaskObject and turns the response into a callback.
 * runTask executes the request; on status 200, read either hands the raw stream to a
 * DownloadServiceCallback through curInputStream or reads the whole body, gunzipping if needed, as
 * text. Text bodies are normalized: a body that is not a JSON object becomes a ret 0 success
 * object, a JSON code field maps to ret 0 or 1, and other JSON passes through unchanged. Non-200
 * statuses and transport errors go to onError, and the TaskObject timer and cancel hooks do
 * nothing here.
 */
package com.ixvetia.vmall.sdk.android.common.http;

import com.ixvetia.vmall.sdk.android.common.adapter.DownloadServiceCallback;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.threadpool.TaskObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行HTTP请求并通过回调返回结果的任务
 */
public class ConnectionTask implements TaskObject {
	
	private static String TAG = "ConnectionTask";
	
	/**
	 * HTTP客户端
	 */
	private HttpClient mClient;
	/**
	 * HTTP请求
	 */
	private HttpUriRequest mRequest;
	/**
	 * 接口回调
	 */
	private ServiceCallback mCallback;
	/**
	 * 下载文件时的输入流
	 */
	private InputStream curInputStream;
	
	/**
	 * read only ever sets curInputStream, so runTask's choice between text and download relies on
	 * it starting as null.
	 */
	public ConnectionTask(HttpClient client, HttpUriRequest request, ServiceCallback sCallback) {
		this.mClient = client;
		this.mRequest = request;
		this.mCallback = sCallback;
		//首先连接到服务器前，默认输入流为null
		this.curInputStream = null;
	}
	
	
	@Override
	public void runTask() throws InterruptedException {
		
		try {
			HttpResponse response = mClient.execute(mRequest);
			
			int status = response.getStatusLine().getStatusCode();
			// Only exactly 200 counts as success; other statuses, including other 2xx codes, go to
			// onError.
			if(status == HttpStatus.SC_OK){
				// Returns null for download callbacks, with the stream kept in curInputStream.
				// Otherwise it returns the body text, or null if reading failed.
				String res = read(response);
				// Text present and no stream kept means an ordinary, non-download response.
				if(res != null && curInputStream == null){
					JSONObject json = null;
					try {
						json = new JSONObject(res);
					} catch (JSONException e) {
						Logger.info(TAG, "JSON IS NULL");
					}
					
					// A body that does not parse as a JSON object, such as plain text "OK" or an
					// empty body, is reported as {"ret":"0","msg":"成功"}.
					if (json == null) {
						JSONObject resultJson = new JSONObject();
						try {
							resultJson.put("ret", "0");
							resultJson.put("msg", "成功");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mCallback.onComplete(resultJson.toString());
					} else {
						// optString compares as text, so both {"code":200} and {"code":"200"} give
						// ret 0, {"code":500} gives ret 1, and JSON without code, e.g. {"data":1},
						// is passed on as received.
						if (json.has("code") && json.optString("code").equals("200")) {
							JSONObject tempRes = new JSONObject();
							try {
								tempRes.put("ret", "0");
								tempRes.put("msg", "成功");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mCallback.onComplete(tempRes.toString());
						} else if (json.has("code") && !json.optString("code").equals("200")) {
							JSONObject tempRes = new JSONObject();
							try {
								tempRes.put("ret", "1");
								tempRes.put("msg", "失败");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mCallback.onComplete(tempRes.toString());
						} else {
							mCallback.onComplete(res);
						}
					}
					
					
				} else if(res == null && curInputStream != null) {
					((DownloadServiceCallback)mCallback).onComplete(curInputStream);
				} else {
					// Reached when res and curInputStream are both null (reading failed) or both set.
					mCallback.onError("http conntect error");
				}
			} else {
				// The status is appended to the message, e.g. 404 gives "http error:404".
				mCallback.onError("http error:"+status);
			}
		} catch (ClientProtocolException e) {
			
			// Transport failures are reported to the callback as a connection error.
			e.printStackTrace();
			mCallback.onError("http conntect error");
		} catch (IOException e) {
			
			e.printStackTrace();
			mCallback.onError("http conntect error");
		}
	}
	
	@Override
	public void onTaskResponse(int index) {}
	
	@Override
	public void onCancelTask() {}
	
	@Override
	public void setTimeoutTask(TimerTask timeoutTask) {}
	
	@Override
	public void startTimeoutTimer() {}
	
	@Override
	public void stopTimeoutTimer() {}
	
	/**
	 * 解析HTTP响应
	 * @param response HTTP响应对象
	 * @return 响应结果，下载时返回null并保存输入流
	 */
	private String read(HttpResponse response) {
		String result = null;
		HttpEntity entity = response.getEntity();
		InputStream inputStream;
		try {
			inputStream = entity.getContent();
			// For downloads the stream is returned unread; nothing here reads or closes it, so
			// that is left to the download callback.
			if(mCallback != null && mCallback instanceof DownloadServiceCallback){
				
				curInputStream = inputStream;
				return null;
			} else {
				
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				//判断是否为压缩数据
				Header header = response.getFirstHeader("Content-Encoding");
				// Case-insensitive substring test, so "GZIP" and "x-gzip" both select
				// decompression.
				if (header != null && header.getValue().toLowerCase().indexOf("gzip") > -1) {
					inputStream = new GZIPInputStream(inputStream);
				}

				// Read response into a buffered stream
				int readBytes = 0;
				// The body is copied in 512-byte chunks until read returns -1.
				byte[] sBuffer = new byte[512];
				while ((readBytes = inputStream.read(sBuffer)) != -1) {
					content.write(sBuffer, 0, readBytes);
				}
				// Return result from buffered stream
				result = new String(content.toByteArray());
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null if getContent or reading throws.
		return result;
	}
}
