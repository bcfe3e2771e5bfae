// Stands in for the game's control server (http://127.0.0.1/api) and the fennelin ad servers (*.example hosts and the
// fixed IP, routed here by stubs/hosts and the HTTP proxy setting): serves files of stubs/server/data, keeps what it got.
// It answers plain HTTP on port 80 and HTTPS on 443, with the key of the keystore that the test JVM trusts.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
	private static final Path DATA = Paths.get("stubs/server/data");
	private static final List<String> REQUESTS = new CopyOnWriteArrayList<>(), SECURE = new CopyOnWriteArrayList<>();
	private static final Map<String, List<byte[]>> BODIES = new ConcurrentHashMap<>();
	private static HttpServer server, tls;

	private StandInServer() {
	}

	public static synchronized void start() {
		if (server != null) return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
			tls = https;
		} catch (IOException | java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		for (HttpServer s : new HttpServer[] { server, tls }) {
			s.createContext("/", StandInServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
		}
	}

	/** The key pair of the keystore that the JVM trusts (javax.net.ssl.trustStore, made by the build). */
	private static SSLContext tlsContext() throws IOException, java.security.GeneralSecurityException {
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	public static synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		tls.stop(0);
		server = tls = null;
	}

	public static List<String> requests() {
		return new ArrayList<>(REQUESTS);
	}

	/** The requests that came over HTTPS, as requests() gives them. */
	public static List<String> secureRequests() {
		return new ArrayList<>(SECURE);
	}

	public static List<byte[]> bodies(String path) {
		return new ArrayList<>(BODIES.getOrDefault(path, List.of()));
	}

	public static void clear() {
		REQUESTS.clear();
		SECURE.clear();
		BODIES.clear();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
		String line = method + " " + path + (query == null ? "" : "?" + query);
		REQUESTS.add(line);
		if (ex instanceof HttpsExchange) SECURE.add(line);
		byte[] in = ex.getRequestBody().readAllBytes(), out = "ok".getBytes(StandardCharsets.UTF_8);
		int code = 200;
		String type = "text/plain";
		if ("POST".equals(method)) {
			BODIES.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(in);
		} else {
			boolean login = "/api".equals(path) && ("&" + query + "&").contains("&action=login&");
			Path f = login ? DATA.resolve("login.json") : DATA.resolve(path.replaceFirst("^/+", "")).normalize();
			if (f.startsWith(DATA) && Files.isRegularFile(f)) {
				out = Files.readAllBytes(f);
				type = type(f.toString());
			} else {
				code = 404;
				out = "not found".getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static String type(String name) {
		if (name.endsWith(".json")) return "application/json";
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "text/plain";
	}
}
