package com.ixvetia.vmall.sdk.android.common.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ixvetia.vmall.sdk.android.common.adapter.GPSCallback;
import com.ixvetia.vmall.sdk.android.common.log.Logger;

/**
 * GPS服务类，使用Context.LOCATION_SERVICE服务
 * 
 * <pre>
 * 使用例：
 * GPSService gpsService;
 * gpsService = GPSService.getInstance(getApplicationContext(),1,1);//实例化
 * gpsService.getlnglat(new GPSCallback(){//接口实现
 * 	public void onComplete(String longitude, String latitude){//GPS获取到经纬度
 * 	}
 * 	public void onError(String error){}
 * });
 * </pre>
 */
public class GPSService {
	
	private final static String TAG = "GPSService";
	/**
	 * 单例
	 */
	public static GPSService mGPSService = null;
	
	/**
	 * 系统定位服务管理器LocationManager
	 */
	private LocationManager locationManager;
	/**
	 * 更新最小时间/毫秒
	 */
	private long minTime;
	/**
	 * 更新最小距离/米
	 */
	private long minDistance;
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
	 * 定位回调接口
	 */
	private GPSCallback mGPSCallback;
	/**
	 * 当前注册的定位监听
	 */
	private LocationListener mLocationListener;
	
	/**
	 * GPS构造方法
	 * @param context	上下文对象
	 * @param time		更新最小时间(毫秒)
	 * @param distance	更新最小距离(米)
	 */
	private GPSService(Context context, long time, float distance) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		minTime = time;
		// The float is truncated toward zero, so a distance of 2.7 is stored as 2 metres.
		minDistance = (long) distance;
	}
	
	/**
	 * 单例
	 * @param context
	 * @param time		更新最小时间(毫秒)
	 * @param distance	更新最小距离(米)
	 * @return	GPSService
	 */
	public synchronized static GPSService getInstance(Context context, long time, float distance){
		// The instance is created only once. Later calls ignore the context, time and distance
		// they pass.
		if(mGPSService == null){
			mGPSService = new GPSService(context, time, distance);
		}
		return mGPSService;
	}
	
	/**
	 * 获取经纬度接口
	 * @param callback	回调接口
	 */
	public void getlnglat(GPSCallback callback) {
		// The listener reads this field, not the argument, so fixes go to the newest callback.
		this.mGPSCallback = callback;
		// Each call replaces the listener of the call before, so one listener is registered at a
		// time. Current minTime and minDistance are read now, so setters only affect later calls.
		if (mLocationListener != null) {
			locationManager.removeUpdates(mLocationListener);
		}
		mLocationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			@Override
			public void onProviderEnabled(String provider) {}
			@Override
			public void onProviderDisabled(String provider) {}
			@Override
			public void onLocationChanged(Location location) {
				// These fields hold the last fix and stay 0.0 until the first fix arrives.
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				Logger.info("GPSService->onLocationChanged", longitude+","+latitude);
				mGPSCallback.onComplete(String.valueOf(longitude), String.valueOf(latitude));
			}
		};
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, mLocationListener);
	}
	 
	/**
	 * 设置更新最小时间
	 * @param time	更新最小时间(毫秒)
	 */
	public void setTime(long time){
		// Takes effect only for listeners registered by a later getlnglat call.
		minTime = time;
	}
	
	/**
	 * 获取更新最小时间
	 * @return	更新最小时间(毫秒)
	 */
	public long getTime(){
		return minTime;
	}
	
	/**
	 * 设置更新最小距离
	 * @param distance	更新最小距离(米)
	 */
	public void setDistance(long distance){
		minDistance = distance;
	}
	
	/**
	 * 获取更新最小距离
	 * @return	更新最小距离(米)
	 */
	public long getDistance(){
		return minDistance;
	}
	
	/**
	 * 获得经度
	 * @return	经度
	 */
	public double getLongitude(){
		return longitude;
	}

	/**
	 * 获得纬度
	 * @return	纬度
	 */
	public double getLatitude(){
		return latitude;
	}
	
	/**
	 * 以字符串形式获得经纬度
	 */
	public String toString(){
		// Longitude comes first, e.g. 116.3 and 39.9 give "116.3,39.9".
		lnglat = String.valueOf(longitude)+","+String.valueOf(latitude);
		Logger.info("GPSService->toString", lnglat);
		return lnglat;
	}
}
