/*
 * Performs one blocking HTTP GET or form POST and returns the response body as UTF-8 text. Both
 * requests go through openConnection, which applies the two timeouts, then readResponse, which
 * turns a status of 400 or more into an IOException before readBody drains and closes the stream.
 * The last connection opened is kept in the public connection field so disconnect can release it;
 * each request replaces it, so one instance serves one exchange at a time.
 */
package com.peldevo.pad.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * One HTTP exchange over HttpURLConnection for HttpUtil. post sends the map as a UTF-8
 * application/x-www-form-urlencoded body; a status of 400 or more is an IOException.
 */
public final class HttpRequestor {
	/**
	 * Milliseconds, read only when openConnection runs, so a change applies to the next request.
	 */
	public int connectTimeout = 20000;
	public int readTimeout = 20000;
	public HttpURLConnection connection;

	public String get(String url) throws IOException {
		connection = openConnection(url, "GET");
		return readResponse(connection);
	}

	public String post(String url, Map params) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			// Pairs are joined in the map's iteration order, and a null key or value becomes the
			// text "null" through String.valueOf; for example {a=1, b=x y} gives a=1&b=x+y.
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		connection = openConnection(url, "POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The fixed length must be set before getOutputStream, which is why the whole body is
		// encoded first.
		connection.setFixedLengthStreamingMode(bytes.length);
		OutputStream output = connection.getOutputStream();
		output.write(bytes);
		output.close();
		return readResponse(connection);
	}

	public HttpURLConnection openConnection(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setRequestMethod(method);
		return conn;
	}

	/** The response body as UTF-8 text. */
	public String readResponse(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code >= 400) {
			throw new IOException("HTTP " + code + " for " + conn.getURL());
		}
		return readBody(conn.getInputStream());
	}

	static String readBody(InputStream input) throws IOException {
		// A null stream gives an empty string instead of an exception.
		if (input == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The loop ends when read returns -1 at end of stream; a return of 0 also ends it.
			for (int n; (n = input.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// Closing in finally releases the stream even when reading or decoding throws.
			input.close();
		}
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
