/*
 * Each instance describes one request. connect builds the URL from the platform's current server
 * URL and does the network work on a thread named GalvolinApi, off the main thread. Subclasses
 * override dataReceived for success and onError for failure. The nested classes only fix the path
 * and field names of particular user calls. Results are posted to the main looper, so the
 * callbacks can touch views and always run after connect has returned.
 */
package com.galvolin.ui.user;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

import com.galvolin.engine.GalvolinPlatform;

/**
 * A call to the platform server: the form fields are POSTed to the server URL plus the path on a
 * worker thread, and the reply {"code":0,"msg":…,"data":…} comes back on the main thread: code 0
 * goes to handle(data), any other code or a failed request to onError(msg).
 */
public class Api {
	private final String path;
	private final String[] fields;

	/** fields: name, value, name, value… */
	public Api(String path, String... fields) {
		// Names are later written into the form as given, while values are URL-encoded at send
		// time.
		this.path = path;
		this.fields = fields;
	}

	public void connect() {
		// Plain concatenation with no separator, so the server URL must end with a slash for a
		// path like user/login. A null URL yields a string starting with null, which fails to
		// parse and ends in onError.
		final String url = GalvolinPlatform.getInstance().getServerUrl() + path;
		// Bound to the main looper whatever thread calls connect, so replies always reach the main
		// thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject reply;
				try {
					StringBuilder form = new StringBuilder();
					// Stops at the last full pair, so an odd count drops the final name; fields a,
					// 1, b, "x y" give the form a=1&b=x+y.
					for (int i = 0; i + 1 < fields.length; i += 2) {
						form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
								.append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					// The \\A delimiter makes next return the whole body as one token. An empty
					// body becomes an empty string that JSONObject rejects, and an HTTP error
					// status throws from getInputStream; both end in the catch.
					Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
					reply = new JSONObject(scanner.hasNext() ? scanner.next() : "");
					scanner.close();
					connection.disconnect();
				} catch (Exception e) {
					// Every failure, from a bad URL to a 10 s timeout or invalid JSON, collapses
					// to null and so to the network-failure message.
					reply = null;
				}
				final JSONObject result = reply;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A reply without a code counts as failure through the default of 1; code
						// 0 with no data object passes null to handle.
						if (result != null && result.optInt("code", 1) == 0) {
							handle(result.optJSONObject("data"));
						} else {
							// A server-side failure shows the server's msg, or an empty string
							// when msg is missing.
							onError(result == null ? "网络连接失败" : result.optString("msg"));
						}
					}
				});
			}
		}, "GalvolinApi").start();
	}

	/**
	 * Subclasses can override handle to see the data before dataReceived, which does nothing by
	 * default.
	 */
	public void handle(JSONObject data) {
		dataReceived(data);
	}

	public void dataReceived(JSONObject data) {
	}

	/**
	 * The default failure path only toasts through the application context; subclasses that
	 * override onError choose whether to call it.
	 */
	public void onError(String errorMsg) {
		Toast.makeText(GalvolinPlatform.getInstance().getContext(), errorMsg, Toast.LENGTH_SHORT).show();
	}

	public static class BindState extends Api {
		public BindState(String userId, String loginToken, String subscriberId) {
			super("user/bindState", "userId", userId, "loginToken", loginToken, "subscriberId", subscriberId);
		}
	}

	public static class OneKeyBindApi extends Api {
		public OneKeyBindApi(String userId, String loginToken, String subscriberId) {
			super("user/oneKeyBind", "userId", userId, "loginToken", loginToken, "subscriberId", subscriberId);
		}
	}

	/**
	 * The mobile comes first here, while BindMobileSMSApi takes it third, though both send the
	 * same field names.
	 */
	public static class MobileSMSApi extends Api {
		public MobileSMSApi(String mobile, String userId, String loginToken) {
			super("user/sendCode", "userId", userId, "loginToken", loginToken, "mobile", mobile);
		}
	}

	public static class BindMobileSMSApi extends Api {
		public BindMobileSMSApi(String userId, String loginToken, String mobile, String code) {
			super("user/bindMobile", "userId", userId, "loginToken", loginToken, "mobile", mobile, "code", code);
		}
	}
}
