package com.ixvetia.vmall.sdk.android.common.adapter;

/**
 * The Interface ServiceCallback.
 */
public interface ServiceCallback {

    /**
     * On complete.
     * 
     * @param response
     *            the response text
     */
    void onComplete(String response);

    /**
     * On error.
     * 
     * @param message
     *            the error message
     */
    void onError(String message);
}
