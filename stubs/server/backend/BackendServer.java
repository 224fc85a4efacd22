package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (the real server can't be had): a small in-memory server on the
 * JDK's com.sun.net.httpserver. The app reaches it as an HTTP proxy (http.proxyHost/proxyPort), so
 * it routes on the path after /frontend/web/ whatever the host, plus service.guahao.com/suggestion.
 * Replies are {"status":0,"data":...} or {"status":1,"code":"...","msg":"..."}.
 */
public class BackendServer implements HttpHandler {
	private static final String PREFIX = "/frontend/web/";
	static final String COOKIE = "YBSESSION";

	private final HttpServer server;
	private final Db db;
	private final List<Api> apis = new ArrayList<>();

	private BackendServer(int port) throws IOException {
		db = new Db(Db.loadSeed());
		apis.add(new AccountApi(db));
		apis.add(new FilesApi(db));
		apis.add(new ToolsApi(db));
		apis.add(new PostsApi(db));
		apis.add(new DoctorsApi(db));
		apis.add(new TopicsApi(db));
		apis.add(new MoneyApi(db));
		apis.add(new MessagesApi(db));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
	}

	/** Starts on the given port (0 = a free one) and returns at once. */
	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The last SMS code sent to tel and not yet used (what the phone's owner reads). */
	public String smsCode(String tel) {
		synchronized (db.codes) {
			return db.codes.get(tel);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in listening on 127.0.0.1:" + s.getPort());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "" : uri.getPath();
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(uri.getRawQuery(), params);
			Req r;
			if (host.startsWith("service.guahao.com") && path.startsWith("/suggestion")) {
				r = new Req("suggestion", params);
			} else {
				int at = path.indexOf(PREFIX);
				r = new Req(at < 0 ? path : path.substring(at + PREFIX.length()), params);
			}
			readBody(ex, r);
			r.session = session(ex);
			Object data;
			try {
				data = Req.UNKNOWN;
				for (Api api : apis) {
					data = api.handle(r);
					if (data != Req.UNKNOWN) break;
				}
				if (data == Req.UNKNOWN) throw new Req.Fail("0404", "未知接口: " + r.path);
			} catch (Req.Fail f) {
				send(ex, 200, "application/json; charset=utf-8",
						Json.write(Db.row("status", 1, "code", f.code, "msg", f.getMessage())).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (data instanceof Api.NewSession) {
				Api.NewSession ns = (Api.NewSession) data;
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + db.newSession(ns.session) + "; Path=/");
				data = ns.data;
			}
			if (data instanceof Db.Stored) {
				Db.Stored f = (Db.Stored) data;
				send(ex, 200, f.type, f.bytes);
			} else if (data instanceof Api.Raw) {
				send(ex, 200, "application/json; charset=utf-8", Json.write(((Api.Raw) data).value).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8",
						Json.write(Db.row("status", 0, "data", data)).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Api.NotFound e) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Db.Session session(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies == null) return null;
		for (String line : cookies) {
			for (String c : line.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE)) {
					synchronized (db.sessions) {
						Db.Session s = db.sessions.get(kv[1]);
						if (s != null) return s;
					}
				}
			}
		}
		return null;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void readBody(HttpExchange ex, Req r) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
		byte[] body = buf.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			int at = type.indexOf("boundary=");
			String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
			parseMultipart(body, boundary, r);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), r.params);
		}
	}

	static void parseForm(String text, Map<String, String> into) throws IOException {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the boundary
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0) break;
			int next = indexOf(body, delim, headEnd + 4);
			if (next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			if (name != null) {
				if (fileName != null) {
					String ctype = "application/octet-stream";
					for (String line : head.split("\r\n")) {
						if (line.toLowerCase().startsWith("content-type:")) ctype = line.substring(13).trim();
					}
					r.files.put(name, new Req.Upload(fileName, ctype, content));
				} else {
					r.params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int at = head.indexOf("; " + key + "=\"");
		if (at < 0) at = head.indexOf(";" + key + "=\"");
		if (at < 0) return null;
		int s = head.indexOf('"', at) + 1;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
