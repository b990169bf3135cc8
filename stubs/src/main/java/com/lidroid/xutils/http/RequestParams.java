/*
 * Stand-in for xUtils' RequestParams (xUtils is not served): only the type of HttpUtil.loadData's
 * params argument, which every caller passes as null.
 */
package com.lidroid.xutils.http;

public class RequestParams {
}
