/*
 * Runs a browser-based OAuth2 authorization inside a caller-supplied WebView and records the
 * outcome. authorize builds the auth URL from the imax token, endpoint id, app key, app secret and
 * redirect URL, configures the WebView and loads it. The attached WebViewClient passes every page
 * start to checkWebViewResponse. A page that starts at the redirect URL without a status is
 * rewritten to the access-token endpoint and loaded. One that carries access_token_status stores
 * the result in the Token, uid, auth state and error fields, and the listener is told;
 * isSessionValid later reads that stored state and token.
 */
package com.ixvetia.vmall.sdk.android.oauthv2;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvetia.vmall.sdk.android.common.Capability;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.utils.ParameterList;
import com.ixvetia.vmall.sdk.android.common.utils.StringOperate;

public class OAuth2 {

	private static final String TAG = "OAuth2";

	private static final String IMAX_OAUTH_URL = "https://imax.vmall.com/imax/auth";	
	private static final String IMAX_OAUTH_REDIRECT_URL = "https://imax.vmall.com/imax/access_token";

	// auth相关
	private String mEP_ID = "";
	private String mUid = "";
	private Token mToken;
	private String mAppKey = "";
	private String mAppSecret = "";
	private String mRedirectUrl = "";
	private OAuth2Listener mListener = null;

	// error
	private String mErrorCode = null;
	private String mErrorMsg = null;

	/**
	 * If any argument is null, only an error is logged: the string fields keep their initial
	 * values, and the token and auth state stay null.
	 */
	private OAuth2(String ep_id, String app_key, String app_secret,
			String redirect_url) {
		if (ep_id == null || app_key == null || app_secret == null
				|| redirect_url == null) {
			Logger.error(TAG, "params is null");
			return;
		}
		setEPID(ep_id);
		setupConfig(app_key, app_secret, redirect_url);
		Logger.info(TAG, "OAuth2");
		// A fresh Token starts with an empty access token and an expiry of 0.
		mToken = new Token();
		mAuthState = AuthState.AUTH_INIT;
	}

	public static OAuth2 create(String ep_id, String app_key, String app_secret,
			String redirect_url) {
		return new OAuth2(ep_id, app_key, app_secret, redirect_url);
	}

	private void setEPID(String ep_id) {
		this.mEP_ID = ep_id;
	}

	public String getEPID() {
		return this.mEP_ID;
	}

	private void setUid(String id) {
		this.mUid = id;
	}

	public String getUid() {
		return mUid;
	}

	public Token getToken() {
		return mToken;
	}

	private void setAppKey(String key) {
		this.mAppKey = key;
	}

	public String getAppKey() {
		return this.mAppKey;
	}

	private void setAppSecret(String secret) {
		this.mAppSecret = secret;
	}

	public String getAppSecret() {
		return this.mAppSecret;
	}

	private void setRedirectUrl(String url) {
		this.mRedirectUrl = url;
	}

	public String getRedirectUrl() {
		return this.mRedirectUrl;
	}

	/**
	 * Builds the query of the authorization URL from the imax token, endpoint id, app key, app
	 * secret and redirect URL, in that order.
	 */
	private ParameterList getAuthorizeParams() {
		ParameterList param = new ParameterList();
		param.add("imax_token", Capability.getImaxToken());
		param.add("ep_id", this.mEP_ID);
		param.add("app_key", getAppKey());
		param.add("app_secret", getAppSecret());
		param.add("redirect_url", getRedirectUrl());
		return param;
	}

	public void authorize(WebView webview, OAuth2Listener listener) {
		Logger.info(TAG, "authorize");

		// Errors from a previous attempt are cleared before any check, so getLastError returns
		// null unless this attempt ends with an error status.
		mErrorCode = null;
		mErrorMsg = null;

		// With a null WebView or a null listener, the method only logs and returns, and no
		// listener method is called.
		if (webview == null) {
			Logger.error(TAG, "webview is null!");
			return;
		}

		if (listener == null) {
			Logger.error(TAG, "oauth2Listener is null!");
			return;
		}

		// Kept for checkWebViewResponse, which calls it when the flow ends.
		mListener = listener;

		// normal to display webview
		if (webview != null) {
			// generate url
			String url = IMAX_OAUTH_URL + "?"
					+ StringOperate.urlEncode(this.getAuthorizeParams());
			// The url carries the app secret and the imax token, so only its address is logged.
			Logger.info(TAG, "start webview,url = " + IMAX_OAUTH_URL);

			// start webview and load url
			startWebView(webview, url);
		}
	}

	private void setupConfig(String appKey, String appSecret, String redirectUrl) {
		setAppKey(appKey);
		setAppSecret(appSecret);
		setRedirectUrl(redirectUrl);
	}

	private OAuth2Listener getOAuth2Listener() {
		return mListener;
	}

	public String getLastError() {
		return mErrorCode;
	}

	public String getLastErrorMsg() {
		return mErrorMsg;
	}

