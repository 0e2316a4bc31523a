/*
 * 替身: 代替实景库的授权服务(无法获得)。
 * Stand-in for the street-view library's licence service, which can't be had. unnamed.StreetInfoLoader
 * sends it the key (GET <path>?key=...&package=...) and treats only the reply "true" as approval.
 * No key is known to this stand-in, so it refuses every request: it answers "false".
 * Binds 127.0.0.1 only.
 */
package cgtstub.streetview;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LicenceServer {
	public static final String PATH = "/streetview/auth";

	private final HttpServer server;
	private volatile String lastKey;

	private LicenceServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	/** @param port 端口, 0为任一空闲端口 */
	public static LicenceServer start(int port) throws IOException {
		return new LicenceServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** StreetInfoLoader.authUrl 应指向的地址 */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + PATH;
	}

	/** 最近一次请求带来的key, 还没有请求时为null */
	public String getLastKey() {
		return lastKey;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("key=")) {
					lastKey = URLDecoder.decode(pair.substring(4), "UTF-8");
				}
			}
		}
		byte[] body = "false".getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** 参数: 端口 */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: LicenceServer port");
			System.exit(2);
		}
		LicenceServer s = start(Integer.parseInt(args[0]));
		System.out.println("street-view licence stand-in at " + s.getUrl());
	}
}
