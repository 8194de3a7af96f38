/*
 * getCountryProvince fills a parameter map with the country code, the optional capital flag and
 * language, the entries from addAuthHeader and the endpoint id. It then sends this as a GET
 * through sa, with the caller's callback receiving the raw result. getCityServiceInstance builds a
 * new object bound to the endpoint id "default".
 */
package com.ixvetia.vmall.sdk.android.huawei.city;

import com.ixvetia.vmall.sdk.android.common.Capability;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

public class CityService extends Capability{

    private static final String TAG = "CityService";
    public static final String GET_COUNTRY_PROVINCE_API_URL = "/news/common/get_province";
    private static final String DEFAULT_CITYSERVICE_EPID = "default";

    public CityService(String epid) {
        super.setEpID(epid);
    }
    
    public static CityService getCityServiceInstance() {
        return new CityService(DEFAULT_CITYSERVICE_EPID);
    }
    
    /**
     * Get province and capital information of a country.
     * @param countryCode
     * country identification
     * @param capital 
     * whether to return capital information, optional
     * @param language 
     * response language, optional
     * @param sCallback
     * callback parameter
     */
    public synchronized void getCountryProvince(String countryCode, String capital,
            String language, ServiceCallback sCallback) {
        // synchronized serializes calls on one object only; each factory call gives a separate
        // object with its own lock.
        ServiceRequest sr = new ServiceRequest();
        sr.setMethod(HTTP_GET);
        Map<String, String> params = new HashMap<String, String>();

        params.put("country", countryCode);
        // Null optional values are left out of the request, while countryCode is put even when
        // null.
        if (capital != null)
            params.put("capital", capital);
        if (language != null)
            params.put("language", language);
        addAuthHeader(params); // add token
        // Put after addAuthHeader, so this endpoint id replaces any "ep_id" entry already in the
        // map.
        params.put("ep_id", getEpID());

        sr.setParams(params);
        sr.setUrl(mBaseUrl + GET_COUNTRY_PROVINCE_API_URL);
        Logger.info("CityService->getCountryProvince", sr.toString());
        sa.loadHttpRequest(sr, sCallback);
    }

}
