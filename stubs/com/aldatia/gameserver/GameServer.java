/*
 * Stand-in for the game's HTTP servers (not rebuilt): one in-process server on port 80 and, with TLS, 443 of
 * 127.0.0.1 (or the address in the system property gameserver.ip). The code's *.example hosts reach it through the
 * hosts file that the build hands the JVM (stubs/hosts), and stubs/gameserver.jks serves as key and trust store.
 * Each endpoint is one route: a path (any host, case ignored) and the answer its caller parses. Every request is
 * kept so that tests and the example can see what reached the server.
 */
package com.aldatia.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {

	/** One request as the server saw it. */
	public static class Request {
		public String method, host, path, query;
		public byte[] body;
		public Map<String, String> params = new LinkedHashMap<String, String>();

		public String param(String name) {
			return params.get(name);
		}

		public String bodyText() {
			return new String(body, java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** The answer of one endpoint: a JSON (or HTML) text, or null for 404. */
	public interface Route {
		String answer(Request request) throws Exception;
	}

	private static final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	public static final List<Request> requests = new ArrayList<Request>();
	private static boolean started;

	public static void route(String path, Route route) {
		routes.put(path.toLowerCase(), route);
	}

	/** Serves fixed bytes (an image) at a path. */
	public static void file(String path, byte[] data) {
		files.put(path.toLowerCase(), data);
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		InetAddress ip = InetAddress.getByName(System.getProperty("gameserver.ip", "127.0.0.1"));
		HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", new Dispatcher());
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		started = true;
		installRoutes();
	}

	/** Each feature's routes, one line a feature: XxxRoutes.install() calls route(...) for its endpoints. */
	static void installRoutes() {
		RateRoutes.install();
		PushRoutes.install();
		EventRoutes.install();
		BillingRoutes.install();
		VipRoutes.install();
		ToolListRoutes.install();
		AuthRoutes.install();
		ServiceRoutes.install();
	}

	/** A small PNG of one solid colour (0xRRGGBB), for image URLs. */
	public static byte[] png(int rgb) throws Exception {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "gameserver".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/gameserver.jks"));
		keyStore.load(in, password);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** The requests so far whose path ends with the given text (case ignored). */
	public static List<Request> received(String pathEnd) {
		List<Request> found = new ArrayList<Request>();
		synchronized (requests) {
			for (Request request : requests) {
				if (request.path.toLowerCase().endsWith(pathEnd.toLowerCase())) {
					found.add(request);
				}
			}
		}
		return found;
	}

	static void parse(String text, Map<String, String> into) throws Exception {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static class Dispatcher implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) {
			try {
				Request request = new Request();
				request.method = exchange.getRequestMethod();
				request.host = exchange.getRequestHeaders().getFirst("Host");
				request.path = exchange.getRequestURI().getPath();
				request.query = exchange.getRequestURI().getRawQuery();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = exchange.getRequestBody();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				request.body = body.toByteArray();
				parse(request.query, request.params);
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
					parse(request.bodyText().trim(), request.params);
				}
				synchronized (requests) {
					requests.add(request);
				}
				String key = request.path.toLowerCase();
				while (key.length() > 1 && key.endsWith("/")) {
					key = key.substring(0, key.length() - 1);
				}
				byte[] data = files.get(key);
				String contentType = "application/octet-stream";
				if (data == null) {
					Route route = routes.get(key);
					String answer = route == null ? null : route.answer(request);
					data = answer == null ? null : answer.getBytes("UTF-8");
					contentType = answer != null && answer.startsWith("<") ? "text/html; charset=utf-8"
							: "application/json; charset=utf-8";
				}
				if (data == null) {
					System.out.println("GameServer: no route for " + request.method + " " + request.host + request.path);
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.getResponseHeaders().set("Content-Type", contentType);
					exchange.sendResponseHeaders(200, data.length);
					OutputStream out = exchange.getResponseBody();
					out.write(data);
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					exchange.sendResponseHeaders(500, -1);
				} catch (Exception ignored) {
				}
			} finally {
				exchange.close();
			}
		}
	}
}
