/*
 * Sends the name/value pairs as a form-encoded POST and returns the reply body decoded as UTF-8.
 * It returns null on any non-200 status or I/O failure, so callers get either a whole body or
 * nothing.
 */
package com.garvadex.PocketTrack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class Utility {

	/**
	 * POSTs the pairs form-encoded to the url and returns the reply's body,
	 * or null when the server can't be reached
	 */
	public static String postParamsAndfindJSON(String url, List<NameValuePair> params) {
		HttpURLConnection hc = null;
		try {
			StringBuilder sb = new StringBuilder();
			for (NameValuePair p : params) {
				// Pairs are joined with '&' only after the first, e.g. a=1&b=2.
				if (sb.length() > 0) sb.append('&');
				// A null value is sent as an empty field ("key=") rather than failing.
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			hc = (HttpURLConnection) new URL(url).openConnection();
			hc.setDoOutput(true);
			hc.setRequestMethod("POST");
			hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = hc.getOutputStream();
			os.write(sb.toString().getBytes("UTF-8"));
			os.close();
			// A non-200 reply is treated like a failure and its body is not read.
			if (hc.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = hc.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				bos.write(buf, 0, n);
			is.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			// Runs on every return path, including the null ones.
			if (hc != null)
				hc.disconnect();
		}
	}
}
