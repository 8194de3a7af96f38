/*
 * Fetches a user's profile from the service behind an endpoint id, through a single lazily created
 * instance. getUserInfo sends a GET with the addAuthHeader entries, ep_id and uid. It uses the
 * microblog endpoint for sina and tencent and the sns endpoint for every other id, and passes the
 * caller's callback to the loader.
 */
package com.ixvetia.vmall.sdk.android.oauthv2;

import com.ixvetia.vmall.sdk.android.common.Capability;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 各服务提供商个人信息接口
 *
 */
public class UserInfo extends Capability {

	private static final String SNS_GET_USER_INFO_URL = "https://imax.vmall.com/sns/users/show";

	private static final String MICROBLOG_GET_USER_INFO_URL = "https://imax.vmall.com/microblog/users/show";

	private static final String TAG = "UserInfo";

	private static UserInfo mInstance = null;

	public static UserInfo getInstance() {
		if(mInstance == null) {
			mInstance = new UserInfo();
		}
		return mInstance;
	}

	private UserInfo() {
	}

	/**
	 * 获取个人信息
	 * @param ep_id:douban=豆瓣、sina=新浪微博、tencent=腾讯微博
	 * @param uid:第三方服务商Uid
	 * @param sCallback:回调
	 */
	public void getUserInfo(String ep_id, String uid, ServiceCallback sCallback) {
		ServiceRequest sr = new ServiceRequest();
		sr.setMethod(HTTP_GET);
		Map<String, String> params = new HashMap<String, String>();
		addAuthHeader(params);
		params.put("ep_id", ep_id);
		params.put("uid", uid);
		sr.setParams(params);

		// 微博类服务使用 microblog 接口，其余使用 sns 接口
		String url = SNS_GET_USER_INFO_URL;
		// ep_id must not be null, since equals is called on it. The match is exact and
		// case-sensitive, so "Sina" goes to the sns endpoint.
		if (ep_id.equals("sina") || ep_id.equals("tencent")) {
			url = MICROBLOG_GET_USER_INFO_URL;
		}
		sr.setUrl(url);

		Logger.info(TAG+"-->getUserInfo", sr.toString());
		sa.loadHttpRequest(sr, sCallback);
	}

}
