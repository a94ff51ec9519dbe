// Stand-in for the app's backend (for local runs and tests): a small HTTP/1.1 server that also
// acts as the JVM's http/https proxy, so the app's fixed *.example URLs all reach it.
package com.ralbezo.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves POST routes ({"code","datas"} JSON) and, for any GET, an image (uploaded bytes or a
 * drawn placeholder). Request lines may be absolute ("POST http://host/path HTTP/1.1", plain
 * proxying) or origin-form; "CONNECT host:443" is answered and the tunnel served as TLS with a
 * certificate for the app's hosts (HOSTS). Routes are matched by path alone, the first segment in any case.
 */
public class StubServer {

	private static final String STORE_PASSWORD = "stubpass";
	/** The hosts the app's URLs name: the certificate holds each. */
	private static final String[] HOSTS = { "api.example", "app.example", "server.example", "api.repairapp.example",
			"api.service.example", "app.backend.example", "app.carclinic.example", "app.carquestions.example",
			"app.inquiry-service.example", "app.questions.example", "app.repairservice.example",
			"app.sample.example", "app.service.example" };
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	/** Made once per JVM by keytool: the server's key store and the tests' trust store. */
	private static File trustStoreFile;
	private static SSLContext serverTls;

	private final StubState state;
	private final ServerSocket serverSocket;
	private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	private final Map<String, byte[]> placeholders = new ConcurrentHashMap<String, byte[]>();
	private final Set<Socket> openSockets = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
	private final SecureRandom random = new SecureRandom();
	private final List<String> posted = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> cleartext = Collections.synchronizedList(new ArrayList<String>());
	private volatile boolean running = true;

	private StubServer(StubState state, ServerSocket serverSocket) {
		this.state = state;
		this.serverSocket = serverSocket;
	}

	/** Starts on 127.0.0.1 at a free port. */
	public static StubServer start(File seedFile) throws IOException {
		return start(seedFile, 0);
	}

