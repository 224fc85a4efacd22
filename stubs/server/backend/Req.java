package backend;

import java.util.HashMap;
import java.util.Map;

/** One call to the backend stand-in: its path, form (or query) parameters, uploaded files and session. */
public class Req {
	/** Returned by a handler for a path it does not serve. */
	public static final Object UNKNOWN = new Object();

	public final String path;
	public final Map<String, String> params;
	public final Map<String, Upload> files = new HashMap<>();
	public Db.Session session;

	public Req(String path, Map<String, String> params) {
		this.path = path;
		this.params = params;
	}

	public static class Upload {
		public final String fileName;
		public final String contentType;
		public final byte[] bytes;

		public Upload(String fileName, String contentType, byte[] bytes) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** A failed call: answers {"status":1,"code":code,"msg":msg}. */
	public static class Fail extends Exception {
		public final String code;

		public Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public String opt(String k, String def) {
		String v = params.get(k);
		return v == null ? def : v;
	}

	public String str(String k) throws Fail {
		String v = params.get(k);
		if (v == null || v.trim().isEmpty()) throw new Fail("0002", "缺少参数 " + k);
		return v;
	}

	public int num(String k, int def) {
		try {
			return Integer.parseInt(params.get(k).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	public double money(String k) throws Fail {
		try {
			return Double.parseDouble(str(k).trim());
		} catch (NumberFormatException e) {
			throw new Fail("0003", "金额有误");
		}
	}

	/** The logged-in user, or the 0001 failure the app answers by logging in again. */
	public Map<String, Object> user() throws Fail {
		Map<String, Object> u = userOrNull();
		if (u == null) throw new Fail("0001", "请先登录");
		return u;
	}

	public Map<String, Object> userOrNull() {
		return session == null ? null : session.user;
	}

	public String uid() throws Fail {
		return (String) user().get("user_id");
	}

	public String uidOrNull() {
		Map<String, Object> u = userOrNull();
		return u == null ? null : (String) u.get("user_id");
	}

	/** Requires a verified doctor. */
	public Map<String, Object> doctor() throws Fail {
		Map<String, Object> u = user();
		if (!"1".equals(u.get("user_type"))) throw new Fail("0004", "仅认证医生可用");
		return u;
	}
}
