package apps.dotone.library;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Posts multipart forms and keeps the server's cookie between posts.
 */
public class ServerOperation {

	private static final String COOKIE = "cookie";

	/**
	 * The cookie the server set on the last post, kept by storeCookie.
	 */
	private static String sCookie = null;

	/**
	 * Returns the reply body, or null when the request fails.
	 */
	public static String post(Context context, String url, MultipartEntity entity) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			String cookie = PreferenceManager.getDefaultSharedPreferences(context).getString(COOKIE, null);
			if (cookie != null) {
				connection.setRequestProperty("Cookie", cookie);
			}

			OutputStream out = connection.getOutputStream();
			entity.writeTo(out);
			out.close();

			sCookie = connection.getHeaderField("Set-Cookie");
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void storeCookie(Context context) {
		if (sCookie != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(COOKIE, sCookie).commit();
		}
	}

}
