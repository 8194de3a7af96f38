/*
 * Holds the query fields of a lookup by city name as strings.
 */
package com.ixvetia.vmall.sdk.android.huawei.hotNews.msg;

/**
 * 按城市名获取图片的查询条件，未设置的可选字段不发送
 */
public class MsgGetCityPicByName {

	/**
	 * Every field starts null, and each setter stores its argument unchanged without checks.
	 */
	private String city;
	private String range;
	private String count;
	private String page;
	/**
	 * The time bounds and the remaining fields are opaque text; nothing here parses or compares
	 * them.
	 */
	private String starttime;
	private String endtime;
	private String pioNum;
	private String filter;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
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

	public String getPioNum() {
		return pioNum;
	}

	public void setPioNum(String pioNum) {
		this.pioNum = pioNum;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
}
