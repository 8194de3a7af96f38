package com.ixvetia.vmall.sdk.android.common.adapter;

import java.io.InputStream;

/**
 * The Interface DownloadServiceCallback.
 */
public interface DownloadServiceCallback extends ServiceCallback {
    
    /**
     * On complete.
     * 
     * @param responseStream
     *            the response stream
     */
    void onComplete(InputStream responseStream);
}
