package com.torlatro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's servers, used by the tests and the start command; not part of the app.
 *
 * Listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (another loopback address with the system property
 * stub.address, whose hosts file then names it) (HTTPS, key from the PKCS12 file named by the
 * system property stub.keystore, password changeit). Every host name the app calls is mapped to
 * 127.0.0.1 (stubs/hosts), so requests are told apart by their Host header, path and selector
 * parameter (cmd, else act). Endpoints are registered with {@link #on}; see {@link Endpoints}.
 * Seed data comes from the *.json files in the folder named by stub.data (default stubs/data);
 * the state lives in memory ({@link StubData}) and {@link #reset()} reloads it.
 */
public final class StubServer {

	private static final String ADDRESS = System.getProperty("stub.address", "127.0.0.1");

	/** What an endpoint does: returns a JSONObject/JSONArray (sent as UTF-8 JSON), a String or a Reply. */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** A parameter that is missing or malformed; answered with errcode 0 and the message. */
	public static final class BadRequest extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public BadRequest(String message) {
			super(message);
		}
	}

	/** A raw answer: status, content type and bytes. */
	public static final class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	/** Parameters that choose the endpoint on a shared path, in the order they are tried. */
	private static final String[] SELECTORS = { "cmd", "act" };
	private static final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
	private static final String RUNNING_KEY = "com.torlatro.stubs.running";
	private static StubData data;
	private static boolean started = false;

	private StubServer() {
	}

	/** Starts the servers once per JVM (later calls do nothing). */
	public static synchronized void ensureStarted() {
		if (started) {
			return;
		}
		if (System.getProperties().get(RUNNING_KEY) != null) {
			// Another class loader (another Robolectric sandbox) already serves the ports.
			System.err.println("stub: already running in another class loader; its state is the one served");
			started = true;
			return;
		}
		data = StubData.load(dataDir());
		routes.clear();
		Endpoints.register();
		try {
			final HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 50);
			http.createContext("/", StubServer::serve);
			HttpsServer https = null;
			String keystore = System.getProperty("stub.keystore");
			if (keystore != null && keystore.length() > 0) {
				https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(keystore))));
				https.createContext("/", StubServer::serve);
			} else {
				System.err.println("stub: no -Dstub.keystore, HTTPS (443) not started");
			}
			final HttpsServer httpsServer = https;
			// The servers' dispatcher threads take the daemon flag of the thread that starts them,
			// so they are started from a daemon thread and never keep the JVM alive.
			Thread starter = new Thread(() -> {
				http.start();
				if (httpsServer != null) {
					httpsServer.start();
				}
			}, "stub-starter");
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (Exception e) {
			throw new IllegalStateException("stub: cannot start on " + ADDRESS + ":80/443: " + e, e);
		}
		System.getProperties().put(RUNNING_KEY, StubServer.class.getClassLoader().toString());
		started = true;
	}

	/** The state the endpoints work on (for tests that look at it or change it). */
	public static synchronized StubData data() {
		return data;
	}

	/** Throws away all changes: reloads the seed data. */
	public static synchronized void reset() {
		data = StubData.load(dataDir());
	}

	/**
	 * Registers an endpoint. hosts: one or more host names separated by spaces; pathAndSelector:
	 * the path, optionally followed by "?cmd=name" (or "?act=name"), e.g.
	 * {@code on("api.mall.example", "/MobileService.ashx?cmd=getGoodsClass", h)}.
	 */
	public static synchronized void on(String hosts, String pathAndSelector, Handler handler) {
		for (String host : hosts.trim().split("\\s+")) {
			String key = host.toLowerCase() + " " + pathAndSelector;
			if (routes.containsKey(key)) {
				throw new IllegalStateException("stub: endpoint registered twice: " + key);
			}
			routes.put(key, handler);
		}
	}

	/** Registers an endpoint, as {@link #on}, that is served over HTTPS only: plain HTTP gets a 403. */
	public static void onTls(String hosts, String pathAndSelector, Handler handler) {
		on(hosts, pathAndSelector, r -> r.exchange instanceof HttpsExchange ? handler.handle(r)
				: new Reply(403, "text/plain; charset=utf-8", "HTTPS only".getBytes(StandardCharsets.UTF_8)));
	}

	/** Runs the stand-in alone until the process is killed. */
	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.err.println("stub: listening on " + ADDRESS + ":80" + (System.getProperty("stub.keystore") != null ? " and :443" : "")
				+ ", data from " + dataDir().getAbsolutePath());
		new CountDownLatch(1).await();
	}

	private static File dataDir() {
		String dir = System.getProperty("stub.data");
		return new File(dir != null && dir.length() > 0 ? dir : "stubs/data");
	}

	private static SSLContext sslContext(File keystore) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void serve(HttpExchange exchange) {
		Request request = null;
		try {
			byte[] body = readAll(exchange.getRequestBody());
			try {
				request = new Request(exchange, body);
			} catch (BadRequest e) {
				System.err.println("stub: " + e.getMessage() + " in " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
				send(exchange, error(e.getMessage()));
				return;
			}
			Object result;
			synchronized (StubServer.class) {
				Handler handler = find(request);
				if (handler != null) {
					try {
						result = handler.handle(request);
					} catch (BadRequest e) {
						result = error(e.getMessage());
					}
				} else {
					byte[] picture = "GET".equals(request.method) ? data.picture(request.host, request.path) : null;
					if (picture != null) {
						result = new Reply(200, "image/png", picture);
					} else {
						System.err.println("stub: no endpoint for " + request);
						result = new Reply(404, "application/json; charset=utf-8",
								error("no endpoint for " + request).toString().getBytes(StandardCharsets.UTF_8));
					}
				}
			}
			if (Boolean.getBoolean("stub.verbose")) {
				System.err.println("stub: " + request);
			}
			send(exchange, result);
		} catch (Throwable t) {
			System.err.println("stub: failure answering " + request);
			t.printStackTrace();
			try {
				send(exchange, new Reply(500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8)));
			} catch (Exception ignored) {
				// the client is gone
			}
		} finally {
			exchange.close();
		}
	}

	private static Handler find(Request request) {
		String base = request.host + " " + request.path;
		for (String selector : SELECTORS) {
			String value = request.params.get(selector);
			if (value != null) {
				Handler h = routes.get(base + "?" + selector + "=" + value);
				if (h != null) {
					return h;
				}
			}
		}
		return routes.get(base);
	}

	/** The error answer: errcode/errmsg for the MobileService parsers, status/message for the others. */
	public static JSONObject error(String message) {
		try {
			JSONObject o = new JSONObject();
			o.put("errcode", 0);
			o.put("errmsg", message);
			o.put("status", "error");
			o.put("message", message);
			return o;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange exchange, Object result) throws Exception {
		Reply reply;
		if (result instanceof Reply) {
			reply = (Reply) result;
		} else if (result instanceof JSONObject || result instanceof JSONArray) {
			reply = new Reply(200, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			reply = new Reply(200, "text/plain; charset=utf-8", String.valueOf(result).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			exchange.getResponseBody().write(reply.body);
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * One request with its parameters read: the query string, then the body, which is JSON
	 * (HttpRequestAsync: its scalars become parameters, nested objects' as "outer.inner"),
	 * name/value pairs (HttpRequestAsyncNameValue), or multipart (HttpRequesCoreMimeValue; told by
	 * its Content-Type or, whatever that says, by a body that starts with "--"): its text parts become
	 * parameters, its file parts (those with a filename) go to {@link #files}.
	 */
	public static final class Request {
		public final HttpExchange exchange;
		public final String method;
		/** Host header without port, lower case. */
		public final String host;
		/** Decoded path, e.g. "/MobileService.ashx". */
		public final String path;
		/** Query and body parameters (a body value wins over a query value of the same name). */
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final byte[] body;
		/** The body when it is a JSON object, else null. */
		public final JSONObject json;
		/** The body when it is a JSON array, else null. */
		public final JSONArray jsonArray;
		public final boolean multipart;
		/** The file parts of a multipart body by part name. */
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		Request(HttpExchange exchange, byte[] body) {
			this.exchange = exchange;
			this.method = exchange.getRequestMethod().toUpperCase();
			String h = exchange.getRequestHeaders().getFirst("Host");
			if (h == null) {
				h = "";
			}
			int colon = h.lastIndexOf(':');
			if (colon > 0 && h.indexOf(']') < colon) {
				h = h.substring(0, colon);
			}
			this.host = h.trim().toLowerCase();
			this.path = exchange.getRequestURI().getPath();
			this.body = body;
			readForm(exchange.getRequestURI().getRawQuery(), params);

			String text = new String(body, StandardCharsets.ISO_8859_1);
			String trimmed = text.trim();
			JSONObject obj = null;
			JSONArray arr = null;
			boolean mp = false;
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (trimmed.startsWith("--") || type != null && type.toLowerCase().startsWith("multipart/")) {
				mp = true;
				readMultipart(text, type);
			} else if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
				String utf8 = new String(body, StandardCharsets.UTF_8).trim();
				try {
					if (utf8.startsWith("{")) {
						obj = new JSONObject(utf8);
						flatten("", obj, params);
					} else {
						arr = new JSONArray(utf8);
					}
				} catch (Exception e) {
					throw new BadRequest("body is not JSON: " + e.getMessage());
				}
			} else if (trimmed.length() > 0) {
				readForm(trimmed, params);
			}
			this.json = obj;
			this.jsonArray = arr;
			this.multipart = mp;
		}

		/** The parameter, or null. */
		public String get(String name) {
			return params.get(name);
		}

		/** The parameter, or def when missing. */
		public String get(String name, String def) {
			String v = params.get(name);
			return v == null ? def : v;
		}

		/** The parameter; a BadRequest when missing or empty. */
		public String require(String name) {
			String v = params.get(name);
			if (v == null || v.trim().length() == 0) {
				throw new BadRequest("missing parameter " + name);
			}
			return v.trim();
		}

		/** The parameter as an int, def when missing or empty; a BadRequest when not a number. */
		public int getInt(String name, int def) {
			String v = params.get(name);
			if (v == null || v.trim().length() == 0) {
				return def;
			}
			try {
				return Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				throw new BadRequest("parameter " + name + " is not a number: " + v);
			}
		}

		@Override
		public String toString() {
			return method + " " + host + path + (params.isEmpty() ? "" : " " + params) + (multipart ? " (multipart)" : "");
		}

		private static void flatten(String prefix, JSONObject obj, Map<String, String> into) throws Exception {
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				Object v = obj.get(k);
				if (v instanceof JSONObject) {
					flatten(prefix + k + ".", (JSONObject) v, into);
				} else if (!(v instanceof JSONArray) && v != JSONObject.NULL) {
					into.put(prefix + k, String.valueOf(v));
				}
			}
		}

		/**
		 * Reads a multipart body (text is the body as ISO-8859-1, one char a byte): the boundary
		 * from the Content-Type, else from the body's first line. A text part is decoded by its
		 * charset (UTF-8 when it names none).
		 */
		private void readMultipart(String text, String type) {
			int b = type == null ? -1 : type.indexOf("boundary=");
			int start = text.indexOf("--");
			int eol = text.indexOf("\r\n", Math.max(start, 0));
			if (b < 0 && (start < 0 || eol < 0)) {
				throw new BadRequest("malformed multipart body");
			}
			String delim = b >= 0 ? "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim() : text.substring(start, eol);
			int pos = text.indexOf(delim);
			while (pos >= 0 && !text.startsWith("--", pos + delim.length())) {
				int headStart = text.indexOf("\r\n", pos) + 2;
				int headEnd = text.indexOf("\r\n\r\n", headStart);
				int end = text.indexOf("\r\n" + delim, headStart);
				if (headStart < 2 || headEnd < 0 || end < headEnd) {
					throw new BadRequest("malformed multipart body");
				}
				String head = text.substring(headStart, headEnd);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
				String name = headerValue(head, "name");
				if (headerValue(head, "filename") != null) {
					files.put(name, content);
				} else if (name != null) {
					String charset = headerValue(head, "charset");
					params.put(name, new String(content, Charset.forName(charset == null ? "UTF-8" : charset)));
				}
				pos = end + 2;
			}
		}

		/** A part header's attribute (name="x", filename="y", charset=z), or null. */
		private static String headerValue(String head, String attr) {
			Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + attr + "=\"?([^\";\\r\\n]*)").matcher(head);
			return m.find() ? m.group(1).trim() : null;
		}

		/** Reads name=value pairs joined by '&' (URL-encoded UTF-8, '+' a space). */
		private static void readForm(String text, Map<String, String> into) {
			if (text == null || text.length() == 0) {
				return;
			}
			for (String pair : text.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(decode(name), decode(value));
			}
		}

		/**
		 * Percent-decodes as UTF-8. A char up to 0xFF stands for one raw byte (the server reads
		 * the request line byte by byte, and form bodies are read as ISO-8859-1 here), so a
		 * client that sends raw UTF-8 is understood too.
		 */
		static String decode(String s) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '+') {
					out.write(' ');
				} else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
					out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
					i += 2;
				} else if (c <= 0xFF) {
					out.write(c);
				} else {
					byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
					out.write(b, 0, b.length);
				}
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}

		private static int hex(char c) {
			return Character.digit(c, 16);
		}
	}
}
