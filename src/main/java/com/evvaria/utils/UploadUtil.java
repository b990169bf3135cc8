/*
 * uploadFile copies the params and the listener set at that moment, then runs upload on a new
 * thread that takes the singleton's lock, so uploads queue behind one another. upload writes the
 * multipart body by hand: one part per form field, then the file part streamed in 8192-byte
 * chunks, then the closing boundary. It reports the size and the progress along the way. Any
 * IOException ends as onUploadDone(-1, text).
 */
package com.evvaria.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传 (multipart/form-data POST), 单例; 上传一个接一个在后台线程进行, 监听器也在该线程上被调用
 */
public class UploadUtil {

	private static final UploadUtil instance = new UploadUtil();
	private OnUploadProcessListener listener;

	public interface OnUploadProcessListener {
		/** responseCode: the HTTP status, -1 when the upload failed; message: the reply body or the error */
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}

	public static UploadUtil getInstance() {
		return instance;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends the file as the field fileKey and params as form fields to url; the listener set now hears
	 * how it went.
	 */
	public void uploadFile(final String filePath, final String fileKey, final String url, Map<String, String> params) {
		// params must not be null. Because it is copied, later changes by the caller do not reach
		// this upload.
		final Map<String, String> fields = new HashMap<String, String>(params);
		// Captured now, so a later setOnUploadProcessListener affects only later uploads. It is
		// called without a null check, so a listener must be set first.
		final OnUploadProcessListener l = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (instance) {
					try {
						upload(new File(filePath), fileKey, url, fields, l);
					} catch (IOException e) {
						l.onUploadDone(-1, e.toString());
					}
				}
			}
		}).start();
	}

	private void upload(File file, String fileKey, String url, Map<String, String> fields,
			OnUploadProcessListener l) throws IOException {
		InputStream in = new FileInputStream(file);
		// A time-based boundary such as ----evvaria12345, repeated before every part.
		String boundary = "----evvaria" + System.currentTimeMillis();
		StringBuilder head = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet())
			head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
					.append(field.getKey()).append("\"\r\n\r\n").append(field.getValue()).append("\r\n");
		head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fileKey)
				.append("\"; filename=\"").append(file.getName())
				.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(head.toString().getBytes("UTF-8"));
			// Fired after the form fields are written, with the file length cast to int.
			l.initUpload((int) file.length());
			byte[] buf = new byte[8192];
			int sent = 0;
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				// Reports the running total: a 20000-byte file yields 8192, 16384, then 20000.
				l.onUploadProcess(sent += n);
			}
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		} finally {
			in.close();
			out.close();
		}
		// The status is read only after the request body is closed; HttpUtil.read supplies the
		// reply text.
		l.onUploadDone(conn.getResponseCode(), HttpUtil.read(conn));
	}
}
