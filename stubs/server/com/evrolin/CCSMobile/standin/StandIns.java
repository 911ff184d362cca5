package com.evrolin.CCSMobile.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Start of the network stand-ins: no server the app names is reachable here, so one local JDK
 * HttpServer on 127.0.0.1 (ephemeral port) stands in for all of them (Services, ScheduleServer),
 * and a URLStreamHandlerFactory, set once per JVM, routes every http/https URL the app opens to it
 * as http://127.0.0.1:PORT/<host><path>?<query>. What the services record lives in System
 * properties (JDK types only), so tests in every Robolectric sandbox class loader see the same.
 */
public final class StandIns {
	static final String PORT = "standin.port";

	private StandIns() {
	}

	/** Starts the server and the routing once per JVM; later calls, from any class loader, do nothing. */
	public static synchronized void start() {
		synchronized (System.class) {
			if (System.getProperty(PORT) != null)
				return;
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				server.createContext("/", StandIns::serve);
				// One thread per request, so a slow client holds up no other; daemons leave the JVM free to end.
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stand-in");
					t.setDaemon(true);
					return t;
				}));
				server.start();
				int port = server.getAddress().getPort();
				// Made before the factory is set, so the JDK's own http handler serves the local URLs.
				final URL base = new URL("http://127.0.0.1:" + port + "/");
				final URLStreamHandler route = new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						boolean local = u.getHost().equals("127.0.0.1") && u.getPort() == port;
						return new URL(base, local ? u.getFile() : "/" + u.getHost() + u.getFile()).openConnection();
					}
				};
				// An https URL is also routed here and gets a plain HttpURLConnection to the local
				// server, not the TLS connection the real hosts would give.
				URL.setURLStreamHandlerFactory(p -> p.equals("http") || p.equals("https") ? route : null);
				System.setProperty(PORT, "" + port);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Notes the notes server stored, oldest first: the posted fields emp_id, key, type, data. */
	public static List<Map<String, String>> notes() {
		return Collections.unmodifiableList(list("standin.notes"));
	}

	/** Notice acknowledgements the schedule server recorded: id, disp, ok. */
	public static List<Map<String, String>> acks() {
		return Collections.unmodifiableList(list("standin.acks"));
	}

	/** Airport id reports (getIcaoPrefix) the schedule server recorded: the posted fields. */
	public static List<Map<String, String>> reports() {
		return Collections.unmodifiableList(list("standin.reports"));
	}

	/** The version file's text: "latest" or "minimum/latest"; it starts as the app's own 3.1. */
	public static void setLatestVersion(String version) {
		System.setProperty("standin.version", version);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, String>> list(String name) {
		synchronized (System.class) {
			return (List<Map<String, String>>) System.getProperties().computeIfAbsent(name,
					k -> Collections.synchronizedList(new ArrayList<Map<String, String>>()));
		}
	}

	/** Form fields or a query string, decoded. */
	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null && s.length() > 0)
			for (String p : s.split("&")) {
				int i = p.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), UTF_8));
			}
		return m;
	}

	/** Path "/<host>/<path>": the host (without "www.") and path pick the service; null answers 404. */
	static void serve(HttpExchange ex) throws IOException {
		try {
			String p = ex.getRequestURI().getPath();
			int i = p.indexOf('/', 1);
			Map<String, String> f = form(ex.getRequestURI().getRawQuery());
			if (ex.getRequestMethod().equals("POST"))
				f.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
			Object r = Services.answer(p.substring(1, i < 0 ? p.length() : i).replaceFirst("^www\\.", ""),
					i < 0 ? "/" : p.substring(i), f, ex.getRequestMethod());
			byte[] b = r instanceof byte[] ? (byte[]) r : r == null ? "Not found".getBytes(UTF_8) : r.toString().getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "application/octet-stream"
					: r != null && r.toString().startsWith("<") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(r == null ? 404 : 200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
		} catch (RuntimeException e) {
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}
}
