/*
 * Gives one static entry point for getting service objects. Each getter hands off to the matching
 * class's own factory, and that factory decides whether a new or shared object comes back. Only
 * getOAuth2Instance takes arguments, which it passes unchanged and in the same order to
 * OAuth2.create.
 */
package com.ixvetia.vmall.sdk.android.entry;

import com.ixvetia.vmall.sdk.android.huawei.LBS.LBS;
import com.ixvetia.vmall.sdk.android.huawei.city.CityService;
import com.ixvetia.vmall.sdk.android.huawei.cloudStorageService.CloudStorageService;
import com.ixvetia.vmall.sdk.android.huawei.hotNews.HotNewsService;
import com.ixvetia.vmall.sdk.android.huawei.share.ShareStatus;
import com.ixvetia.vmall.sdk.android.huawei.weather.WeatherService;
import com.ixvetia.vmall.sdk.android.oauthv2.OAuth2;

/**
 * SDK entry for obtaining service capabilities
 *
 */
public class CapabilityService {

    private static final String DEFAULT_EPID = "default";

    public static ShareStatus getShareStatusInstance() {
        return ShareStatus.getInstance();
    }

    public static OAuth2 getOAuth2Instance(String ep_id, String app_key,
            String app_secret, String redirect_url) {
        return OAuth2.create(ep_id, app_key, app_secret, redirect_url);
    }

    public static WeatherService getWeatherServiceInstance() {
        return WeatherService.getWeatherServiceInstance();
    }

    /**
     * The CityService and LBS getters build a new object on every call, each bound to the endpoint
     * id "default". A caller that needs one shared object must keep the reference itself.
     */
    public static CityService getCityServiceInstance() {
        return CityService.getCityServiceInstance();
    }

    public static CloudStorageService getCloudStorageServiceInstance() {
        return CloudStorageService.getCloudStorageServiceInstance();
    }

    public static LBS getLBSInstance() {
        return LBS.getLBSInstance();
    }

    public static HotNewsService getHotNewsServiceInstance() {
        return HotNewsService.getHotNewsServiceInstance();
    }
}
