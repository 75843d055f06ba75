/*
 * The fields keep the JSON's underscore spelling, which is why expires_in differs from its getter.
 */
package com.zenvavio.shixunlive.util;

/**
 * WeChat sign-in access token answer, filled by JsonUtil from its JSON field names.
 */
public class AccessTokenInfo {
	private int expires_in;
	private String unionid;

	public int getExpiresIn() {
		return expires_in;
	}

	public String getUnionid() {
		return unionid;
	}
}
