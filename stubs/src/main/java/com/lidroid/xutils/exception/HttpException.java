/*
 * Stand-in for xUtils' HttpException (xUtils is not served): the failure handed to RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(Throwable cause) {
		super(cause);
	}
}
