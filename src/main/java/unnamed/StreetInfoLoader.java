/*
 * Checks a key against the authorisation service on a new background thread. It then sends the
 * handler one message whose obj is the trimmed response body, or "false" when the request fails or
 * the status is not 200.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 授权检查：把key和应用包名发给授权服务，服务应答"true"才算通过。
 * 结果字符串("true"或其它)由handler的msg.obj带回
 */
public class StreetInfoLoader {

	/** 授权服务地址 */
	public static String authUrl = "http://127.0.0.1:8433/streetview/auth";

	private final Handler handler;

	public StreetInfoLoader(Handler handler) {
		this.handler = handler;
	}

	public void load(final String key, final Context context) {
		new Thread() {
			@Override
			public void run() {
				String result = "false";
				HttpURLConnection conn = null;
				try {
					// Both values are URL-encoded as UTF-8; key and context must be non-null,
					// since only IOException is caught and any other exception ends the thread
					// without a message.
					URL url = new URL(authUrl + "?key=" + URLEncoder.encode(key, "UTF-8")
							+ "&package=" + URLEncoder.encode(context.getPackageName(), "UTF-8"));
					conn = (HttpURLConnection) url.openConnection();
					// Ten-second connect and read timeouts limit how long the check can hang
					// before it reports "false".
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(10 * 1000);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						result = readText(conn.getInputStream()).trim();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				// handleMessage runs on the handler's own thread, so callers read the result there
				// rather than on this one.
				Message msg = handler.obtainMessage();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private static String readText(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		// The bytes are collected first and decoded once, so a multibyte UTF-8 character split
		// across two 1024-byte reads still decodes correctly.
		return out.toString("UTF-8");
	}
}
