/*
 * Read-only answer holder; errorCode stays 0 when the JSON lacks that key.
 */
package com.zenvavio.shixunlive.entity;

/**
 * The backend's answer envelope; data keeps the JSON text of whatever the answer carries.
 */
public class ServerMessage {
	private int errorCode;
	private String msg;
	private String data;

	public int getErrorCode() {
		return errorCode;
	}

	public String getMsg() {
		return msg;
	}

	public String getData() {
		return data;
	}
}
