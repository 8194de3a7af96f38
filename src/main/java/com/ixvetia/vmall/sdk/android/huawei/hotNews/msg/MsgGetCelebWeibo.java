/*
 * Holds the query fields of one request as strings.
 */
package com.ixvetia.vmall.sdk.android.huawei.hotNews.msg;

/**
 * 名人微博的查询条件，未设置的可选字段不发送
 */
public class MsgGetCelebWeibo {

	/**
	 * Every field starts null, and the setters store any string as given, including null, without
	 * checks.
	 */
	private String city;
	private String num;
	private String count;
	private String page;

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
}
