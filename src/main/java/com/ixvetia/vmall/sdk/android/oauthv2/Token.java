/*
 * Holds an access token, a refresh token and an expiry, filled from a JSON object, from an
 * "&"-separated key=value string, or by OAuth2 after authorization. The expiry is kept as an
 * absolute time in milliseconds, with 0 meaning none.
 */
package com.ixvetia.vmall.sdk.android.oauthv2;

import com.ixvetia.vmall.sdk.android.common.utils.StringOperate;

import org.json.JSONObject;

public class Token {

	private String mAccessToken = "";
	private String mRefreshToken = "";
	/**
	 * 0 means no expiry, which isSessionValid treats as never expired.
	 */
	private long mExpiresIn = 0;
	
	public Token(){}
	
	
	public Token(JSONObject json){
		setAccessToken(json.optString("access_token"));
		// optInt yields 0 when the key is missing, which counts as no expiry; other values become
		// an absolute deadline, as in Token(String).
		setExpiresIn(String.valueOf(json.optInt("expires_in")));
		setRefreshToken(json.optString("refresh_token"));
	}

	public Token(String rltString){

		// Example: "access_token=a&expires_in=60" splits into two pairs, and each field is looked
		// up by its key among them.
		String pairs[] = rltString.split("&");

		this.setAccessToken(StringOperate.getValueFromArray("access_token", pairs));
		this.setRefreshToken(StringOperate.getValueFromArray("refresh_token", pairs));
		this.setExpiresIn(StringOperate.getValueFromArray("expires_in", pairs));
	}

	/**
	 * 获取access_token
	 * 
	 * @return
	 */
	public String getAccessToken() {
		return mAccessToken;
	}

	protected void setAccessToken(String token) {
		this.mAccessToken = token;
	}

	/**
	 * 获取refresh_token
	 * 
	 * @return
	 */
	public String getRefreshToken() {
		return mRefreshToken;
	}

	private void setRefreshToken(String mRefreshToken) {
		this.mRefreshToken = mRefreshToken;
	}

	/**
	 * 获取access_token过期时间
	 * 
	 * @return
	 */
	public long getExpiresIn() {
		return mExpiresIn;
	}

	protected void setExpiresIn(long mExpiresIn) {
		this.mExpiresIn = mExpiresIn;
	}
	
	protected void setExpiresIn(String expiresIn){
		if(expiresIn != null && !expiresIn.equals("0")){
			// Example: "3600" at time T gives T + 3,600,000; null or "0" leaves the old value, and
			// non-numeric text throws NumberFormatException.
			setExpiresIn(System.currentTimeMillis() + Integer.parseInt(expiresIn) * 1000L);
		}	
	}

	@SuppressWarnings("unused")
	private void clear() {
		this.mAccessToken = "";
		this.mRefreshToken = "";
		this.mExpiresIn = 0;
	}
}