	// Parse callback url
	/**
	 * @param view
	 * @param url
	 */
	private void checkWebViewResponse(WebView view, String url) {
		// Runs on every page start; only URLs that begin with the configured redirect URL are
		// handled, and all others load untouched.
		if (url.startsWith(getRedirectUrl())) {
			Logger.info(TAG, "auth redirect,url = " + getRedirectUrl());

			// The first redirect carries no status yet, so it is relayed to the token endpoint; a
			// later page carrying access_token_status holds the final answer.
			if (!url.contains("access_token_status")) {
				// 获取access_token
				String new_url = url.replace(getRedirectUrl(),
						IMAX_OAUTH_REDIRECT_URL).replace("#", "");

				// Example: the redirect URL plus "?code=c" becomes the access-token URL plus
				// "?code=c&imax_token=T&ep_id=E", with every "#" removed first.
				new_url += "&imax_token=" + Capability.getImaxToken();
				new_url += "&ep_id=" + getEPID();

				Logger.info(TAG, "auth redirect,new_url = " + IMAX_OAUTH_REDIRECT_URL);

				// Loading the rewritten URL fires onPageStarted again, which brings the final
				// status back into this method.
				view.loadUrl(new_url);
			} else {
				// Bundle.getString returns null for any key the status URL lacks.
				Bundle values = StringOperate.urlParse(url);
				String status = values.getString("access_token_status");
				if (status.equals("success")) {
					String token = values.getString("access_token");
					String expires = values.getString("expires_in");
					String uid = values.getString("uid");
					
					getToken().setAccessToken(token);
					// expires_in counts seconds; Token turns it into an absolute time in
					// milliseconds, so "3600" becomes now plus 3,600,000, while null or "0" leaves
					// the expiry unchanged.
					getToken().setExpiresIn(expires);
					setUid(uid);
					// The state is set before the listener runs, so onComplete already sees
					// AUTH_SUCCESS.
					setAuthState(AuthState.AUTH_SUCCESS);

					getOAuth2Listener().onComplete();
				} else if (status.equals("error")) {
					// Only this branch fills the fields read by getLastError and getLastErrorMsg.
					mErrorCode = values.getString("error_code");
					mErrorMsg = values.getString("error_description");
					setAuthState(AuthState.AUTH_FAILD);
					getOAuth2Listener().onError();
				} else if (status.equals("cancel")) {
					setAuthState(AuthState.AUTH_CANCEL);
					getOAuth2Listener().onCancel();
				} else {
					// Any other status value reports an error with no error code or message.
					getOAuth2Listener().onError();
					setAuthState(AuthState.AUTH_FAILD);
					Logger.error(TAG, "unknown error");
				}
			}
		}
	}

	private WebViewClient getDefaultWebViewClient() {
		Logger.info(TAG, "get default webview client");
		// webview回调处理
		return new WebViewClient() {

			// Returning false lets the WebView load each redirect itself, so every hop passes
			// through onPageStarted.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.info(TAG, "shouldOverrideUrlLoading");
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.info(TAG, "onPageStarted");

				// checkWebViewResponse sees the URL as the page starts, before super runs.
				checkWebViewResponse(view, url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Logger.info(TAG, "onPageFinished");
				super.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				Logger.info(TAG, "onLoadResource");
				super.onLoadResource(view, url);
			}

			@Override
			public void onTooManyRedirects(WebView view, Message cancelMsg,
					Message continueMsg) {
				Logger.info(TAG, "onTooManyRedirects");
				// On too many redirects, the cancel message is sent. On form resubmission, the
				// don't-resend message is sent. Each is sent once, so super is not called: it would
				// send the same message again.
				cancelMsg.sendToTarget();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Logger.info(TAG, "onReceivedError");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				Logger.info(TAG, "onFormResubmission");
				dontResend.sendToTarget();
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				Logger.info(TAG, "doUpdateVisitedHistory");
				super.doUpdateVisitedHistory(view, url, isReload);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Logger.info(TAG, "onReceivedSslError");
				// SSL errors cancel the load instead of proceeding.
				handler.cancel();
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				Logger.info(TAG, "onReceivedHttpAuthRequest");
				// HTTP authentication requests are refused.
				handler.cancel();
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				Logger.info(TAG, "shouldOverrideKeyEvent");
				return false;
			}

			@Override
			public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
				Logger.info(TAG, "onUnhandledKeyEvent");
				super.onUnhandledKeyEvent(view, event);
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale,
					float newScale) {
				Logger.info(TAG, "onScaleChanged");
				super.onScaleChanged(view, oldScale, newScale);
			}

		};
	}

	private void defaultWebViewConfig(WebView webview) {
		Logger.info(TAG, "default webview config");
		// JavaScript is enabled for the authorization pages.
		webview.getSettings().setJavaScriptEnabled(true);

		// 支持放大
		webview.getSettings().setSupportZoom(true);

		// Focus moves to the WebView so the page can take key input.
		webview.requestFocus();
	}

	/**
	 * Applies the settings, loads the URL, then attaches the client that watches for the redirect.
	 */
	private void startWebView(WebView webview, String url) {
		Logger.info(TAG, "start webview");
		// 默认的webview配置
		defaultWebViewConfig(webview);

		// 发送oauth认证请求
		webview.loadUrl(url);

		// 默认的webview回调处理
		webview.setWebViewClient(getDefaultWebViewClient());
	}

	// auth state
	public enum AuthState {
		/**
		 * AUTH_INIT is set by the constructor; the other three are set only by
		 * checkWebViewResponse.
		 */
		AUTH_INIT, AUTH_CANCEL, AUTH_FAILD, AUTH_SUCCESS
	}

	private AuthState mAuthState;

	public AuthState getAuthState() {
		return mAuthState;
	}

	private void setAuthState(AuthState state) {
		mAuthState = state;
	}

	// Session是否有效
	public boolean isSessionValid() {
		// The session counts as valid after a successful flow, or with a non-empty access token,
		// while the token's expiry is 0 (no deadline) or still in the future.
		return (getAuthState() == AuthState.AUTH_SUCCESS
				|| (mToken != null && !TextUtils.isEmpty(mToken.getAccessToken())))
				&& (mToken.getExpiresIn() == 0
						|| System.currentTimeMillis() < mToken.getExpiresIn());
	}

}
