package com.peldevo.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own server, which can't be had. It listens on 127.0.0.1 (80, and 443 for
 * the https URLs the app calls); the JVM's hosts file maps the app's host names to it. Each answer
 * is computed from the request and from the state in {@link Store} (loaded from
 * backend/data.json). Run alone: see README.
 */
public final class Backend {

	/** A parsed request: path, form and query parameters, and the uploaded file if any. */
	public static final class Request {
		public final String host, path, method;
		public final Map<String, String> params = new HashMap<>();
		public byte[] file;
		/** The Authorization header, for the outside services' stand-ins. */
		public String auth;

		Request(String host, String path, String method) {
			this.host = host;
			this.path = path;
			this.method = method;
		}

		public String get(String name) {
			return params.get(name);
		}

		public String get(String name, String fallback) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? fallback : v;
		}

		public int getInt(String name, int fallback) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (RuntimeException e) {
				return fallback;
			}
		}

		/** The account the app sends with each call (its user id), or null. */
		public String account() {
			String a = params.get("xianguoaccount");
			return a == null || a.isEmpty() || "null".equals(a) ? null : a;
		}
	}

	/** An answer: bytes with a status and a content type. */
	public static final class Answer {
		final int status;
		final String type;
		final byte[] body;

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Answer text(Object json) {
			return new Answer(200, "application/json; charset=utf-8",
					String.valueOf(json).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Backend running;

	public final Store store;
	private final HttpServer http;
	private final HttpsServer https;

	private Backend(Store store, int httpPort, int httpsPort) throws Exception {
		this.store = store;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", this::handle);
		https.setExecutor(Executors.newCachedThreadPool());
		http.start();
		https.start();
	}

	/** Starts the stand-in once per JVM (ports 80 and 443) with fresh state, or returns it. */
	public static synchronized Backend start() throws Exception {
		if (running == null) {
			running = new Backend(new Store(), Integer.getInteger("backend.http", 80),
					Integer.getInteger("backend.https", 443));
		}
		return running;
	}

	/** Stops the stand-in, as when the server can't be reached; start() brings up a fresh one. */
	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.https.stop(0);
			running = null;
		}
	}

	/** Drops all state kept since the start: accounts, posts, comments, favourites... */
	public synchronized void reset() throws IOException {
		store.reset();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("backend stand-in listening on 127.0.0.1:80 and :443");
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] pass = "changeit".toCharArray();
		try (InputStream in = Backend.class.getResourceAsStream("/backend/server.p12")) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private void handle(HttpExchange ex) throws IOException {
		Answer answer;
		try {
			Request req = parse(ex);
			synchronized (this) {
				answer = Routes.answer(store, req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		if (answer == null) {
			answer = new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", answer.type);
		ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer.body);
		}
	}

	private static Request parse(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		Request req = new Request(host, ex.getRequestURI().getRawPath(), ex.getRequestMethod());
		// The app writes some URLs as "a.json&x=1" without a '?'.
		String rawPath = req.path;
		int amp = rawPath.indexOf('&');
		String query = ex.getRequestURI().getRawQuery();
		Request r = req;
		if (amp >= 0) {
			r = new Request(host, rawPath.substring(0, amp), req.method);
			decodeForm(rawPath.substring(amp + 1), r.params);
		}
		if (query != null) {
			decodeForm(query, r.params);
		}
		r.auth = ex.getRequestHeaders().getFirst("Authorization");
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
		} else if (body.length > 0) {
			decodeForm(new String(body, StandardCharsets.UTF_8), r.params);
		}
		return r;
	}

	static void decodeForm(String form, Map<String, String> into) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Reads the parts of a multipart body: text fields into params, a file part into file. */
	private static void parseMultipart(byte[] body, String boundary, Request req) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			String name = head.replaceFirst("(?s).*name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				req.file = value.getBytes(StandardCharsets.ISO_8859_1);
			} else {
				req.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
