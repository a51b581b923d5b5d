package com.lz;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: an HTTP server on 127.0.0.1 with fixed answers per path, recording each request as
 * "METHOD /path?query body". route() sends the code's own https://….example/ addresses to it.
 */
public final class LocalServer {
	private static volatile LocalServer routed;
	private static boolean factorySet;
	private final HttpServer server;
	/**
	 * Handler threads add entries while the test reads them, hence the copy-on-write list.
	 */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	public LocalServer() throws IOException {
		// Port 0 lets the system pick a free port; url() reads back the port that was chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
	}

	/** Answers requests under path with status and body (bytes of the string, UTF-8). */
	public LocalServer on(String path, int status, String body) {
		return on(path, status, body.getBytes(StandardCharsets.UTF_8));
	}

	public LocalServer on(String path, int status, byte[] body) {
		server.createContext(path, exchange -> answer(exchange, status, body));
		return this;
	}

	private void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
				+ (query == null ? "" : "?" + query) + (sent.isEmpty() ? "" : " " + sent));
		// HttpServer takes -1 as "no body" and 0 as "chunked", so an empty body has to be sent as
		// -1.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		if (routed == this) {
			routed = null;
		}
		server.stop(0);
	}

	/** From now on every https URL of this JVM is served by this server (path and query kept). */
	public LocalServer route() {
		routed = this;
		synchronized (LocalServer.class) {
			if (!factorySet) {
				factorySet = true;
				// URL.setURLStreamHandlerFactory may be set only once per JVM, hence factorySet.
				// Returning null leaves every protocol except https to the default handlers.
				URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						// routed is read on every open, so the latest route() takes over; after
						// the routed server stops, https opens fail with IOException.
						LocalServer target = routed;
						if (target == null) {
							throw new IOException("no route for " + u);
						}
						// getFile() holds the path and the query, so both reach the local server.
						return new URL(target.url(u.getFile())).openConnection();
					}
				});
			}
		}
		return this;
	}
}
