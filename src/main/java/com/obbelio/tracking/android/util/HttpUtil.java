/*
 * Static helpers for the network path: executeHttpGetData fetches a whole response body as a
 * string, and showHttpError shows the shared connection error dialog with an OK button that only
 * closes it. The fetch blocks until the body is read, which is why the splash task runs it off the
 * UI thread.
 */
package com.obbelio.tracking.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;

import com.obbelio.tracking.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * GET on url, returning the body as UTF-8 text. HttpURLConnection honours the http.proxyHost
	 * and http.proxyPort settings. A failed request or an answer other than 2xx throws.
	 */
	public static String executeHttpGetData(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// getResponseCode sends the request and waits for the status line; a connection failure
		// throws IOException here.
		int code = connection.getResponseCode();
		// Example: 404 or 500 throw with the code and the address in the message, while 200 and
		// 204 go on to read the body.
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code + " for " + url);
		}
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The bytes are collected first and decoded once, so a multibyte UTF-8 character split
			// across two reads comes out intact.
			return out.toString("UTF-8");
		} finally {
			// Closed on every path, including a failed read.
			in.close();
		}
	}

	/**
	 * Tells the user the data could not be loaded.
	 */
	public static void showHttpError(Activity activity, Resources resources) {
		// With a null listener the OK button just dismisses the dialog, unlike the splash dialog,
		// which finishes its screen.
		new AlertDialog.Builder(activity)
				.setTitle(resources.getString(R.string.splash_screen_connection_error_title))
				.setMessage(resources.getString(R.string.splash_screen_connection_error_message))
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
