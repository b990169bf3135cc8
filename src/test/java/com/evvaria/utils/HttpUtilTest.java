/*
 * Runs HttpUtil and UploadUtil against a small HTTP server on the loopback interface that records
 * each request and answers with a fixed JSON body. Before each test the server starts on a free
 * port. The http.proxyHost and http.proxyPort properties then carry plain-HTTP requests for any
 * host to it, and because it is reached as a proxy it sees the full URL as the request URI. A URI
 * containing "fail" gets status 500, which drives the failure paths. Each test checks the recorded
 * method, URI, Content-Type and body.
 */
package com.evvaria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.evvaria.AppTestBase;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** HttpUtil and UploadUtil reach a local server (here one that records what it gets) through the JVM's proxy setting. */
public class HttpUtilTest extends AppTestBase {

	/** what the server received: "METHOD URI", the Content-Type and the body */
	private final List<String[]> received = Collections.synchronizedList(new ArrayList<String[]>());
	private HttpServer server;

	@Before
	public void startRecorder() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below for the proxy
		// setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The whole body is read before replying.
				String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
				// The list is synchronized because the handler runs on the server's threads while
				// the test reads the list.
				received.add(new String[] { exchange.getRequestMethod() + " " + exchange.getRequestURI(),
						exchange.getRequestHeaders().getFirst("Content-Type"), body });
				byte[] reply = "{\"result\":1}".getBytes("UTF-8");
				// The length is given up front, so the reply goes out with a fixed Content-Length.
				exchange.sendResponseHeaders(exchange.getRequestURI().toString().contains("fail") ? 500 : 200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stopRecorder() {
		// Delay 0 stops the server at once; the next test starts a new one on a new port.
		server.stop(0);
	}

	@Test
	public void doPostSendsFormWithReqType() throws Exception {
		// The values hold a space, a Chinese character, '&' and '=', so the form must be
		// URL-encoded for the split below to give them back unchanged.
		String reply = HttpUtil.doPost(new String[] { "userID", "content" }, new String[] { "7", "好 a&b=c" },
				"http://203.0.113.10/main", 8);
		assertEquals("{\"result\":1}", reply);
		String[] request = received.get(0);
		// Because the request went through the proxy, its request line carries the absolute URL.
		assertEquals("POST http://203.0.113.10/main", request[0]);
		assertTrue(request[1].startsWith("application/x-www-form-urlencoded"));
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : request[2].split("&"))
			form.put(URLDecoder.decode(pair.split("=")[0], "UTF-8"), URLDecoder.decode(pair.split("=")[1], "UTF-8"));
		// The last argument of doPost arrives as the reqType field, next to the named fields.
		assertEquals("8", form.get("reqType"));
		assertEquals("7", form.get("userID"));
		assertEquals("好 a&b=c", form.get("content"));

		// A 500 reply makes doPost return the empty string.
		assertEquals("", HttpUtil.doPost(new String[0], new String[0], "http://203.0.113.10/fail", 8));
	}

	@Test
	public void loadDataCallsBackOnMainThread() throws Exception {
		final AtomicReference<String> result = new AtomicReference<String>();
		final AtomicReference<Thread> thread = new AtomicReference<Thread>();
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, "http://203.0.113.10/main?reqType=4", null,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						thread.set(Thread.currentThread());
						result.set(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						result.set("failure");
					}
				});
		waitFor(() -> result.get() != null);
		assertEquals("{\"result\":1}", result.get());
		// onSuccess must run on the main looper's thread, not on the request thread.
		assertSame(Looper.getMainLooper().getThread(), thread.get());
		assertEquals("GET http://203.0.113.10/main?reqType=4", received.get(0)[0]);

		final AtomicReference<HttpException> failure = new AtomicReference<HttpException>();
		HttpUtil.loadData(HttpRequest.HttpMethod.GET, "http://203.0.113.10/fail", null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				failure.set(error);
			}
		});
		// A 500 reply reaches onFailure with an HttpException.
		waitFor(() -> failure.get() != null);
	}

	@Test
	public void uploadFileSendsMultipartWithParams() throws Exception {
		File picture = File.createTempFile("pic", ".jpg");
		// 20000 bytes of the letters a to z repeated; this is plain ASCII, so the body can be
		// compared as a UTF-8 string.
		byte[] bytes = new byte[20000];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) ('a' + i % 26);
		FileOutputStream out = new FileOutputStream(picture);
		out.write(bytes);
		out.close();
		// One count per upload, since onUploadDone is called once for each.
		final CountDownLatch done = new CountDownLatch(2);
		final List<String> results = Collections.synchronizedList(new ArrayList<String>());
		final AtomicReference<String> progress = new AtomicReference<String>("");
		UploadUtil.getInstance().setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			@Override
			public void onUploadDone(int responseCode, String message) {
				results.add(responseCode + " " + message);
				done.countDown();
			}

			@Override
			public void onUploadProcess(int uploadSize) {
				progress.set(progress.get() + "p" + uploadSize);
			}

			@Override
			public void initUpload(int fileSize) {
				progress.set(progress.get() + "i" + fileSize);
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < 2; i++) {
			// as the release screen does: one map, changed between the uploads
			params.put("index", "" + i);
			UploadUtil.getInstance().uploadFile(picture.getPath(), "pic",
					"http://203.0.113.1/upload?reqType=6&index=" + i, params);
		}
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(Collections.nCopies(2, "200 {\"result\":1}"), results);
		// initUpload reports the file size first, and progress reports follow.
		assertTrue(progress.get().startsWith("i20000p"));
		// The first upload reaches 20000 before the second one's initUpload, so the two uploads
		// run one after another.
		assertTrue(progress.get().contains("p20000i20000p"));
		for (String[] request : received) {
			// The last character of the request line is the index, either 0 or 1.
			String index = request[0].substring(request[0].length() - 1);
			assertEquals("POST http://203.0.113.1/upload?reqType=6&index=" + index, request[0]);
			// The boundary is taken from the Content-Type header.
			String boundary = request[1].replace("multipart/form-data; boundary=", "");
			// The form parameter comes first, then the file part named pic with the file's name.
			assertTrue(request[2].startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"index\"\r\n\r\n"
					+ index + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
					+ picture.getName() + "\""));
			// The file bytes close the body, followed by the final boundary.
			assertTrue(request[2].endsWith("\r\n\r\n" + new String(bytes, "UTF-8") + "\r\n--" + boundary + "--\r\n"));
		}
		assertEquals(2, received.size());
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// read returns -1 at the end of the stream; each round copies the n bytes it got.
		for (int n; (n = in.read(buf)) != -1;)
			bytes.write(buf, 0, n);
		return bytes.toByteArray();
	}
}
