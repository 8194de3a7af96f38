/*
 * Looks up a position for the currently connected Wi-Fi access point by posting its BSSID in a
 * JSON request to a web location service, then parsing latitude, longitude and accuracy from the
 * JSON reply. getLngLat runs the blocking getWIFILocation off the caller's thread, stores the
 * result in instance fields read by getLongitude, getLatitude and toString, and reports the
 * coordinates or an error through a GPSCallback. getInstance shares one instance, though the
 * public constructor also allows separate ones. Until a lookup succeeds, the getters return 0.0.
 */
package com.ixvetia.vmall.sdk.android.common.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.ixvetia.vmall.sdk.android.common.adapter.GPSCallback;
import com.ixvetia.vmall.sdk.android.common.log.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过当前连接WIFI的MAC地址获取经纬度
 * <pre>
 * WifiLocation wifiLocation = WifiLocation.getInstance(MainActivity.this);//实例化
 * wifiLocation.getLngLat(new GPSCallback() {//接口实现
 * 	public void onComplete(String longitude, String latitude) {//WIFI获取到经纬度
 * 	}
 * 	public void onError(String error) {}
 * });
 * </pre>
 */
public class WifiLocation {
	
	/**
	 * 类名标签，LOG专用
	 */
	private final static String TAG = "WifiLocation";
	/**
	 * 单例
	 */
	public static WifiLocation mWifiLocation = null;
	/**
	 * 调用系统Context.wifiManager服务
	 */
	private WifiManager mWifiManager;
	/**
	 * 获得的经度
	 */
	private double longitude;
	/**
	 * 获得的纬度
	 */
	private double latitude;
	/**
	 * 获得的经纬度的字符串
	 */
	private String lnglat;
	
	/**
	 * Most recent lookup result, written from the background thread of each getLngLat call on this
	 * instance.
	 */
	private Location loc;
	
	/**
	 * Only obtains the WifiManager; no lookup happens until getLngLat is called.
	 */
	public WifiLocation(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * 单例
	 * @param context	上下文
	 * @return WifiLocation
	 */
	public synchronized static WifiLocation getInstance(Context context){
		// Only the first call's context is used; later contexts are ignored and the existing
		// instance is returned.
		if(mWifiLocation == null){
			mWifiLocation = new WifiLocation(context);
		}
		return mWifiLocation;
	}
	
	/**
	 * 获取经纬度接口
	 * @param callback	接口回调
	 */
	public void getLngLat(final GPSCallback callback){
		// The lookup blocks on network I/O, so it runs on its own thread. Both callback methods
		// are invoked on that background thread, on the callback that this call was given.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				WifiInfo info = new WifiInfo();
				// The BSSID is the access point's MAC and is null when not connected, in which
				// case the request is sent with no access point entry.
				info.mac = mWifiManager.getConnectionInfo().getBSSID();
				
				Logger.info(TAG, "->getLngLat WIFI MAC is:"+info.mac);
				
				loc = getWIFILocation(info);
				// A null result covers every failure in getWIFILocation (network error, non-200
				// status, missing body, bad reply), so all of them produce the same error text.
				if(loc == null){
					Logger.info(TAG, "location = null");
					callback.onError("No Data Connection");
				} else {
					longitude = loc.getLongitude();
					latitude = loc.getLatitude();
					callback.onComplete(String.valueOf(longitude), String.valueOf(latitude));
				}
			}
		}).start();
	}
	
	/**
	 * Blocking lookup that returns a network-provider Location, or null when the input is null,
	 * the status is not 200, the body is missing or any exception is thrown.
	 */
	public static Location getWIFILocation(WifiInfo wifi) {
		Location loc = null;
		if(wifi == null){
			Logger.info("WifiLocation->getWIFILocation", "wifi is null.");
		} else {
			DefaultHttpClient client = new DefaultHttpClient(); 		//生成一个请求对象
	        HttpPost post = new HttpPost("http://www.google.com/loc/json");		//设置请求的服务器地址 
	        JSONObject json = new JSONObject(); 		//创建一个JSON对象
	        
			try {
				json.put("version", "1.1.0"); 		//设置JSON对象的键值对
                json.put("host", "maps.google.com"); 
                JSONArray towers = new JSONArray(); 
                // The MAC is added only when non-blank; otherwise the wifi_towers array is sent
                // empty.
                if(wifi.mac != null && wifi.mac.trim().length() > 0) {
                    JSONObject tower = new JSONObject(); 
                    tower.put("mac_address", wifi.mac); 
                    tower.put("signal_strength", 8); 
                    tower.put("age", 0);
                    towers.put(tower); 
                }
                json.put("wifi_towers", towers);
                Logger.info("WifiLocation->getWIFILocation->request json", json.toString());
                StringEntity se = new StringEntity(json.toString()); 
                Logger.error("WifiLocation->getWIFILocation->Location send", json.toString());
                post.setEntity(se);
                HttpResponse resp = client.execute(post);		//执行请求并获取服务器返回		
                int state = resp.getStatusLine().getStatusCode();
                
				// On a non-200 status only the code is logged and loc stays null.
				if (state == HttpStatus.SC_OK){
					HttpEntity entity = resp.getEntity(); 
					if (entity != null) { 
	                    BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent())); 
	                    StringBuffer sb = new StringBuffer(); 
	                    String result = ""; 
	                    // Lines are joined without separators, which keeps JSON valid because line
	                    // breaks are only whitespace there.
	                    while ((result = br.readLine()) != null) { 
	                        Logger.error("WifiLocation->getWIFILocation->Location receive", result);
	                        sb.append(result); 
	                    } 
	                    br.close(); 
	                    Logger.info("WifiLocation->getWIFILocation->Location receive", sb.toString());
	                    JSONObject reply = new JSONObject(sb.toString()); 
	                    // A missing location, latitude or longitude key, or coordinates that are
	                    // not JSON decimals, throws here or in the casts below and ends in the
	                    // catch, returning null; accuracy goes through toString and parseFloat, so
	                    // an integer or decimal is both accepted.
	                    JSONObject location = (JSONObject) reply.get("location"); 
	                    loc = new Location(LocationManager.NETWORK_PROVIDER);
	                    loc.setLatitude((Double) location.get("latitude"));
	                    loc.setLongitude((Double) location.get("longitude"));
	                    loc.setAccuracy(Float.parseFloat(location.get("accuracy").toString()));
	                    // The fix time is the local time the reply was parsed, not a value from
	                    // the reply.
	                    loc.setTime(System.currentTimeMillis());
	                }
				} else{
					Logger.info("WifiLocation", String.valueOf(state));
				}
			} catch (Exception e) {
				// Any exception, whether network, JSON or cast, is logged and reduced to a null
				// result.
				Logger.error("WifiLocation", e.getMessage());
				loc = null;
			}
		}
		return loc;
	}
	
	/**
	 * Inner class, so each instance needs an enclosing WifiLocation; it carries only the MAC sent
	 * to getWIFILocation.
	 */
	public class WifiInfo {
		public String mac;
	}
	
	/**
	 * 获得经度
	 * @return 经度
	 */
	public double getLongitude(){
		return longitude;
	}

	/**
	 * 获得纬度
	 * @return 纬度
	 */
	public double getLatitude(){
		return latitude;
	}
	
	/**
	 * 以字符串形式获得经纬度
	 * @return 经纬度[逗号分割]
	 */
	public String toString(){
		// Rebuilt on each call from the latest fields, e.g. longitude 116.3 and latitude 39.9 give
		// "116.3,39.9".
		lnglat = String.valueOf(longitude)+","+String.valueOf(latitude);
		return lnglat;
	}
}
