/*
 * Each request is built by open(), which applies the server override and the session cookie, and
 * send() runs it on the pool and reports it through exactly one callback. get, the two posts and
 * upload differ only in the body, the content type and whether the Set-Cookie header is returned.
 * loadImage and getFileFromUri help with pictures. Callbacks arrive on a worker thread, so callers
 * must move to the main thread before touching views.
 */
package com.zenvavio.shixunlive.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.tencent.TIMCustomElem;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Sends every request of the app, off the main thread on ThreadPoolUtil.executor. The callback
 * runs on that worker thread with code 1 for HTTP 200, else the HTTP status, and the body text.
 * The system property shixunlive.server (scheme, host and port) sends each request to that
 * origin with the same path and query; unset, URLs go out as written.
 */
public class HttpUtil {
	public static final String SERVER_PROPERTY = "shixunlive.server";

	public interface HttpCallback {
		void onSuccess(int code, String content);

		void onFailure(Exception e);
	}

	/**
	 * The session of the signed-in user: the cookie that sign-in or the web portal saved.
	 */
	public static String newRequest(Context context, Handler handler, int what) {
		return SharedPrefs.getString(context, "jsessionid", null);
	}

	public static void get(String session, String url, HttpCallback callback) {
		send(session, url, null, null, false, callback);
	}

	public static void post(String session, String url, String body, HttpCallback callback) {
		// A null body still posts, with an empty body, because send uses POST whenever body is not
		// null.
		send(session, url, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded; charset=UTF-8", false, callback);
	}

	/**
	 * Sign-in post without a session: a 200 answers [body, {"Cookie": "<Set-Cookie header>"}].
	 */
	public static void post(String url, String body, HttpCallback callback) {
		// body must not be null here, unlike in the session post.
		send(null, url, body.getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded; charset=UTF-8", true, callback);
	}

	/**
	 * Posts the image file at path as the multipart part "file".
	 */
	public static void upload(String session, String url, Activity activity, String path, HttpCallback callback) {
		String boundary = "----shixun" + System.currentTimeMillis();
		File file = new File(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// A single part; the whole file is read into memory before sending and is labelled
			// image/jpeg whatever it holds.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			// copy closes both streams; closing a ByteArrayOutputStream has no effect, so the
			// closing boundary can still be written.
			copy(new FileInputStream(file), out);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// A missing or unreadable file calls onFailure on the calling thread, before any
			// worker runs.
			callback.onFailure(e);
			return;
		}
		send(session, url, out.toByteArray(), "multipart/form-data; boundary=" + boundary, false, callback);
	}

	/**
	 * Loads the image at url with the cookie and shows it in imageView.
	 */
	public static void loadImage(final String cookie, Context context, int placeholder, final String url, final ImageView imageView) {
		ThreadPoolUtil.executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = open(cookie, url);
					final Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
					connection.disconnect();
					// Decoding stays on the worker, and only setImageBitmap is posted to the main
					// thread. A body that is not an image decodes to null, which clears the view.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The file behind a picked image: its path for file: and MediaStore URIs, else a copy in the
	 * cache directory.
	 */
	public static File getFileFromUri(Uri uri, Activity activity) {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		// The DATA column gives a file path when the provider has one; a null cursor, no row or a
		// null path falls through to the copy.
		Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					return new File(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
		}
		// Named by the current time in milliseconds; if copying fails, the file returned may be
		// missing or incomplete.
		File copy = new File(activity.getCacheDir(), System.currentTimeMillis() + ".jpg");
		try {
			copy(activity.getContentResolver().openInputStream(uri), new FileOutputStream(copy));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copy;
	}

	public static String parseCustomElem(TIMCustomElem elem) {
		// Custom message data is read as UTF-8 text.
		return new String(elem.getData(), StandardCharsets.UTF_8);
	}

	private static HttpURLConnection open(String session, String url) throws IOException {
		URL target = new URL(url);
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && !server.isEmpty()) {
			// getFile keeps path and query, so a URL with /live/list?id=3 goes to the property's
			// origin followed by /live/list?id=3; an origin that ends in a slash gives a double
			// slash.
			target = new URL(server + target.getFile());
		}
		HttpURLConnection connection = (HttpURLConnection) target.openConnection();
		// 15 seconds for the connect and for each read.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		// An empty session is treated like null and sends no Cookie header.
		if (session != null && !session.isEmpty()) {
			connection.setRequestProperty("Cookie", session);
		}
		return connection;
	}

	private static void send(final String session, final String url, final byte[] body, final String type,
							 final boolean withCookie, final HttpCallback callback) {
		ThreadPoolUtil.executor.execute(new Runnable() {
			@Override
			public void run() {
				String content;
				int status;
				String setCookie;
				try {
					HttpURLConnection connection = open(session, url);
					// A body, even an empty one, makes the request a POST; without one it stays
					// the default GET.
					if (body != null) {
						connection.setDoOutput(true);
						connection.setRequestMethod("POST");
						connection.setRequestProperty("Content-Type", type);
						OutputStream out = connection.getOutputStream();
						out.write(body);
						out.close();
					}
					status = connection.getResponseCode();
					// For status 400 and above the error stream is read; it can be null, and
					// content is then empty.
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					if (in != null) {
						copy(in, bytes);
					}
					content = bytes.toString("UTF-8");
					setCookie = connection.getHeaderField("Set-Cookie");
					connection.disconnect();
				} catch (Exception e) {
					callback.onFailure(e);
					return;
				}
				// Every status other than 200, such as 201 or a redirect that was not followed,
				// reaches onSuccess with that status; onFailure means no answer was read.
				if (status != HttpURLConnection.HTTP_OK) {
					callback.onSuccess(status, content);
				} else if (withCookie) {
					// For example, body {"a":1} with Set-Cookie JSESSIONID=x gives
					// [{"a":1},{"Cookie":"JSESSIONID=x"}]. The body is inserted unchanged, so a
					// body that is not JSON leaves the array unparsable.
					callback.onSuccess(1, "[" + content + "," + new JSONObject(Collections.singletonMap("Cookie",
							setCookie == null ? "" : setCookie)) + "]");
				} else {
					callback.onSuccess(1, content);
				}
			}
		});
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Runs until end of stream, then closes both streams, so callers must not use them again.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
	}
}
