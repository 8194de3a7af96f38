package com.ixvetia.vmall.sdk.android.huawei.weather;

import com.ixvetia.vmall.sdk.android.common.Capability;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance carries its own ep_id, fixed at construction and sent with every request.
 */
public class WeatherService extends Capability {

	public static final String GET_WEATHER_BY_LNGLAT_API_URL = "/weather/lnglat/get_weather";
	public static final String GET_WEATHER_BY_LOCATIONNAME_API_URL = "/weather/locationname/get_weather";

	private static final String TAG = "WeatherService";
	
	private static final String DEFAULT_WEATHER_EPID = "default";
	
	/**
	 * 
	 * @param epID identify service ID
	 */
	public WeatherService(String epID) {
		super.setEpID(epID);
	}
	/**
	 * get Instance of WeatherService with Default epid (default)
	 * @return a new WeatherService
	 */
	public static WeatherService getWeatherServiceInstance() {
		// Returns a new instance on every call, not a shared one, bound to the "default" ep_id.
		return new WeatherService(DEFAULT_WEATHER_EPID);
	}

	/**
	 * get weather by longitude and latitude
	 * 
	 * @param longitude
	 *            longitude
	 * @param latitude
	 *            latitude
	 * @param sCallback
	 *            callback
	 */
	public synchronized void getWeather(String longitude, String latitude,
			ServiceCallback sCallback) {
		ServiceRequest sr = new ServiceRequest();
		sr.setMethod(HTTP_GET);
		Map<String, String> params = new HashMap<String, String>();
		// Coordinates are passed through as given strings. No range or format check happens here.
		params.put("lng", longitude);
		params.put("lat", latitude);
		addAuthHeader(params);
		// ep_id is put after addAuthHeader, so this instance's value replaces any ep_id that
		// method may have added.
		params.put("ep_id", getEpID());
		sr.setParams(params);
		sr.setUrl(mBaseUrl + GET_WEATHER_BY_LNGLAT_API_URL);
		Logger.info(TAG+"->getWeather", sr.toString());

		sa.loadHttpRequest(sr, sCallback);
	}

	/**
	 * get weather by location name
	 * 
	 * @param country
	 *            country(optional field)
	 * @param province
	 *            province(optional field)
	 * @param city
	 *            city
	 * @param address
	 *            address
	 * @param sCallback
	 *            callback
	 */
	public synchronized void getWeather(String country, String province,
			String city, String address, ServiceCallback sCallback) {
		ServiceRequest sr = new ServiceRequest();
		sr.setMethod(HTTP_GET);
		Map<String, String> params = new HashMap<String, String>();
		// city is always put, even when null. The optional fields are omitted only when null; an
		// empty string is still sent.
		params.put("city", city);
		if (country != null)
			params.put("country", country);
		if (province != null)
			params.put("province", province);
		if (address != null)
			params.put("address", address);
		addAuthHeader(params);
		params.put("ep_id", getEpID());
		sr.setParams(params);
		sr.setUrl(mBaseUrl + GET_WEATHER_BY_LOCATIONNAME_API_URL);
		Logger.info(TAG+"->getWeather", sr.toString());
		sa.loadHttpRequest(sr, sCallback);
	}

}
