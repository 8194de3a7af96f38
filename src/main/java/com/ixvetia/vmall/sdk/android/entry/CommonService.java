/*
 * init stores the app id, key and Android context, and reads the device id, model and OS release
 * through LocalDeviceService. It then requests an access token with a GET to the auth path. The
 * context and device fields are static and shared by every caller. On a successful reply, the
 * token and its expiry are written into fields declared in Capability. Results reach the caller
 * only through the ServiceCallback passed to init. Thread pool sizing and teardown go straight to
 * ThreadPoolManager.
 */
package com.ixvetia.vmall.sdk.android.entry;

import android.content.Context;

import com.ixvetia.vmall.sdk.android.common.Capability;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;
import com.ixvetia.vmall.sdk.android.common.device.LocalDeviceService;
import com.ixvetia.vmall.sdk.android.common.http.ThreadPoolManager;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonService extends Capability {
    private static final String TAG = "CommonService";
    /**
     * Set only by init through setContext, so getContext returns null until init has run.
     */
    private static Context mContext;
    private static CommonService mInstance;
    /**
     * Read by getImaxToken into its query parameters; init fills them before it calls
     * getImaxToken.
     */
    private static String mDeviceID;
    private static String mDeviceModel;
    private static String mOS_Type;
    private static String mOS_Version;
    
    private String mAppID;
    private String mAppKey;
	
    
	// Private constructor prevents instantiation from other classes
	private CommonService() {

	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * CommonService is a Singleton class
	 * 
	 * @return CommonService object
	 */
	public static CommonService getInstance() {
		// Created on the first call; later calls return the same object.
		if (mInstance == null) {
		    mInstance = new CommonService();
		}
		return mInstance;
	}
	
	private static void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Initialization work of the Imax sdk, and it shall be performed before the use of Imax sdk.
	 * 
	 * @param context
	 *            Applications context
	 * @param app_id
	 * 			  App id providing by Imax
	 * @param app_key
	 *            App key providing by Imax
	 * @param sCallback
	 *            callback interface
	 */
	public void init(Context context, String app_id, String app_key, final ServiceCallback sCallback) {

		mAppID = app_id;
		mAppKey = app_key;
		setContext(context);
		mDeviceID = LocalDeviceService.getInstance(context).getDeviceId();
		mDeviceModel = LocalDeviceService.getInstance(context).getDeviceModel();
		mOS_Type = "Android";
		mOS_Version = LocalDeviceService.getInstance(context).getDeviceReleaseVersion();
		// The token request runs last so the device fields above are already set when it builds
		// its parameters.
		getImaxToken(app_id, app_key, sCallback);
	}
	
	/**
	 * Using application key to get access token
	 *
	 * @param appId
	 *            App id
	 * @param appKey
	 *            App key
	 * @param sCallback
	 *            callback interface
	 */
        private void getImaxToken(String appId, String appKey, final ServiceCallback sCallback) {
                ServiceRequest sr = new ServiceRequest();
                Map<String, String> params = new HashMap<String,String>();
                params.put("app_id", appId);
                params.put("app_key", appKey);
                params.put("device_id", mDeviceID);
                params.put("os_type", mOS_Type);
                params.put("device_model", mDeviceModel);
                params.put("os_version", mOS_Version);
            
                sr.setMethod(HTTP_GET);
                sr.setParams(params);
                sr.setUrl(mBaseUrl + IMAX_AUTH_API_URL);
                Logger.info("CommonService->getImaxToken", sr.toString() );
                // When sa is null, no request is made and sCallback receives neither onComplete
                // nor onError.
                if(null != sa )
                {
                    // This wrapper parses the raw response before anything reaches sCallback,
                    // while transport errors pass through unchanged.
                    sa.loadHttpRequest(sr, new ServiceCallback(){
                        
                        @Override
                        public void onError(String message) {
                            Logger.info(TAG, "onError,message="+message);
                            sCallback.onError(message);
                        }
        
                        @Override
                        public void onComplete(String message) {
                            Logger.info(TAG, "onComplete");
                            
                            try {
                                JSONObject json = new JSONObject(message);
                                String ret = json.optString("ret");
                                // Success depends only on "ret" being the string "0". For example,
                                // {"ret":"0","access_token":"t","expires_in":"3600"} stores t and
                                // 3600 and calls onComplete("t"), while {"ret":"5"} calls
                                // onError("5").
                                if(ret != null &&ret.equals("0"))
                                {
                                    String imaxToken = json.optString("access_token");
                                    String expires = json.optString("expires_in");
                                    
                                    Logger.info(TAG, "onComplete,imax_token received");
                                    Logger.info(TAG, "onComplete,expires_in="+expires);
                                    
                                    // The token and expiry are stored before sCallback runs, so
                                    // code inside onComplete already sees the new values; the
                                    // expiry stays a string.
                                    mAccessToken = imaxToken;
                                    mExpiresIn = expires;
                                    sCallback.onComplete(mAccessToken);
                                    
                                } else {
                                    Logger.info(TAG, "onComplete,ret="+ret);
                                    sCallback.onError(ret);
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is passed whole to onError.
                                e.printStackTrace();
                                sCallback.onError(message);
                            }
                        }
                        
                    });
                    
                }
	}

	/**
	 * Set an appropriate size for ThreadPool.
	 * 
	 * @param count
	 *            Maximum thread count
	 */
	public void setThreadPoolSize(int count) {
		// A static call, so the limit is not tied to this CommonService object.
		ThreadPoolManager.setMaxThreadCount(count);
	}
	
	
	/**
	 * Destory ThreadPool, it can destory ThreadPool if not use it.
	 */
	public void destory() {
	    // Teardown goes only to ThreadPoolManager; this object keeps its token, ids and context.
	    ThreadPoolManager.destoryThreadPool();
	}
}
