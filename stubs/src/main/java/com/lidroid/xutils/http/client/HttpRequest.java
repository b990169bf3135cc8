/*
 * Stand-in for xUtils' HttpRequest (xUtils is not served): only its HttpMethod enum, which names the
 * request method for HttpUtil.loadData.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only GET exists here, while xUtils also names POST and other methods.
		 */
		GET
	}
}
