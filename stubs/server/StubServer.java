/*
 * Stand-in for the app's servers (every host under *.example that the code calls: the scene store
 * and messages on lock.vendor.example, the DIY share on diy.vendor.example, weather, the article
 * feed, statistics, the app-server pages and the rewards SDK's server). One in-process HTTP server
 * (JDK com.sun.net.httpserver) on port 80; stubs/hosts maps the host names to 127.0.0.1 through
 * -Djdk.net.hosts.file. It routes by Host header and path and answers from the data it keeps in
 * memory and in a temp dir (a request to the bare address is routed by its path). Start it with
 * StubServer.start(); read what it was sent with received(host, path).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

	/** One request as the server received it. */
	public static final class Received {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> params;
		public final Map<String, String> headers;
		public final byte[] body;
		public final long time;

		Received(String method, String host, String path, Map<String, String> params,
				Map<String, String> headers, byte[] body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.params = Collections.unmodifiableMap(params);
			this.headers = Collections.unmodifiableMap(headers);
			this.body = body;
			this.time = System.currentTimeMillis();
		}

		public String param(String name) {
			return params.get(name);
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		@Override
		public String toString() {
			return method + " http://" + host + path + " " + params;
		}
	}

	/** A reply: status, content type and bytes. */
	static final class Reply {
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		static Reply json(Object value) {
			Reply r = new Reply();
			r.body = GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Reply bytes(String type, byte[] body) {
			Reply r = new Reply();
			r.type = type;
			r.body = body;
			return r;
		}

		static Reply text(int status, String type, String text) {
			Reply r = bytes(type, text.getBytes(StandardCharsets.UTF_8));
			r.status = status;
			return r;
		}
	}

	/** Answers the requests of one group of hosts. */
	interface Site {
		Reply answer(Received req, String range) throws IOException;
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String KEY = "stub.server.http";
	private static StubServer instance;

	private final HttpServer http;
	private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
	final File dir;
	public final LockApi lock;
	public final DiyShare diy;
	public final OtherSites other;

	private StubServer(HttpServer http) throws IOException {
		this.http = http;
		this.dir = Files.createTempDirectory("stub-server").toFile();
		this.dir.deleteOnExit();
		this.lock = new LockApi();
		this.diy = new DiyShare(dir);
		this.other = new OtherSites(this);
	}

	/**
	 * Starts the server on port 80 if it is not running yet and returns the running instance. A
	 * server left by another class loader (another Robolectric sandbox) is stopped first, so the
	 * one returned is the one whose data the caller reads.
	 */
	public static synchronized StubServer start() {
		if (instance != null) {
			return instance;
		}
		Object old = System.getProperties().get(KEY);
		if (old instanceof HttpServer) {
			((HttpServer) old).stop(0);
		}
		try {
			HttpServer http = bind();
			StubServer s = new StubServer(http);
			http.createContext("/", s::handle);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			System.getProperties().put(KEY, http);
			instance = s;
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server cannot listen on port 80", e);
		}
	}

	/**
	 * Binds port 80, waiting up to two minutes while another process (another test run on this
	 * machine) holds it.
	 */
	private static HttpServer bind() throws IOException {
		long end = System.currentTimeMillis() + 120000L;
		while (true) {
			try {
				return HttpServer.create(new InetSocketAddress(address(), 80), 50);
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		}
	}

	/** The address that stubs/hosts gives the app's hosts (where the app looks for its servers). */
	private static java.net.InetAddress address() throws IOException {
		return java.net.InetAddress.getByName("lock.vendor.example");
	}

	/** The running instance, or null. */
	public static synchronized StubServer get() {
		return instance;
	}

	public static synchronized void stop() {
		if (instance != null) {
			instance.http.stop(0);
			System.getProperties().remove(KEY);
			instance = null;
		}
	}

	/**
	 * Stops the server and holds port 80 (waiting while another process's server has it), dropping
	 * every connection, so that no server answers; closing the socket ends that.
	 */
	public static java.net.ServerSocket offline() throws IOException {
		stop();
		long end = System.currentTimeMillis() + 120000L;
		java.net.ServerSocket bound;
		while (true) {
			bound = new java.net.ServerSocket();
			try {
				bound.bind(new InetSocketAddress(address(), 80));
				break;
			} catch (java.net.BindException e) {
				bound.close();
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		}
		final java.net.ServerSocket socket = bound;
		Thread t = new Thread(() -> {
			try {
				while (true) {
					socket.accept().close();
				}
			} catch (IOException e) {
				// closed: back online
			}
		}, "stub-server-offline");
		t.setDaemon(true);
		t.start();
		return socket;
	}

	/** Every request received so far for this host (null: any) whose path starts with the given one. */
	public List<Received> received(String host, String pathPrefix) {
		List<Received> out = new ArrayList<Received>();
		synchronized (received) {
			for (Received r : received) {
				if ((host == null || host.equals(r.host)) && (pathPrefix == null || r.path.startsWith(pathPrefix))) {
					out.add(r);
				}
			}
		}
		return out;
	}

	/** The last request received for this host and path prefix, or null. */
	public Received last(String host, String pathPrefix) {
		List<Received> l = received(host, pathPrefix);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	private Site site(String host) {
		if (host.equals("lock.vendor.example")) {
			return lock;
		}
		if (host.equals("diy.vendor.example")) {
			return diy;
		}
		return other;
	}

	/**
	 * The host a request to this machine's own address meant (the statistics code resolves its
	 * host and sends to the address): found from the path.
	 */
	static String hostOfPath(String path) {
		if (path.startsWith("/locker/api/")) {
			return "lock.vendor.example";
		}
		if (path.startsWith("/share/") || path.startsWith("/store/") || path.startsWith("/api/scene/")) {
			return "diy.vendor.example";
		}
		if (path.startsWith("/weather/")) {
			return "weather.vendor.example";
		}
		if (path.startsWith("/feed/") || path.startsWith("/api/article/")) {
			return "feed.vendor.example";
		}
		if (path.contains("/eventCollectRule/")) {
			return "dc.analytics.example";
		}
		if (path.contains("/log/err/")) {
			return "de.analytics.example";
		}
		if (path.startsWith("/l/api/")) {
			return "dr.analytics.example";
		}
		return "res.example";
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.toLowerCase(Locale.ROOT);
			if (host.indexOf(':') >= 0) {
				host = host.substring(0, host.indexOf(':'));
			}
			if (host.isEmpty() || host.equals("localhost") || host.matches("[0-9.]+")) {
				host = hostOfPath(ex.getRequestURI().getPath());
			}
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> headers = new LinkedHashMap<String, String>();
			for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
				headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().isEmpty() ? "" : e.getValue().get(0));
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			String type = headers.get("content-type");
			byte[] content = body;
			if (type != null && type.startsWith("multipart/form-data")) {
				content = parseMultipart(body, type, params);
			} else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
				String text = new String(body, StandardCharsets.UTF_8);
				if (type != null || text.matches("[^=&\\s]+=[^\\s]*")) {
					parseForm(text, params);
				}
			}
			Received req = new Received(ex.getRequestMethod(), host, ex.getRequestURI().getPath(), params,
					headers, content);
			received.add(req);
			reply = site(host).answer(req, headers.get("range"));
			if (reply == null) {
				reply = Reply.text(404, "text/plain", "no such path: " + req.path);
			}
		} catch (Exception e) {
			reply = Reply.text(500, "text/plain", "server error: " + e);
		}
		Headers out = ex.getResponseHeaders();
		out.set("Content-Type", reply.type);
		for (Map.Entry<String, String> h : reply.headers.entrySet()) {
			out.set(h.getKey(), h.getValue());
		}
		if ("HEAD".equals(ex.getRequestMethod())) {
			out.set("Content-Length", String.valueOf(reply.body.length));
			ex.sendResponseHeaders(reply.status, -1);
		} else {
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			OutputStream os = ex.getResponseBody();
			os.write(reply.body);
			os.close();
		}
		ex.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				into.put(k, v);
			}
		}
	}

	/** Puts the text fields into params and returns the bytes of the (first) file part. */
	static byte[] parseMultipart(byte[] body, String type, Map<String, String> params) {
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return body;
		}
		String boundary = type.substring(b + 9).replace("\"", "");
		if (boundary.indexOf(';') >= 0) {
			boundary = boundary.substring(0, boundary.indexOf(';'));
		}
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] file = new byte[0];
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			int next = indexOf(body, sep, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = next - 2;
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = attr(head, "name");
			if (head.contains("filename=")) {
				file = data;
				if (attr(head, "filename") != null && !params.containsKey("filename")) {
					params.put("filename", attr(head, "filename"));
				}
			} else if (name != null) {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		return file;
	}

	private static String attr(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + name.length() + 3;
		int e = head.indexOf('"', s);
		return e < 0 ? null : head.substring(s, e);
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- small helpers shared by the sites ----

	static Map<String, Object> ok() {
		return result(200, "success");
	}

	static Map<String, Object> result(int status, String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("statusCode", status);
		m.put("message", message);
		m.put("serverTime", System.currentTimeMillis());
		return m;
	}

	static long num(Received req, String name, long dflt) {
		String v = req.param(name);
		if (v == null) {
			return dflt;
		}
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty() || "null".equals(s);
	}

	/** Items of page pageNum (1-based) of the list. */
	static <T> List<T> page(List<T> all, long pageNum, long pageSize) {
		if (pageSize <= 0) {
			pageSize = 20;
		}
		if (pageNum <= 0) {
			pageNum = 1;
		}
		int from = (int) Math.min(all.size(), (pageNum - 1) * pageSize);
		int to = (int) Math.min(all.size(), from + pageSize);
		return new ArrayList<T>(all.subList(from, to));
	}

	static int pages(int count, long pageSize) {
		if (pageSize <= 0) {
			pageSize = 20;
		}
		return (int) ((count + pageSize - 1) / pageSize);
	}
}
