/*
 * A checked error for business-rule failures. Only the message is kept: the two-argument
 * constructor ignores its code, and the one-argument constructor also prints the message to
 * standard error.
 */
package com.zenvavio.shixunlive.util;

/**
 * 与业务相关的异常
 */
public class BusinessException extends Throwable {


	public BusinessException(String message) {
		super(message);
		System.err.println("业务逻辑错误：" + message);
	}

	public BusinessException(String message,Integer code) {
		super(message);
	}

}
