/*
 * Exposes a news and image lookup service as callback-driven calls that turn a message object into
 * request parameters. Each method copies the message's required fields (city, or lng and lat) into
 * a map unconditionally and its optional fields only when non-null. It then lets addAuthHeader add
 * to the same map, sets ep_id from the instance's epID and sends a GET to a fixed host plus one
 * path constant through the inherited sa adapter. Responses reach the caller's callback unchanged.
 */
package com.ixvetia.vmall.sdk.android.huawei.hotNews;

import com.ixvetia.vmall.sdk.android.common.Capability;
import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;
import com.ixvetia.vmall.sdk.android.common.log.Logger;
import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;
import com.ixvetia.vmall.sdk.android.huawei.hotNews.msg.MsgGetCelebWeibo;
import com.ixvetia.vmall.sdk.android.huawei.hotNews.msg.MsgGetCityPicByLngLat;
import com.ixvetia.vmall.sdk.android.huawei.hotNews.msg.MsgGetCityPicByName;
import com.ixvetia.vmall.sdk.android.huawei.hotNews.msg.MsgGetHotNews;

import java.util.HashMap;
import java.util.Map;

/**
 * The four query methods are synchronized on the instance, so calls on one instance build and
 * dispatch their requests one at a time.
 */
public class HotNewsService extends Capability {

	private static final String TAG = "HotNewsService";
	
	private static final String DEFAULT_HOTNEWSSERVICE_EPID = "default";
	
	public static final String GET_HOT_NEWS_API_URL = "/news/time/hot"; //热点新闻
	public static final String GET_CITY_PIC_BY_NAME_API_URL = "/news/city/pic"; //城市图片获取
	public static final String GET_CELEB_WEIBO_API_URL = "/news/celebrity/hot"; //名人微博
    /**
     * Private, unlike the other path constants, so it is usable only inside this class.
     */
    private static final String GET_CITY_PIC_BY_LNGLAT_API_URL = "/news/lnglat/pic"; //经纬度图片获取
	
	protected HotNewsService(String epID) {
		super.setEpID(epID);
	}
	
	/**
	 * 获取HotNewsService实例
	 * @return
	 * 范例：可用方法调用
	 * HotNewsService service=HotNewsService.getHotNewsServiceInstance();
	 * service.getHotNews(MsgGetHotNews,ServiceCallback);
	 */
	public static HotNewsService getHotNewsServiceInstance(){
		// Returns a new instance on each call with the "default" epID; no instance is cached.
		return new HotNewsService(DEFAULT_HOTNEWSSERVICE_EPID);
	}
	
	/**
	 * 获取新闻
	 * @param msgGetHotNews 
	 * @param sCallback
	 * 范例：
	 * MsgGetHotNews msg=new MsgGetHotNews();
	 * msg.setCity("portland");
	 * ServiceCallback callback=new ServiceCallback{
	 * public void onComplete(String response);
	 * public void onError(String message);
	 * }
	 * service.getHotNews(msg,callback);
	 */
	public synchronized void getHotNews(MsgGetHotNews msgGetHotNews, ServiceCallback sCallback) {
		ServiceRequest sr=new ServiceRequest();
		sr.setMethod(HTTP_GET);
		
		Map<String,String> map=new HashMap<String,String>();
		// city is always put, even when null, since HashMap accepts null values; the optional
		// fields below are skipped when null.
		map.put("city", msgGetHotNews.getCity());
		
		// Example: with city "portland" and only num "10" set, the map holds city, num, the auth
		// entries and ep_id=default, while count, page, starttime and endtime are absent.
		if (msgGetHotNews.getNum()!=null){
			map.put("num", msgGetHotNews.getNum());
		}
		if (msgGetHotNews.getCount()!=null){
			map.put("count", msgGetHotNews.getCount());
		}
		if (msgGetHotNews.getPage()!=null){
			map.put("page", msgGetHotNews.getPage());
		}
		if (msgGetHotNews.getStarttime()!=null){
			map.put("starttime", msgGetHotNews.getStarttime());
		}
		if (msgGetHotNews.getEndtime()!=null){
			map.put("endtime", msgGetHotNews.getEndtime());
		}
		
		addAuthHeader(map);
		// Put after addAuthHeader so the instance's epID wins if that key was already present.
		map.put("ep_id", this.getEpID());
		sr.setParams(map);
		sr.setUrl("https://cloud-api.example" + GET_HOT_NEWS_API_URL);
		
	
		Logger.info("HotNewsService->getHotNews", sr.toString());
		
		sa.loadHttpRequest(sr, sCallback);
	}
	/**
	 * 获取城市图片
	 * @param msgGetCityPicByName  
	 * @param sCallback
	 * 范例：
	 * MsgGetCityPicByName msg=new MsgGetCityPicByName();
	 * msg.setCity("portland");
	 * ServiceCallback callback=new ServiceCallback{
	 * public void onComplete(String response);
	 * public void onError(String message);
	 * }
	 * service.getCityPicByName(msg,callback);
	 */
	public synchronized void getCityPicByName(MsgGetCityPicByName msgGetCityPicByName, ServiceCallback sCallback) {
		ServiceRequest sr=new ServiceRequest();
		sr.setMethod(HTTP_GET);
		
		Map<String,String> map=new HashMap<String,String>();
		map.put("city", msgGetCityPicByName.getCity());
		
		if (msgGetCityPicByName.getRange()!=null){
			map.put("range", msgGetCityPicByName.getRange());
		}
		if (msgGetCityPicByName.getCount()!=null){
			map.put("count", msgGetCityPicByName.getCount());
		}
		if (msgGetCityPicByName.getPage()!=null){
			map.put("page", msgGetCityPicByName.getPage());
		}
		if (msgGetCityPicByName.getStarttime()!=null){
			map.put("starttime", msgGetCityPicByName.getStarttime());
		}
		if (msgGetCityPicByName.getEndtime()!=null){
			map.put("endtime", msgGetCityPicByName.getEndtime());
		}
		
		// The getter getPioNum is sent under the lowercase key pionum; this option exists only in
		// the by-name lookup, not the coordinate one.
		if (msgGetCityPicByName.getPioNum()!=null){
			map.put("pionum", msgGetCityPicByName.getPioNum());
		}
		if (msgGetCityPicByName.getFilter()!=null){
			map.put("filter", msgGetCityPicByName.getFilter());
		}
		
		addAuthHeader(map);
		map.put("ep_id", this.getEpID());
		sr.setParams(map);
		sr.setUrl("https://cloud-api.example" + GET_CITY_PIC_BY_NAME_API_URL);
		
	
		// The log label reads getCityPhoto although the method is getCityPicByName, so log
		// searches need that label.
		Logger.info("HotNewsService->getCityPhoto", sr.toString());
		
		sa.loadHttpRequest(sr, sCallback);
	}
	
