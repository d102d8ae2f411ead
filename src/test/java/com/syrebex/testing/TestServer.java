/*
 * Runs an HTTP server that tests use as the JVM-wide HTTP proxy. start() binds a free loopback
 * port and sets the http.proxyHost and http.proxyPort properties to it. handle() records each
 * request as a Call and replies with the answer registered for its path, or 404. Tests register
 * answers and call start(). After await() they read calls or calls(path), and finally call stop().
 */
package com.syrebex.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * In-JVM loopback server set as the HTTP proxy: it answers the app's requests to
 * http://api.app.example/ with what a test gave for each path, and records every request.
 */
public class TestServer {

	/** One request the app sent. */
	public static class Call {
		/**
		 * body is the empty string when nothing was sent, while query stays null when the URL had
		 * none.
		 */
		public String method, path, query, body;
		public Headers headers;

		/** A query or form parameter, decoded. */
		public String param(String name) {
			// POST reads form fields from the body and other methods read the query; for "a=1&b",
			// param("b") is "", and param("c") is null.
			String all = "POST".equals(method) ? body : query;
			if (all == null) {
				return null;
			}
			for (String pair : all.split("&")) {
				// The split limit of 2 keeps any later '=' inside the value.
				String[] kv = pair.split("=", 2);
				if (kv[0].equals(name)) {
					return URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
				}
			}
			return null;
		}
	}

	/**
	 * Each value holds an Integer status and a body: a byte[] is sent as is, and anything else as
	 * its toString in UTF-8.
	 */
	private final Map<String, Object[]> answers = new HashMap<>();
	/**
	 * Appended on the server's thread while holding this object's lock, which calls(path) also
	 * takes.
	 */
	public final List<Call> calls = new ArrayList<>();
	private HttpServer server;

	/** Answers requests to path (no leading slash, no query) with status and body. */
	public TestServer answer(String path, int status, Object body) {
		answers.put(path, new Object[] {status, body});
		return this;
	}

	public TestServer answer(String path, Object body) {
		return answer(path, 200, body);
	}

	public TestServer start() throws IOException {
		// Port 0 lets the system pick a free port; the port actually bound is read back for the
		// proxy property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Call call = new Call();
		call.method = exchange.getRequestMethod();
		// As a proxy the server gets absolute URIs, but getPath keeps only the path; stripping
		// leading slashes yields keys such as "banners".
		call.path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
		call.query = exchange.getRequestURI().getRawQuery();
		call.headers = exchange.getRequestHeaders();
		call.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		Object[] answer;
		synchronized (this) {
			calls.add(call);
			// A path with no registered answer gets 404 with the body "not found".
			answer = answers.getOrDefault(call.path, new Object[] {404, "not found"});
		}
		byte[] bytes = answer[1] instanceof byte[] ? (byte[]) answer[1]
				: answer[1].toString().getBytes(StandardCharsets.UTF_8);
		// The byte length is known before sending, so the response goes out with a fixed
		// Content-Length.
		exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The requests sent to path, in order. */
	public synchronized List<Call> calls(String path) {
		List<Call> found = new ArrayList<>();
		for (Call call : calls) {
			if (call.path.equals(path)) {
				found.add(call);
			}
		}
		return found;
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void await(BooleanSupplier condition) {
		// Wall-clock deadline; each pass runs pending main-looper tasks and then sleeps 5 ms, so
		// server and background threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies until the end of the stream, so a body of any length is read in full.
		in.transferTo(out);
		return out.toByteArray();
	}
}
