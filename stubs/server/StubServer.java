/*
 * Stand-in for the app's servers (every host under *.example that the code calls: the scene store
 * and messages on lock.vendor.example, the DIY share on diy.vendor.example, weather, the article
 * feed, statistics, the app-server pages and the rewards SDK's server). One in-process HTTP server
 * (JDK com.sun.net.httpserver) on port 80, and the same on HTTPS on port 443 with the certificate of
 * the key store that the build makes (target/stub-server.p12, also the tests' trust store: pom.xml's
 * argLine); stubs/hosts maps the host names to 127.0.0.1 through -Djdk.net.hosts.file. It routes
 * by Host header and path and answers from the data it keeps in memory and in a temp dir (a request
 * to the bare address is routed by its path). Start it with StubServer.start(); read what it was
 * sent with received(host, path).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	/** One request as the server received it. */
	public static final class Received {
		public final String method;
		/** Whether it came over HTTPS. */
		public final boolean secure;
		public final String host;
		public final String path;
		public final Map<String, String> params;
		public final Map<String, String> headers;
		public final byte[] body;
		public final long time;

		Received(String method, boolean secure, String host, String path, Map<String, String> params,
				Map<String, String> headers, byte[] body) {
			this.method = method;
			this.secure = secure;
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
			return method + (secure ? " https://" : " http://") + host + path + " " + params;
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
	private static final String KEY_HTTPS = "stub.server.https";
	private static StubServer instance;

	private final HttpServer http;
	private final HttpServer https;
	private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
	final File dir;
	public final LockApi lock;
	public final DiyShare diy;
	public final OtherSites other;

	private StubServer(HttpServer http, HttpServer https) throws IOException {
		this.http = http;
		this.https = https;
		this.dir = Files.createTempDirectory("stub-server").toFile();
		this.dir.deleteOnExit();
		this.lock = new LockApi();
		this.diy = new DiyShare(dir);
		this.other = new OtherSites(this);
	}

	/**
	 * Starts the server on ports 80 and 443 if it is not running yet and returns the running
	 * instance. A server left by another class loader (another Robolectric sandbox) is stopped
	 * first, so the one returned is the one whose data the caller reads.
	 */
	public static synchronized StubServer start() {
		if (instance != null) {
			return instance;
		}
		for (String key : new String[] {KEY, KEY_HTTPS}) {
			Object old = System.getProperties().get(key);
			if (old instanceof HttpServer) {
				((HttpServer) old).stop(0);
			}
		}
		try {
			HttpServer http = bind(80);
			HttpsServer https = (HttpsServer) bind(443);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			StubServer s = new StubServer(http, https);
			Executor executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});
			for (HttpServer server : new HttpServer[] {http, https}) {
				server.createContext("/", s::handle);
				server.setExecutor(executor);
				server.start();
			}
			System.getProperties().put(KEY, http);
			System.getProperties().put(KEY_HTTPS, https);
			instance = s;
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server cannot listen on ports 80 and 443", e);
		}
	}

	/** The TLS context of the HTTPS server: the key of the store that is the tests' trust store. */
	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new java.io.FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	/**
	 * Binds the port (443: HTTPS), waiting up to two minutes while another process (another test
	 * run on this machine) holds it.
	 */
	private static HttpServer bind(int port) throws IOException {
		long end = System.currentTimeMillis() + 120000L;
		while (true) {
			try {
				InetSocketAddress at = new InetSocketAddress(address(), port);
				return port == 443 ? HttpsServer.create(at, 50) : HttpServer.create(at, 50);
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
			instance.https.stop(0);
			System.getProperties().remove(KEY);
			System.getProperties().remove(KEY_HTTPS);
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
			Received req = new Received(ex.getRequestMethod(), ex instanceof HttpsExchange, host,
					ex.getRequestURI().getPath(), params, headers, content);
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
