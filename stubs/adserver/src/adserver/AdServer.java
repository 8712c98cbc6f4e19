/*
 * Stand-in for the ad SDK's server (com.torraro), which cannot be had: a small local HTTP server on
 * 127.0.0.1 that serves, from a data folder, the SDK config (with its ads and lock ads), the offers,
 * the push ads, the app's update info and files (icons, APKs), and counts the install and error
 * reports it is sent. In the JSON files "{base}" stands for http://127.0.0.1:<port>.
 * Used by the tests and the start command; run by hand with: java adserver.AdServer [port] [dataDir]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AdServer implements HttpHandler {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final HttpServer server;
	private final File dataDir;
	private final String base;
	private final Set<String> failing = ConcurrentHashMap.newKeySet();
	private final List<String> installLog = new ArrayList<String>();
	private int installs;
	private int errors;

	private AdServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this);
	}

	/** Starts a server on 127.0.0.1:port (0 picks a free port) serving dataDir. */
	public static AdServer start(int port, File dataDir) throws IOException {
		AdServer s = new AdServer(port, dataDir);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Makes the route (e.g. "/offers") answer 500 while failing is true. */
	public void setFailing(String path, boolean fail) {
		if (fail) failing.add(path); else failing.remove(path);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getQuery();
			if (failing.contains(path)) {
				send(ex, 500, "text/plain", "failing".getBytes(UTF8));
			} else if (path.equals("/config") || path.equals("/offers") || path.equals("/push") || path.equals("/update")) {
				File f = new File(dataDir, path.substring(1) + ".json");
				String text = new String(Files.readAllBytes(f.toPath()), UTF8).replace("{base}", base);
				sendJson(ex, text);
			} else if (path.equals("/install")) {
				synchronized (this) {
					installs++;
					installLog.add(param(query, "adId") + ":" + param(query, "type"));
				}
				sendJson(ex, "{\"success\":true}");
			} else if (path.equals("/error")) {
				synchronized (this) {
					errors++;
				}
				sendJson(ex, "{\"success\":true}");
			} else if (path.equals("/stats")) {
				StringBuilder sb = new StringBuilder();
				synchronized (this) {
					sb.append("{\"installs\":").append(installs).append(",\"errors\":").append(errors).append(",\"installLog\":[");
					for (int i = 0; i < installLog.size(); i++) {
						sb.append(i > 0 ? "," : "").append('"').append(installLog.get(i).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
					}
				}
				sendJson(ex, sb.append("]}").toString());
			} else if (path.startsWith("/files/") && !path.contains("..")
					&& new File(dataDir, "files/" + path.substring(7)).isFile()) {
				sendFile(ex, new File(dataDir, "files/" + path.substring(7)));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(UTF8));
			}
		} finally {
			ex.close();
		}
	}

	private void sendFile(HttpExchange ex, File f) throws IOException {
		long length = f.length();
		long start = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			start = Long.parseLong(range.substring(6, range.length() - 1).trim());
		}
		if (start > length) start = length;
		byte[] body = new byte[(int) (length - start)];
		RandomAccessFile in = new RandomAccessFile(f, "r");
		try {
			in.seek(start);
			in.readFully(body);
		} finally {
			in.close();
		}
		String type = f.getName().endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
		if (range != null) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
			send(ex, 206, type, body);
		} else {
			send(ex, 200, type, body);
		}
	}

	private void sendJson(HttpExchange ex, String text) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", text.getBytes(UTF8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18640;
		File dir = new File(args.length > 1 ? args[1] : "stubs/adserver/data");
		AdServer s = start(port, dir);
		System.out.println("ad server on " + s.base + " serving " + dir.getAbsolutePath());
	}
}
