/*
 * Sends API server calls through the request path inherited from its superclass and supplies only
 * the body of a POST that carries no file. One shared instance is handed out by
 * getHttpServiceAdapterInstance.
 */
package com.ixvetia.vmall.sdk.android.common.adapter;

import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * The adapter of the API server's calls: the request path of UpyunHttpServiceAdapter, with a POST
 * that carries no file sending its params as a form body.
 */
public class HttpServiceAdapter extends UpyunHttpServiceAdapter {

    /**
     * Created lazily under the class lock in getHttpServiceAdapterInstance and never reset.
     */
    private static HttpServiceAdapter mInstance = null;

    protected HttpServiceAdapter() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static synchronized HttpServiceAdapter getHttpServiceAdapterInstance() {
        if (mInstance == null) {
            mInstance = new HttpServiceAdapter();
        }
        return mInstance;
    }

    /**
     * The params as application/x-www-form-urlencoded in UTF-8.
     */
    @Override
    protected HttpEntity getFormEntity(ServiceRequest request) {
        // Pairs follow the params map's iteration order. Null params give an empty form body
        // rather than an error.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (request.getParams() != null) {
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
        }
        return new UrlEncodedFormEntity(pairs, Consts.UTF_8);
    }
}
