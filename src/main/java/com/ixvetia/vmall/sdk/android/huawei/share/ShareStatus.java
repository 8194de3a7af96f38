/*
 * Posts a text status to a social network chosen by an endpoint id, optionally with a picture.
 * With a local picture path, share first sends fileUpload, reads the picture URL from the JSON
 * reply and only then calls statusUpload with it. Without a path, it calls statusUpload directly.
 * Both requests go through the inherited loader. The caller's callback gets the status post reply,
 * or the error from whichever step failed.
 */
package com.ixvetia.vmall.sdk.android.huawei.share;

import com.ixvetia.vmall.sdk.android.common.Capability;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享微博
 * 
 */
public class ShareStatus extends Capability {

	private static final String SHARE_STATUS_API_URL = "https://imax.vmall.com/share/statuses/upload";
	// https://imax.vmall.com/fs/upload
	private static final String FILE_UPLOAD_API_URL = "https://imax.vmall.com/fs/upload";
	// 豆瓣 -- douban
	// 开心网 -- kaixin
	// 人人网 -- renren
	// 腾讯微博 -- tencent
	// 新浪微博 -- sina
	/* 豆瓣 */
	public static final String EP_ID_DOUBAN = "douban";
	/* 开心网 */
	public static final String EP_ID_KAIXIN = "kaixin";
	/* 人人网 */
	public static final String EP_ID_RENREN = "renren";
	/* 腾讯微博 */
	public static final String EP_ID_TENCENT_MICROBLOG = "tencent";
	/* 新浪微博 */
	public static final String EP_ID_SINA_MICROBLOG = "sina";
	
	private static final String TAG = "ShareService";
	
	
	private static final String DEFAULT_SHARE_EPID= "default";
	/**
	 * A single instance, created lazily and shared by every caller of getInstance.
	 */
	private static ShareStatus mInstance = null;

	public static ShareStatus getInstance() {
		if(mInstance == null) {
			mInstance = new ShareStatus();
		}
		return mInstance;
	}

	private ShareStatus() {
	}

	/**
	 * 
	 * @param epid
	 *            SNS 的ID。单个 ID 为：豆瓣:douban,开心网：kaixin，人人网：renren，腾讯微博：tencent，新浪微博：sina。
	 *            为空时使用 default。
	 * @param content
	 *            要分享的文字内容（必填）
	 * @param picPath
	 *            图片本地绝对路径（可选）
	 * @param sCallback
	 */
	public void share(final String epid, final String content,
			final String picPath, final ServiceCallback sCallback) {

		// A null or empty path skips the upload step entirely.
		if (picPath != null && !picPath.equals("")) {
			fileUpload(picPath, new ServiceCallback() {

				@Override
				public void onComplete(String result) {

					try {
						Logger.info(TAG, "file upload complete,result = "
								+ result);
						// A reply such as {"status":"0","url":"U"} leads to a status post whose
						// pic parameter is U.
						JSONObject json = new JSONObject(result);
						// Any other status, a missing field or a reply that is not JSON passes the
						// whole upload response text to the caller's onError. In that case the
						// status is never posted.
						if (json.getString("status").equals("0")) {
							String url = json.getString("url");
							statusUpload(epid, content, url, sCallback);
						} else {
							sCallback.onError(result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sCallback.onError(result);
					}
				}

				@Override
				public void onError(String message) {
					Logger.info(TAG, "file upload failed,message = "+message);
					sCallback.onError(message);
				}
			});
			// The status post is issued from inside the upload callback, not here.
			return;
		}else {
			statusUpload(epid, content, null, sCallback);
		}

	}

	private void statusUpload(final String epid, final String content,
			String picUrl, final ServiceCallback sCallback) {
		ServiceRequest sr = new ServiceRequest();
		sr.setMethod(HTTP_POST);
		Map<String, String> params = new HashMap<String, String>();
		addAuthHeader(params);
		// A null or empty epid becomes "default", so the endpoint parameter is always sent.
		params.put("ep_id", (epid == null || epid.equals(""))?DEFAULT_SHARE_EPID:epid);
		// Null content is sent as an empty string rather than left out.
		params.put("content", content == null ? "" : content);
		// The pic parameter is added only when the upload step supplied a picture URL.
		if (picUrl != null && !picUrl.equals("")) {
			params.put("pic", picUrl);
		}
		sr.setParams(params);
		sr.setUrl(SHARE_STATUS_API_URL);
		Logger.info(TAG+"-->statusUpload", sr.toString());
		sa.loadHttpRequest(sr, sCallback);
	}

	private void fileUpload(String picPath, final ServiceCallback sCallback) {
		ServiceRequest sr = new ServiceRequest();
		sr.setMethod(HTTP_POST);
		Map<String, String> params = new HashMap<String, String>();
		addAuthHeader(params);
		sr.setParams(params);
		// Unlike statusUpload, this request carries the local file path and no parameters besides
		// those from addAuthHeader.
		sr.setFilePath(picPath);
		sr.setUrl(FILE_UPLOAD_API_URL);
		Logger.info(TAG+"-->fileUpload", sr.toString());
		sa.loadHttpRequest(sr, sCallback);
	}

}
