/*
 * Holds the query fields of one request as strings.
 */
package com.ixvetia.vmall.sdk.android.huawei.hotNews.msg;

/**
 * 热点新闻的查询条件，未设置的可选字段不发送
 */
public class MsgGetHotNews {

	/**
	 * Every field starts null and is stored unchanged by its setter; starttime and endtime are
	 * opaque text with no format check.
	 */
	private String city;
	private String num;
	private String count;
	private String page;
	private String starttime;
	private String endtime;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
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
}
