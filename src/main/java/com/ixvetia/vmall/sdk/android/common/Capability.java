/*
 * Base for service classes that call the imax server. It holds one access token shared by all
 * instances, an ep ID per instance and a replaceable service adapter, and addAuthHeader writes the
 * token into a request's header map.
 */
package com.ixvetia.vmall.sdk.android.common;

import com.ixvetia.vmall.sdk.android.common.adapter.HttpServiceAdapter;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceAdapater;
import com.ixvetia.vmall.sdk.android.common.log.Logger;

import java.util.Map;

/**
 * The Class Capability
 */
public class Capability {
	private final static String HTTPS_PROTOCOL = "https://";

	private final static String HTTP_PROTOCOL = "http://";

	private final static String IMAX_SERVER = "imax.vmall.com";

	public final static String HTTP_GET = "GET";

	public final static String HTTP_POST = "POST";

	public final static String HTTP_PUT = "PUT";

	public final static String mBaseHttpUrl = HTTP_PROTOCOL + IMAX_SERVER;

	protected final static String mBaseUrl = HTTPS_PROTOCOL + IMAX_SERVER;

	/**
	 * Static, so setAccessToken on any instance changes the token that every instance and
	 * getImaxToken return.
	 */
	protected static String mAccessToken = "";

	protected static String mExpiresIn = "";

	private String mEpID = "";

	protected static final String IMAX_AUTH_API_URL = "/auth/imax_token";

	protected ServiceAdapater sa;

	private static final String TAG = "Capability";

	protected Capability() {
		sa = HttpServiceAdapter.getHttpServiceAdapterInstance();
	}

	public ServiceAdapater getSa() {
		return sa;
	}

	public void setSa(ServiceAdapater sa) {
		this.sa = sa;
	}

	protected void addAuthHeader(Map<String, String> headers) {
		// A null map is skipped; an existing imax_token entry is replaced by put.
		if (headers != null) {
			headers.put("imax_token", getImaxToken());
			Logger.info(TAG, "imax_token=" + getImaxToken() + ",ep_id="
					+ getEpID());
		}
	}

	public String getEpID() {
		return mEpID;
	}

	public void setEpID(String epID) {
		this.mEpID = epID;
	}

	public static String getImaxToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}
}
