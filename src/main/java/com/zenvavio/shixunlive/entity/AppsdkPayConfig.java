/*
 * Read-only holder with no setters; Gson fills each field from a JSON key of the same name, so
 * packageValue needs a key spelled packageValue.
 */
package com.zenvavio.shixunlive.entity;

/**
 * WeChat app pay parameters of an order, filled by JsonUtil from the page's appsdkPayConfig.
 */
public class AppsdkPayConfig {
	private String packageValue;
	private String sign;
	private String partnerid;
	private String prepayid;
	private String nonceStr;
	/**
	 * A String, so JsonUtil's String adapter keeps a numeric JSON timestamp as its text.
	 */
	private String timestamp;

	public String getPackageValue() {
		return packageValue;
	}

	public String getSign() {
		return sign;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
