package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One job area of the backend stand-in: answers the paths it knows, Req.UNKNOWN for the others. */
public abstract class Api {
	protected final Db db;

	protected Api(Db db) {
		this.db = db;
	}

	public abstract Object handle(Req r) throws Req.Fail;

	/** A reply that also starts a session (Set-Cookie). */
	public static class NewSession {
		final Db.Session session;
		final Object data;

		NewSession(Db.Session session, Object data) {
			this.session = session;
			this.data = data;
		}
	}

	/** A reply written as it is, without the status envelope. */
	public static class Raw {
		final Object value;

		Raw(Object value) {
			this.value = value;
		}
	}

	/** A GET of a file that is not there (HTTP 404). */
	public static class NotFound extends RuntimeException {
	}

	/** What the app reads for an empty answer ("data":[] gives its NULL message). */
	protected static List<Object> empty() {
		return new ArrayList<>();
	}

	protected static Map<String, Object> ok() {
		return Db.row("res", 1);
	}

	/** A user's display name: the real name once known, else the user name. */
	protected static String name(Map<String, Object> u) {
		if (u == null) return "";
		Object real = u.get("real_name");
		return real != null && !real.toString().isEmpty() ? real.toString() : String.valueOf(u.get("user_name"));
	}

	/** "name|hospital|department|title", the doctor summary the screens split on '|'. */
	protected static String docInfo(Map<String, Object> u) {
		if (u == null) return "|||";
		return name(u) + "|" + s(u.get("hos_name")) + "|" + s(u.get("depart_name")) + "|" + s(u.get("title"));
	}

	protected static String s(Object o) {
		return o == null ? "" : o.toString();
	}

	protected static boolean has(Map<String, Object> row, String key, String id) {
		@SuppressWarnings("unchecked")
		List<String> l = (List<String>) row.get(key);
		return l != null && l.contains(id);
	}

	/** Adds id to the row's id list when absent, removes it when present; true when it is now in. */
	@SuppressWarnings("unchecked")
	protected static boolean toggle(Map<String, Object> row, String key, String id) {
		synchronized (row) {
			List<String> l = (List<String>) row.get(key);
			if (l == null) {
				l = new ArrayList<>();
				row.put(key, l);
			}
			if (l.remove(id)) return false;
			l.add(id);
			return true;
		}
	}
}
