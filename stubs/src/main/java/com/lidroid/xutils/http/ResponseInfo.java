/*
 * Stand-in for xUtils' ResponseInfo (xUtils is not served): holds the reply body in result.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