	/**
	 * 获取周边图片
	 * @param msgGetCityPicByLngLat  
	 * @param sCallback
	 * 范例：
	 * MsgGetCityPicByLngLat msg=new MsgGetCityPicByLngLat();
	 * msg.setLat("45.004829");
	 * msg.setLng("-122.390101");
	 * ServiceCallback callback=new ServiceCallback{
	 * public void onComplete(String response);
	 * public void onError(String message);
	 * }
	 * service.getCityPicByLngLat(msg,callback);
	 */
    public synchronized void getCityPicByLngLat(MsgGetCityPicByLngLat msgGetCityPicByLngLat, ServiceCallback sCallback) {
        ServiceRequest sr = new ServiceRequest();
        sr.setMethod(HTTP_GET);

        Map<String, String> map = new HashMap<String, String>();
        // Both coordinates are required and put unconditionally as the strings the message holds,
        // such as "-122.390101" and "45.004829".
        map.put("lng", msgGetCityPicByLngLat.getLng());
        map.put("lat", msgGetCityPicByLngLat.getLat());

        if (msgGetCityPicByLngLat.getRange() != null) {
            map.put("range", msgGetCityPicByLngLat.getRange());
        }
        if (msgGetCityPicByLngLat.getCount() != null) {
            map.put("count", msgGetCityPicByLngLat.getCount());
        }
        if (msgGetCityPicByLngLat.getPage() != null) {
            map.put("page", msgGetCityPicByLngLat.getPage());
        }
        if (msgGetCityPicByLngLat.getStarttime() != null) {
            map.put("starttime", msgGetCityPicByLngLat.getStarttime());
        }
        if (msgGetCityPicByLngLat.getEndtime() != null) {
            map.put("endtime", msgGetCityPicByLngLat.getEndtime());
        }

        // Unlike getCityPicByName there is no pionum option here; filter is the last optional key.
        if (msgGetCityPicByLngLat.getFilter() != null) {
            map.put("filter", msgGetCityPicByLngLat.getFilter());
        }

        addAuthHeader(map);
        map.put("ep_id", this.getEpID());
        sr.setParams(map);
        sr.setUrl("https://cloud-api.example" + GET_CITY_PIC_BY_LNGLAT_API_URL);

        Logger.info("HotNewsService->getNearbyPic", sr.toString());

        sa.loadHttpRequest(sr, sCallback);
    }
	
	
	/**
	 * 获取名人微博
	 * @param msgGetCelebWeibo 
	 * @param sCallback 
	 * 范例：
	 * MsgGetCelebWeibo msg=new MsgGetCelebWeibo();
	 * msg.setCity("portland");
	 * ServiceCallback callback=new ServiceCallback{
	 * public void onComplete(String response);
	 * public void onError(String message);
	 * }
	 * service.getCelebWeibo(msg,callback);
	 */
	public synchronized void getCelebWeibo(MsgGetCelebWeibo msgGetCelebWeibo, ServiceCallback sCallback) {
		ServiceRequest sr=new ServiceRequest();
		sr.setMethod(HTTP_GET);
		
		Map<String,String> map=new HashMap<String,String>();
		// Takes city plus the paging fields num, count and page only; this endpoint gets no time
		// range or filter.
		map.put("city", msgGetCelebWeibo.getCity());

		if (msgGetCelebWeibo.getNum()!=null){
			map.put("num", msgGetCelebWeibo.getNum());
		}
		if (msgGetCelebWeibo.getCount()!=null){
			map.put("count", msgGetCelebWeibo.getCount());
		}
		
		if (msgGetCelebWeibo.getPage()!=null){
			map.put("page", msgGetCelebWeibo.getPage());
		}
		
		addAuthHeader(map);
		map.put("ep_id", this.getEpID());
		sr.setParams(map);
		sr.setUrl("https://cloud-api.example" + GET_CELEB_WEIBO_API_URL);
		
	
		Logger.info("HotNewsService->getCelebWeibo", sr.toString());
		
		// The caller's callback receives the raw response; this class does no parsing of any
		// reply.
		sa.loadHttpRequest(sr, sCallback);
	}
	
	
}
