package backend;

import java.io.File;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/** The backend stand-in's in-memory state, with the reference data read from seed.json. */
public class Db {
	public static class Session {
		public Map<String, Object> user;
		/** A phone proved by login/ccode in this session (for login/reg and login/npwd). */
		public String tel;
		/** A third-party account login/u-third-login found bound to no user: login/login or login/reg binds it. */
		public Map<String, Object> third;
	}

	public static class Stored {
		public final byte[] bytes;
		public final String type;

		public Stored(byte[] bytes, String type) {
			this.bytes = bytes;
			this.type = type;
		}
	}

	private final AtomicLong ids = new AtomicLong(1000);
	public final Map<String, Map<String, Object>> seed;

	public final Map<String, Session> sessions = new LinkedHashMap<>();
	/** tel -> last SMS code sent. */
	public final Map<String, String> codes = new LinkedHashMap<>();
	public final Map<String, Stored> files = new LinkedHashMap<>();
	/** Rows by table name, newest last. */
	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();

	@SuppressWarnings("unchecked")
	public Db(String seedText) {
		seed = (Map<String, Map<String, Object>>) (Object) Json.parse(seedText);
		for (Map.Entry<String, Map<String, Object>> e : seed.entrySet()) {
			Object rows = e.getValue().get("rows");
			if (rows instanceof List) {
				for (Object o : (List<Object>) rows) table(e.getKey()).add((Map<String, Object>) o);
			}
		}
		for (Map<String, Object> u : table("users")) {
			u.put("pwd", md5((String) u.get("pwd")));
			if (!u.containsKey("add_time")) u.put("add_time", now());
		}
	}

	/** seed.json from -Dbackend.seed, the working dir (project root or stubs/server) or the classpath. */
	public static String loadSeed() {
		try {
			String prop = System.getProperty("backend.seed");
			String[] paths = {prop, "stubs/server/seed.json", "seed.json"};
			for (String p : paths) {
				if (p != null && new File(p).isFile()) {
					return new String(Files.readAllBytes(new File(p).toPath()), StandardCharsets.UTF_8);
				}
			}
			InputStream in = Db.class.getResourceAsStream("/seed.json");
			if (in == null) in = Db.class.getResourceAsStream("seed.json");
			if (in == null) throw new IllegalStateException("seed.json not found");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) {
			t = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
			tables.put(name, t);
		}
		return t;
	}

	/** Seed values that are not rows (the version on offer, the adverts, ...). */
	public Object seedValue(String section, String key) {
		Map<String, Object> s = seed.get(section);
		return s == null ? null : s.get(key);
	}

	public String newId() {
		return String.valueOf(ids.incrementAndGet());
	}

	public String newSession(Session s) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		synchronized (sessions) {
			sessions.put(sid, s);
		}
		return sid;
	}

	/** Adds a row with a fresh "id" (unless given) and returns it. */
	public Map<String, Object> insert(String table, Object... kv) {
		Map<String, Object> r = row(kv);
		if (!r.containsKey("id")) r.put("id", newId());
		table(table).add(r);
		return r;
	}

	public Map<String, Object> find(String table, String key, Object value) {
		synchronized (table(table)) {
			for (Map<String, Object> r : table(table)) {
				if (value != null && value.toString().equals(String.valueOf(r.get(key)))) return r;
			}
		}
		return null;
	}

	public Map<String, Object> get(String table, String id) throws Req.Fail {
		Map<String, Object> r = find(table, "id", id);
		if (r == null) throw new Req.Fail("0009", "记录不存在");
		return r;
	}

	/** Rows whose fields equal the given key/value pairs, newest first. */
	public List<Map<String, Object>> where(String table, Object... kv) {
		List<Map<String, Object>> out = new ArrayList<>();
		synchronized (table(table)) {
			for (Map<String, Object> r : table(table)) {
				boolean ok = true;
				for (int k = 0; k < kv.length; k += 2) {
					if (!String.valueOf(kv[k + 1]).equals(String.valueOf(r.get((String) kv[k])))) ok = false;
				}
				if (ok) out.add(0, r);
			}
		}
		return out;
	}

	public boolean remove(String table, Map<String, Object> row) {
		return table(table).remove(row);
	}

	public Map<String, Object> user(String id) {
		return find("users", "user_id", id);
	}

	public static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	/** A copy of row holding only the given keys ("" for a missing one). */
	public static Map<String, Object> pick(Map<String, Object> row, String... keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : keys) {
			Object v = row == null ? null : row.get(k);
			m.put(k, v == null ? "" : v);
		}
		return m;
	}

	/** {"list":[...],"page":{p_no,p_size,p_total,rows}} for the page_no/page_size the call asks. */
	public static Map<String, Object> page(List<?> all, Req r) {
		int size = Math.max(1, r.num("page_size", 20));
		int no = Math.max(1, r.num("page_no", 1));
		int total = Math.max(1, (all.size() + size - 1) / size);
		int from = Math.min(all.size(), (no - 1) * size);
		List<Object> list = new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size)));
		return row("list", list, "page", row("p_no", no, "p_size", size, "p_total", total, "rows", all.size()));
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public static String dateTime(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	public static String md5(String s) {
		try {
			byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d) b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int toInt(Object o) {
		if (o instanceof Number) return ((Number) o).intValue();
		try {
			return Integer.parseInt(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double toDouble(Object o) {
		if (o instanceof Number) return ((Number) o).doubleValue();
		try {
			return Double.parseDouble(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
