package com.valletra.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP requests to the music server.
 */
public class HttpUtil {

	private static final int TIMEOUT = 5000;

	/**
	 * The body of a GET request as UTF-8 text.
	 */
	public static String getXMLInfo(String url) throws IOException {
		HttpURLConnection con = open(url);
		InputStream in = con.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * The body of a GET request as a stream; headers and body are not sent. It is tried up to tries
	 * times; null when every try failed.
	 */
	public static InputStream getStream(String url, Map<String, String> headers, String body, int tries) {
		for (int i = 0; i < tries; i++) {
			try {
				return open(url).getInputStream();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		return con;
	}
}
