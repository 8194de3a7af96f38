/*
 * Receives the outcome of an OAuth2 authorization: completion, cancellation or error.
 */
package com.ixvetia.vmall.sdk.android.oauthv2;

/**
 * OAuth listener
 *
 */
public interface OAuth2Listener {

	void onComplete();

	void onCancel();

	void onError();
}
