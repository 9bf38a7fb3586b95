/*
 * Serves fixed bodies over HTTP on a loopback port that the system picks, so tests can check what
 * a client sent. One handler on "/" handles every request: it reads the body whole, adds a record
 * to the requests queue, looks the path up in bodies and answers with a fixed cookie. Tests fill
 * bodies before the client calls, read requests and userAgent afterwards, build addresses with
 * url, and end with stop.
 */
package it.obvara.commons;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A server that the tests start on a free port: it answers each path with the body given for it
 * (404 otherwise), sets a cookie, and keeps each request as "METHOD uri|Cookie|X-Test|body" and
 * the last User-Agent.
 */
public class TestServer {
	public final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	public final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
	public volatile String userAgent;
	private final HttpServer server;

	public TestServer() throws IOException {
		// Port 0 lets the system choose a free port, which url reads back later; a backlog of 0
		// leaves it at the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// The whole header list goes into the record in its list form, such as [a=b], or as
			// the text null when the request has no Cookie header.
			List<String> cookie = exchange.getRequestHeaders().get("Cookie");
			userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
			// The record is added before the response is sent, so a client that got its answer
			// will find its request already in the queue.
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "|" + cookie + "|"
					+ exchange.getRequestHeaders().getFirst("X-Test") + "|" + body.toString(StandardCharsets.UTF_8));
			// Only the path is matched, so a query string doesn't change which body is served.
			String answer = bodies.get(exchange.getRequestURI().getPath());
			byte[] bytes = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Set-Cookie", "visit=1; Path=/");
			exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
			OutputStream os = exchange.getResponseBody();
			os.write(bytes);
			os.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}
}
