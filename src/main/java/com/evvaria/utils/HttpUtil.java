/*
 * Runs HTTP requests over HttpURLConnection and delivers the body in one of three ways. It can
 * call a xUtils RequestCallBack on the main thread, return directly to callers already on a worker
 * thread, or send a Message to a caller's Handler. Every path goes through request, which sends an
 * optional UTF-8 form built with encode and reads the reply with read. A form means POST; with no
 * form, the request uses the method the caller named, or GET in requestToHandler.
 */
package com.evvaria.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvaria.ServerConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 网络请求, 都经 HttpURLConnection (走 JVM 的 http.proxyHost/http.proxyPort 设置)
 */
public class HttpUtil {

	/**
	 * Runs the request on a worker thread and calls back on the main thread, the body as result.
	 * params: unused, every caller passes null.
	 */
	public static void loadData(final HttpRequest.HttpMethod method, final String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// body and error are copied into final locals below because the posted Runnable
				// can only capture final variables.
				String body = null;
				IOException error = null;
				try {
					// method.name() gives the verb, such as GET or POST. No form is sent here
					// whatever the method.
					body = request(url, method.name(), null);
				} catch (IOException e) {
					error = e;
				}
				final String result = body;
				final IOException failure = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Exactly one of onSuccess and onFailure is called, and the failure text
						// is the exception's toString.
						if (failure == null)
							callBack.onSuccess(new ResponseInfo<String>(result));
						else
							callBack.onFailure(new HttpException(failure), failure.toString());
					}
				});
			}
		}).start();
	}

	/**
	 * Synchronous (call it on a worker thread): POSTs reqType and the fields as a form to url and
	 * returns the body, "" on failure.
	 */
	public static String doPost(String[] keys, String[] values, String url, int reqType) {
		// reqType always comes first. Example: keys {"name"}, values {"a b"} and reqType 7 give
		// reqType=7&name=a+b. values must be at least as long as keys, and a null value is sent
		// empty.
		StringBuilder form = new StringBuilder("reqType=" + reqType);
		for (int i = 0; i < keys.length; i++)
			form.append('&').append(encode(keys[i])).append('=').append(encode(values[i]));
		try {
			return request(url, "POST", form.toString());
		} catch (IOException e) {
			// A network error and an error status both come back as "".
			return "";
		}
	}

	public static String doPost(String[] keys, String[] values, int reqType) {
		return doPost(keys, values, ServerConfig.REQUEST_MAIN_URL, reqType);
	}

	/**
	 * GETs url on a worker thread and sends handler the message what with the body ("" on failure)
	 * as the Bundle string "result".
	 */
	public static void HttpGetRequest(String url, Handler handler, int what) {
		requestToHandler(url, null, handler, what);
	}

	/**
	 * As HttpGetRequest, but POSTs the pairs as a form.
	 */
	public static void HttpPostRequest(String url, Handler handler, int what, List<NameValuePair> pairs) {
		StringBuilder form = new StringBuilder();
		// The & goes before every pair except the first. An empty list gives an empty form, which
		// still makes the request a POST.
		for (NameValuePair pair : pairs)
			form.append(form.length() == 0 ? "" : "&").append(encode(pair.getName())).append('=')
					.append(encode(pair.getValue()));
		requestToHandler(url, form.toString(), handler, what);
	}

	private static void requestToHandler(final String url, final String form, final Handler handler, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					// Failures become "", so the handler always gets exactly one message with a
					// result string.
					body = request(url, form == null ? "GET" : "POST", form);
				} catch (IOException e) {
					body = "";
				}
				// obtainMessage ties the message to handler, so handleMessage runs on the
				// handler's own thread.
				Message msg = handler.obtainMessage(what);
				Bundle data = new Bundle();
				data.putString("result", body);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();
	}

	private static String encode(String s) {
		try {
			// A null is encoded as "" instead of failing. The Java platform always supports UTF-8,
			// so the catch is not reached in practice.
			return URLEncoder.encode(StringUtils.getString(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String request(String url, String method, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The connection gets 15 s to connect and 30 s per read. A timeout raises an IOException,
		// which the callers turn into their failure result.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(method);
		if (form != null) {
			// setDoOutput must come before getOutputStream. The stream is closed before read so
			// the whole body is sent.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		return read(conn);
	}

	/**
	 * The body of conn's reply; an error status throws.
	 */
	static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				body.write(buf, 0, n);
			// The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
			// across two reads stays whole.
			return body.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
