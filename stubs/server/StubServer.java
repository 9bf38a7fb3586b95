package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the publisher's servers (they can't be had here), on 127.0.0.1:80, which
 * stubs/hosts names config.example. It serves the configuration, menu, feeds, pages and images
 * from stubs/server/data, counts poll votes and answers results from the counts, and stands in for
 * the video ad server with a VMAP of its own. Every request path is kept in requests.
 * Start: java stubs/server/StubServer.java (from the project's folder, as root for port 80).
 */
public class StubServer {

	public static final String HOST = "http://config.example";

	public static final List<String> requests = new CopyOnWriteArrayList<String>();

	private static final Map<String, Map<String, Integer>> votes = new TreeMap<String, Map<String, Integer>>();

	/** Paths answered with these bytes instead of their data file. */
	public static final Map<String, byte[]> overrides = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

	private static HttpServer server = null;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("StubServer on 127.0.0.1:80");
	}

	/** Starts the server once per process. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
			server.createContext("/", StubServer::handle);
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(exchange.getRequestURI().toString());
		String[] part = path.split("/");
		if (overrides.containsKey(path)) {
			send(exchange, 200, overrides.get(path));
		} else if (path.startsWith("/app/") && path.endsWith("_config.json")) {
			send(exchange, 200, Files.readAllBytes(new File("stubs/server/data/config.json").toPath()));
		} else if (path.startsWith("/poll/") && part.length == 5 && part[3].equals("vote")) {
			synchronized (votes) {
				Map<String, Integer> poll = votes.computeIfAbsent(part[2], k -> new TreeMap<String, Integer>());
				poll.merge(part[4], 1, Integer::sum);
			}
			send(exchange, 200, results(part[2]));
		} else if (path.startsWith("/poll/") && part.length == 4 && part[3].equals("results")) {
			send(exchange, 200, results(part[2]));
		} else if (path.equals("/vmap")) {
			String vmap = "<VMAP><AdBreak><AdSource><AdCreative>"
					+ "<MediaFile>" + HOST + "/media/preroll.mp4</MediaFile>"
					+ "<ClickThrough>" + HOST + "/web/pubblicita.html</ClickThrough>"
					+ "<TrackingEvents><Event name=\"start\">" + HOST + "/vmap/start</Event>"
					+ "<Event name=\"complete\">" + HOST + "/vmap/complete</Event></TrackingEvents>"
					+ "</AdCreative></AdSource></AdBreak></VMAP>";
			send(exchange, 200, vmap.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/vmap/")) {
			send(exchange, 200, new byte[0]);
		} else {
			File file = new File("stubs/server/data", path);
			if (!path.contains("..") && file.isFile()) {
				send(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** The results of a poll as its share of the votes counted so far, one answer a line. */
	private static byte[] results(String poll) {
		StringBuilder xml = new StringBuilder("<poll><answers>");
		synchronized (votes) {
			Map<String, Integer> answers = votes.getOrDefault(poll, new TreeMap<String, Integer>());
			int total = answers.values().stream().mapToInt(Integer::intValue).sum();
			for (Map.Entry<String, Integer> answer : answers.entrySet()) {
				xml.append("<answer id=\"").append(answer.getKey()).append("\" percentage=\"")
						.append(answer.getValue() * 100 / total).append("\" vote=\"").append(answer.getValue())
						.append("\"/>");
			}
		}
		return xml.append("</answers></poll>").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
