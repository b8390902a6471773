/*
 * Sends HTTP requests through one HttpURLConnection at a time. open first closes the previous
 * connection, then applies the timeouts and every stored header in insertion order. post builds a
 * UTF-8 form body and writes it. For statuses of 400 and up it passes the error stream to
 * HttpRequestor.readBody, so callers get the body text either way. fetchStatusCode reports only
 * the status. The connection stays open after a call until the next request, close or shutdown.
 */
package com.peldevo.pad.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small HTTP client for outside services (Instapaper, Huaban): fixed request headers, form POSTs
 * whose body is returned whatever the status (those services answer errors in the body), and a
 * status-only GET.
 */
public final class ExternalHttpClient {
	/**
	 * In milliseconds, and read by open, so a change takes effect from the next request.
	 */
	public int connectTimeout = 20000;
	public int readTimeout = 20000;

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private HttpURLConnection connection;

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Works the same as addHeader: a second value for a name replaces the first instead of adding
	 * another header.
	 */
	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/** Posts params form-encoded (UTF-8) and returns the response body. */
	public String post(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Keys and values are URL-encoded. Example: a key q with value "a b" and a key x with
			// value null become "q=a+b&x=". An empty map sends an empty body.
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = open(url, "POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream output = conn.getOutputStream();
		output.write(bytes);
		output.close();
		InputStream input = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		return HttpRequestor.readBody(input);
	}

	/** GETs url and returns the HTTP status code as text, e.g. "200". */
	public String fetchStatusCode(String url) throws IOException {
		return String.valueOf(open(url, "GET").getResponseCode());
	}

	private HttpURLConnection open(String url, String method) throws IOException {
		close();
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		connection.setRequestMethod(method);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		return connection;
	}

	public void close() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	public void shutdown() {
		close();
	}
}