	/** Starts on 127.0.0.1 at that port (0: a free one). */
	public static StubServer start(File seedFile, int port) throws IOException {
		StubState state = new StubState(seedFile);
		initTls();
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		final StubServer server = new StubServer(state, ss);
		LoginRoutes.register(server);
		MessageRoutes.register(server);
		MeRoutes.register(server);
		CertifyRoutes.register(server);
		QuestionRoutes.register(server);
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				server.acceptLoop();
			}
		}, "stub-accept-" + ss.getLocalPort());
		accept.setDaemon(true);
		accept.start();
		log("listening on 127.0.0.1:" + ss.getLocalPort() + ", seed " + seedFile);
		return server;
	}

	/** stubs/seed.json, looked up from the working directory (the module's or the stubs folder). */
	public static File defaultSeedFile() {
		String[] candidates = {"stubs/seed.json", "seed.json", "main/stubs/seed.json", "../stubs/seed.json"};
		for (String c : candidates) {
			File f = new File(c);
			if (f.isFile()) {
				return f;
			}
		}
		return new File("stubs/seed.json");
	}

	/** Usage: StubServer [port [seed.json]] */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File seed = args.length > 1 ? new File(args[1]) : defaultSeedFile();
		StubServer server = start(seed, port);
		System.out.println("port " + server.port());
		System.out.println("trust store " + server.trustStore() + " (PKCS12, password "
				+ server.trustStorePassword() + ")");
		Thread.currentThread().join();
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	public StubState state() {
		return state;
	}

	/** Stops accepting and closes open connections. */
	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException ignored) {
			// closing anyway
		}
		for (Socket s : openSockets) {
			closeQuietly(s);
		}
	}

	/**
	 * Registers a POST route. path is like "dwzapi/login"; the first segment is matched in any
	 * case, the rest exactly (e.g. "dwzapi/technicianRankList").
	 */
	public void route(String path, Route r) {
		if (routes.put(key(path), r) != null) {
			log("route replaced: " + path);
		}
	}

	/** The paths POSTed so far (first segment lowercased), oldest first; a test may clear it. */
	public List<String> posted() {
		return posted;
	}

	/** The requests ("METHOD /path") that came in plain, not through a TLS tunnel. */
	public List<String> cleartext() {
		return cleartext;
	}

	/** The captcha last made for that phone by get_captcha, or null. */
	public String lastCaptcha(String phone) {
		return state.captcha(phone);
	}

	/** A fresh random 4 to 6 digit code, kept for that phone. */
	String newCaptcha(String phone) {
		int digits = 4 + random.nextInt(3);
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < digits; i++) {
			code.append(random.nextInt(10));
		}
		state.putCaptcha(phone, code.toString());
		return code.toString();
	}

	/** PKCS12 trust store holding the api.example certificate (for javax.net.ssl.trustStore). */
	public File trustStore() {
		return trustStoreFile;
	}

	public String trustStorePassword() {
		return STORE_PASSWORD;
	}

	/**
	 * Sets http(s).proxyHost/Port to this server and javax.net.ssl.trustStore(+Password, +Type) to
	 * its trust store. Set before the JVM's first https call: the default SSL context reads the
	 * trust store properties once.
	 */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port()));
		System.setProperty("javax.net.ssl.trustStore", trustStoreFile.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	/**
	 * A client socket factory trusting this server's certificate, for when the default SSL context
	 * was made before the properties were set: HttpsURLConnection.setDefaultSSLSocketFactory(...).
	 */
	public SSLSocketFactory clientSocketFactory() throws Exception {
		KeyStore ts = loadStore(trustStoreFile);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ts);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		return ctx.getSocketFactory();
	}

	// ---------------------------------------------------------------- connections

	private void acceptLoop() {
		while (running) {
			final Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				if (running) {
					log("accept failed: " + e);
				}
				continue;
			}
			openSockets.add(socket);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						serveConnection(socket);
					} finally {
						openSockets.remove(socket);
						closeQuietly(socket);
					}
				}
			}, "stub-conn");
			t.setDaemon(true);
			t.start();
		}
	}

	private void serveConnection(Socket socket) {
		try {
			socket.setSoTimeout(30000);
			InputStream in = socket.getInputStream();
			Head head = readHead(in);
			if (head == null) {
				return;
			}
			if (!"CONNECT".equals(head.method)) {
				serveRequest(head, in, socket.getOutputStream(), false);
				return;
			}
			String authority = head.target;
			int colon = authority.lastIndexOf(':');
			String host = colon < 0 ? authority : authority.substring(0, colon);
			int port = colon < 0 ? 443 : Integer.parseInt(authority.substring(colon + 1));
			OutputStream out = socket.getOutputStream();
			// Every CONNECT is accepted and answered 200 without ever contacting the named host or
			// port. A real proxy would relay bytes to that host; here the tunnel ends in this
			// server, which serves the TLS inside it with its own certificate.
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(socket, host, port, true);
			openSockets.add(tls);
			try {
				tls.setUseClientMode(false);
				tls.startHandshake();
				// Only one request is read from the tunnel before it is closed. A real tunnel
				// carries as many requests as the client sends, so a client that reuses the
				// connection finds it closed after the first reply.
				Head inner = readHead(tls.getInputStream());
				if (inner != null) {
					if (inner.host.isEmpty()) {
						inner.host = host;
					}
					serveRequest(inner, tls.getInputStream(), tls.getOutputStream(), true);
				}
			} finally {
				openSockets.remove(tls);
				closeQuietly(tls);
			}
		} catch (Exception e) {
			if (running) {
				log("connection failed: " + e);
			}
		}
	}

	private void serveRequest(Head head, InputStream in, OutputStream out, boolean secure) throws IOException {
		if (head.header("expect").equalsIgnoreCase("100-continue")) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
		byte[] body = readBody(head, in);
		String tag = secure ? " (tls)" : "";
		if (!secure) {
			cleartext.add(head.method + " " + head.path);
		}
		if ("GET".equals(head.method) || "HEAD".equals(head.method)) {
			byte[] png = state.file(head.path);
			String note = "uploaded";
			if (png == null) {
				png = placeholder(head.path);
				note = "placeholder";
			}
			log(head.method + " " + head.path + tag + " -> " + note + " image");
			respond(out, 200, imageType(png), "HEAD".equals(head.method) ? new byte[0] : png, png.length);
			return;
		}
		posted.add(key(head.path));
		Route route = routes.get(key(head.path));
		JsonObject reply = null;
		int status = 200;
		if (route != null) {
			StubRequest req = new StubRequest(head.method, head.host, head.path,
					StubRequest.parseQuery(head.query), head.headers, body, secure);
			try {
				synchronized (state) {
					reply = route.handle(req);
				}
			} catch (Exception e) {
				log("route " + head.path + " threw: " + e);
				e.printStackTrace(System.out);
				reply = Reply.fail("500");
				status = 500;
			}
		}
		if (reply == null) {
			reply = Reply.fail("404");
			status = 404;
		}
		log(head.method + " " + head.path + tag + " -> " + StubState.str(reply, "code")
				+ (status == 200 ? "" : " (HTTP " + status + ")"));
		byte[] bytes = asciiJson(reply).getBytes(StandardCharsets.US_ASCII);
		respond(out, status, "application/json; charset=utf-8", bytes, bytes.length);
	}

	/** JSON text with every non-ASCII character as a \\u escape (some callers read bytes as chars). */
	private static String asciiJson(JsonObject reply) {
		String json = GSON.toJson(reply);
		StringBuilder sb = new StringBuilder(json.length() + 16);
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c < 0x80) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private static void respond(OutputStream out, int status, String type, byte[] body, int length)
			throws IOException {
		String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : "Internal Server Error";
		String head = "HTTP/1.1 " + status + " " + reason + "\r\n"
				+ "Content-Type: " + type + "\r\n"
				+ "Content-Length: " + length + "\r\n"
				+ "Connection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	// ---------------------------------------------------------------- HTTP parsing

	private static final class Head {
		String method;
		String target;
		String host = "";
		String path = "";
		String query = "";
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		String header(String name) {
			String v = headers.get(name);
			return v == null ? "" : v;
		}
	}

	/** Reads the request line and headers; null at end of stream. */
	private static Head readHead(InputStream in) throws IOException {
		String line = readLine(in);
		while (line != null && line.isEmpty()) {
			line = readLine(in);
		}
		if (line == null) {
			return null;
		}
		String[] parts = line.split(" ");
		if (parts.length < 2) {
			throw new IOException("bad request line: " + line);
		}
		Head h = new Head();
		h.method = parts[0].toUpperCase();
		h.target = parts[1];
		for (String hl = readLine(in); hl != null && !hl.isEmpty(); hl = readLine(in)) {
			int colon = hl.indexOf(':');
			if (colon > 0) {
				h.headers.put(hl.substring(0, colon).trim().toLowerCase(), hl.substring(colon + 1).trim());
			}
		}
		String t = h.target;
		String host = h.header("host");
		int scheme = t.indexOf("://");
		if (scheme >= 0 && !"CONNECT".equals(h.method)) {
			String rest = t.substring(scheme + 3);
			int slash = rest.indexOf('/');
			host = slash < 0 ? rest : rest.substring(0, slash);
			t = slash < 0 ? "/" : rest.substring(slash);
		}
		int colon = host.lastIndexOf(':');
		h.host = colon < 0 ? host : host.substring(0, colon);
		int q = t.indexOf('?');
		if (q >= 0) {
			h.query = t.substring(q + 1);
			t = t.substring(0, q);
		}
		while (t.startsWith("/")) {
			t = t.substring(1);
		}
		while (t.endsWith("/")) {
			t = t.substring(0, t.length() - 1);
		}
		h.path = percentDecode(t);
		return h;
	}

	private static byte[] readBody(Head head, InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (head.header("transfer-encoding").toLowerCase().contains("chunked")) {
			while (true) {
				String sizeLine = readLine(in);
				if (sizeLine == null) {
					throw new IOException("chunked body cut short");
				}
				int semi = sizeLine.indexOf(';');
				int size = Integer.parseInt((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
				if (size == 0) {
					for (String trailer = readLine(in); trailer != null && !trailer.isEmpty(); trailer = readLine(in)) {
						// trailers ignored
					}
					break;
				}
				copy(in, body, size);
				readLine(in);
			}
		} else if (!head.header("content-length").isEmpty()) {
			copy(in, body, Integer.parseInt(head.header("content-length")));
		}
		return body.toByteArray();
	}

	private static void copy(InputStream in, ByteArrayOutputStream to, int count) throws IOException {
		byte[] buf = new byte[8192];
		while (count > 0) {
			int n = in.read(buf, 0, Math.min(buf.length, count));
			if (n < 0) {
				throw new IOException("body cut short");
			}
			to.write(buf, 0, n);
			count -= n;
		}
	}

	/** One CRLF- (or LF-) ended line, read byte by byte so that nothing past it is consumed. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b = in.read();
		if (b < 0) {
			return null;
		}
		while (b >= 0 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
			if (line.size() > 65536) {
				throw new IOException("header line too long");
			}
			b = in.read();
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String percentDecode(String s) {
		return s.indexOf('%') < 0 ? s : StubRequest.urlDecode(s.replace("+", "%2B"));
	}

	/** Route key: the first path segment lower-cased, the rest as is. */
	static String key(String path) {
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		int slash = path.indexOf('/');
		return slash < 0 ? path.toLowerCase() : path.substring(0, slash).toLowerCase() + path.substring(slash);
	}

	// ---------------------------------------------------------------- images

	private byte[] placeholder(String path) throws IOException {
		byte[] png = placeholders.get(path);
		if (png != null) {
			return png;
		}
		int hash = path.hashCode();
		int fill = 0xff000000 | (0x40 + (hash & 0x7f)) << 16 | (0x40 + (hash >> 8 & 0x7f)) << 8 | (0x40 + (hash >> 16 & 0x7f));
		int edge = 0xff303030;
		int size = 48;
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				boolean border = x < 2 || y < 2 || x >= size - 2 || y >= size - 2;
				img.setRGB(x, y, border ? edge : fill);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		png = out.toByteArray();
		placeholders.put(path, png);
		return png;
	}

	private static String imageType(byte[] data) {
		if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
			return "image/gif";
		}
		return "image/png";
	}

	// ---------------------------------------------------------------- TLS

	/** Makes (once per JVM) a key pair and certificate for HOSTS with keytool, and a trust store. */
	private static synchronized void initTls() throws IOException {
		if (serverTls != null) {
			return;
		}
		File dir = Files.createTempDirectory("stub-tls").toFile();
		File keyStore = new File(dir, "server.p12");
		File cert = new File(dir, "api.example.cer");
		File trust = new File(dir, "truststore.p12");
		keytool("-genkeypair", "-alias", "api.example", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=api.example", "-ext", "SAN=dns:" + String.join(",dns:", HOSTS),
				"-keystore", keyStore.getPath(), "-storetype", "PKCS12",
				"-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
		keytool("-exportcert", "-alias", "api.example", "-keystore", keyStore.getPath(),
				"-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-file", cert.getPath());
		keytool("-importcert", "-noprompt", "-alias", "api.example", "-file", cert.getPath(),
				"-keystore", trust.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
		for (File f : new File[] {dir, keyStore, cert, trust}) {
			f.deleteOnExit();
		}
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(loadStore(keyStore), STORE_PASSWORD.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			trustStoreFile = trust;
			serverTls = ctx;
		} catch (Exception e) {
			throw new IOException("TLS setup failed", e);
		}
	}

	private static KeyStore loadStore(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, STORE_PASSWORD.toCharArray());
			return ks;
		} catch (Exception e) {
			throw new IOException("cannot read " + file, e);
		} finally {
			in.close();
		}
	}

	private static void keytool(String... args) throws IOException {
		File bin = new File(System.getProperty("java.home"), "bin");
		File tool = new File(bin, "keytool");
		if (!tool.isFile()) {
			tool = new File(bin, "keytool.exe");
		}
		List<String> cmd = new java.util.ArrayList<String>();
		cmd.add(tool.getPath());
		Collections.addAll(cmd, args);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[4096];
		for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
			output.write(buf, 0, n);
		}
		try {
			if (p.waitFor() != 0) {
				throw new IOException("keytool " + args[0] + " failed: " + output.toString("UTF-8"));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("interrupted while running keytool", e);
		}
	}

	// ---------------------------------------------------------------- misc

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException ignored) {
			// already closed
		}
	}

	static void log(String line) {
		System.out.println("[stub] " + line);
	}
}
