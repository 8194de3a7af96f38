/*
 * Describes one server call as plain mutable fields, which adapters read when they build and send
 * the request.
 */
package com.ixvetia.vmall.sdk.android.common.model;

import java.util.Map;

/**
 * One call to a server: its url, method, params, headers and the local file it carries.
 */
public class ServiceRequest {

    private String mUrl;

    private String mMethod;

    /**
     * The setter keeps the caller's map itself, so later changes to that map are seen here. Null
     * and empty are both allowed, and encoders treat them as no params.
     */
    private Map<String, String> mParams;

    private Map<String, String> mHeaders;

    /**
     * A local path. HttpServiceAdapter builds a form body only for a POST that carries no file.
     */
    private String mFilePath;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        this.mMethod = method;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setParams(Map<String, String> params) {
        this.mParams = params;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Map<String, String> headers) {
        this.mHeaders = headers;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    @Override
    public String toString() {
        // The full params and headers are included in this text.
        return "ServiceRequest [url=" + mUrl + ", method=" + mMethod + ", params=" + mParams
                + ", headers=" + mHeaders + ", filePath=" + mFilePath + "]";
    }
}
