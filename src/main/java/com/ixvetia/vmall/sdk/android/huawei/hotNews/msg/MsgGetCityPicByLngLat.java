/*
 * Holds the query fields of a lookup by longitude and latitude as strings.
 */
package com.ixvetia.vmall.sdk.android.huawei.hotNews.msg;

/**
 * 按经纬度获取周边图片的查询条件，未设置的可选字段不发送
 */
public class MsgGetCityPicByLngLat {

	/**
	 * The coordinates are kept as text, for example "116.40", and are never parsed here; any
	 * string, including null, is stored as given.
	 */
	private String lng;
	private String lat;
	private String range;
	private String count;
	private String page;
	/**
	 * The time bounds are opaque strings; no format is checked here.
	 */
	private String starttime;
	private String endtime;
	private String filter;

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
}
