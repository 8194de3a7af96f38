package com.ixvetia.vmall.sdk.android.huawei.LBS;

import com.ixvetia.vmall.sdk.android.common.Capability;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Each method builds a GET request from its parameters plus the auth values and ep_id, then hands
 * it to sa with the caller's callback. Methods are synchronized on the instance.
 */
public class LBS extends Capability{

	private static final String TAG = "LBS";
	private static final String DEFAULT_LBS_EPID = "default";

	/**
	 * This ep id is sent as ep_id with every request unless getLocationNearbyWeibo receives a
	 * non-null override.
	 */
	public LBS(String epid) {
		super.setEpID(epid);
	}
	
	/**
	 * A new instance per call.
	 */
	public static LBS getLBSInstance() {
		return new LBS(DEFAULT_LBS_EPID);
	}

	private static final String GET_LOCATION_API_URL = "/lbs/lnglat/get_location";

	/**
	 * Get location info by longitude & latitude
	 *
	 * @param lnglat
	 *            location latitude/longitude
	 * @param sCallback
	 *            callback parameter.
	 */
	public synchronized void getLocation(String lnglat, ServiceCallback sCallback) {
		ServiceRequest sr = new ServiceRequest();

		sr.setMethod(HTTP_GET);
		Map<String, String> params = new HashMap<String, String>();
		// lnglat is required and not checked; a null is stored in the map as given.
		params.put("lnglat", lnglat);
        addAuthHeader(params); // add token
        params.put("ep_id", getEpID());
		sr.setParams(params);
		sr.setUrl(mBaseUrl + GET_LOCATION_API_URL);
		Logger.info("LBS->getLocation", sr.toString());
		sa.loadHttpRequest(sr, sCallback);
	}

	private static final String GET_LNGLAT_API_URL = "/lbs/location/get_lnglat";

	/**
	 * Get longitude & latitude by location info
	 *
	 * @param address
	 *            The address you want to get longitude & latitude
	 * @param sCallback
	 *            callback parameter.
	 */
	public synchronized void getLngLat(String address, ServiceCallback sCallback) {
		ServiceRequest sr = new ServiceRequest();

		sr.setMethod(HTTP_GET);
		Map<String, String> params = new HashMap<String, String>();
		params.put("address", address);
        addAuthHeader(params); // add token
        params.put("ep_id", getEpID());
		sr.setParams(params);
		sr.setUrl(mBaseUrl + GET_LNGLAT_API_URL);
		Logger.info("LBS->getLngLat", sr.toString());
		sa.loadHttpRequest(sr, sCallback);
	}
	
	private static final String GET_INTEREST_POINT_API_URL = "/lbs/lnglat/get_poi";

	/**
	 * Get interesting location info by longitude & latitude
	 *
	 * @param lnglat
	 *            The location latitude/longitude
	 * @param count
	 *            Number of spots of interest, optional
	 * @param sCallback
	 *            callback parameter.
	 */
	public synchronized void getInterestPoint(String lnglat, String count,
			ServiceCallback sCallback) {
		ServiceRequest sr = new ServiceRequest();
		sr.setMethod(HTTP_GET);
		Map<String, String> params = new HashMap<String, String>();
		params.put("lnglat", lnglat);
		// A null count leaves the key out of the request rather than sending an empty value.
		if (count != null)
			params.put("count", count);
        addAuthHeader(params); // add token
        params.put("ep_id", getEpID());
		sr.setParams(params);
		sr.setUrl(mBaseUrl + GET_INTEREST_POINT_API_URL);
		Logger.info("LBS->getPOI", sr.toString());
		sa.loadHttpRequest(sr, sCallback);
	}

	private static final String GET_STATIC_IMAGE_API_URL = "/lbs/lnglat/get_staticimage";

	/**
	 * Static map using the central location
	 *
	 * @param center
	 *            map center coordinates, optional
	 * @param markers
	 *            location trackers, optional
	 * @param width
	 *            picture width, optional
	 * @param height
	 *            picture height, optional
	 * @param sCallback
	 *            callback parameter
	 */
	public synchronized void getStaticImage(String center, String markers,
			String width, String height, ServiceCallback sCallback) {
		ServiceRequest sr = new ServiceRequest();
		sr.setMethod(HTTP_GET);
		Map<String, String> params = new HashMap<String, String>();
		// All four are optional and each null is left out; with all null, only the auth values and
		// ep_id are sent.
		if (center != null)
			params.put("center", center);
		if (markers != null)
			params.put("markers", markers);
		if (width != null)
			params.put("width", width);
		if (height != null)
			params.put("height", height);
        addAuthHeader(params); // add token
        params.put("ep_id", getEpID());
		sr.setParams(params);
		sr.setUrl(mBaseUrl + GET_STATIC_IMAGE_API_URL);
		Logger.info("LBS->getStaticImage", sr.toString());
		sa.loadHttpRequest(sr, sCallback);
	}

	private static final String GET_LOCATION_NEARBY_WEIBO_API_URL = "/lbs/lnglat/nearby_timeline";

	/**
	 * Get nearby weibo by location info
	 *
	 * @param lnglat
	 *            latitude & longitude
	 * @param count
	 *            optional
	 * @param ep_id
	 *            epid, the instance's epid is used when null
	 * @param sCallback
	 *            callback parameter
	 */
	public synchronized void getLocationNearbyWeibo(String lnglat,
			String count, String ep_id, ServiceCallback sCallback) {
		ServiceRequest sr = new ServiceRequest();
		sr.setMethod(HTTP_GET);
		Map<String, String> params = new HashMap<String, String>();
		params.put("lnglat", lnglat);
		if (count != null)
			params.put("count", count);
        addAuthHeader(params); // add token
        
		// A caller-supplied ep_id takes precedence over the instance's; null falls back to
		// getEpID().
		if (ep_id != null) {
			params.put("ep_id", ep_id);
		} else {
		    params.put("ep_id", getEpID());
		}

		sr.setParams(params);
		sr.setUrl(mBaseUrl + GET_LOCATION_NEARBY_WEIBO_API_URL);
		Logger.info("LBS->getLocationNearbyWeibo", sr.toString());
		sa.loadHttpRequest(sr, sCallback);
	}
}
