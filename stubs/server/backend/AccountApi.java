package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Accounts: registration with SMS codes, login and sessions, personal info, third-party accounts, doctor verification. */
public class AccountApi extends Api {
	private final Random random = new Random();

	public AccountApi(Db db) {
		super(db);
	}

	@Override
	public Object handle(Req r) throws Req.Fail {
		switch (r.path) {
			case "login/gcode": return gcode(r);
			case "login/ccode": return ccode(r);
			case "login/reg": return reg(r);
			case "login/login": return login(r);
			case "login/u-third-login": return thirdLogin(r);
			case "login/logout":
				if (r.session != null) r.session.user = null;
				return ok();
			case "login/npwd": return npwd(r);
			case "users/ginfo": return ginfo(r);
			case "users/sinfo": return sinfo(r);
			case "users/th-info": return r.user().containsKey("thirds") ? r.user().get("thirds") : empty();
			case "users/s-th": return bindThird(r);
			case "users/g-doc": return authentication(r.user());
			case "users/s-doc": return submitDoctor(r);
			case "users/u-a-attention":
				if (r.userOrNull() != null) r.userOrNull().put("depart_ids", r.opt("depart_ids", ""));
				return ok();
			case "users/s-opinion":
				db.insert("opinions", "uid", r.uidOrNull(), "info", r.str("info"), "imgs", r.opt("imgs", ""), "add_time", Db.now());
				return ok();
			default: return Req.UNKNOWN;
		}
	}

	private Object gcode(Req r) throws Req.Fail {
		String tel = r.str("tel");
		if (!tel.matches("1\\d{10}")) throw new Req.Fail("0010", "手机号格式不正确");
		String type = r.opt("type", "reg");
		boolean known = db.find("users", "user_tel", tel) != null;
		if (type.equals("reg") && known) throw new Req.Fail("0011", "该手机号已注册");
		if (type.equals("lostpwd") && !known) throw new Req.Fail("0012", "该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		synchronized (db.codes) {
			db.codes.put(tel, code);
		}
		// the SMS this stand-in would send: the code goes to the phone (here the console), never into the reply
		System.out.println("SMS to " + tel + ": " + code);
		return ok();
	}

	/** Checks (and uses up) the code sent to tel. */
	boolean checkCode(String tel, String code) {
		synchronized (db.codes) {
			if (code == null || !code.equals(db.codes.get(tel))) return false;
			db.codes.remove(tel);
			return true;
		}
	}

	private Object ccode(Req r) throws Req.Fail {
		String tel = r.str("tel");
		if (!checkCode(tel, r.str("code"))) throw new Req.Fail("0013", "验证码错误");
		if (r.session != null) {
			r.session.tel = tel;
			return ok();
		}
		Db.Session s = new Db.Session();
		s.tel = tel;
		return new NewSession(s, ok());
	}

	private Object reg(Req r) throws Req.Fail {
		String tel = r.session == null ? null : r.session.tel;
		if (tel == null) throw new Req.Fail("0014", "请先验证手机号");
		if (db.find("users", "user_tel", tel) != null) throw new Req.Fail("0011", "该手机号已注册");
		String name = r.str("name").trim();
		if (db.find("users", "user_name", name) != null) throw new Req.Fail("0015", "用户名已存在");
		String pwd = r.str("pwd");
		if (pwd.length() < 6) throw new Req.Fail("0016", "密码至少6位");
		String id = db.newId();
		Map<String, Object> u = db.insert("users", "id", id, "user_id", id, "user_name", name, "user_tel", tel,
				"pwd", Db.md5(pwd), "user_type", "0", "invite_code", Integer.toString(Integer.parseInt(id) * 7919 + 100000, 36),
				"trench", r.opt("trench", ""), "token", r.opt("token", ""), "is_first_refund", 0, "balance", 0.0,
				"add_time", Db.now());
		return signIn(bindPending(r, u));
	}

	private Object signIn(Map<String, Object> u) {
		Db.Session s = new Db.Session();
		s.user = u;
		return new NewSession(s, Db.pick(u, "user_id", "user_name", "user_type", "user_tel", "invite_code"));
	}

	private Object login(Req r) throws Req.Fail {
		String name = r.str("name").trim();
		Map<String, Object> u = db.find("users", "user_name", name);
		if (u == null) u = db.find("users", "user_tel", name);
		if (u == null || !Db.md5(r.opt("pwd", "")).equals(u.get("pwd"))) throw new Req.Fail("0005", "用户名或密码错误");
		if (r.params.containsKey("token")) u.put("token", r.opt("token", ""));
		return signIn(bindPending(r, u));
	}

	@SuppressWarnings("unchecked")
	private Object thirdLogin(Req r) throws Req.Fail {
		String type = r.str("ttype");
		String usid = r.str("tusid");
		synchronized (db.table("users")) {
			for (Map<String, Object> u : db.table("users")) {
				List<Map<String, Object>> thirds = (List<Map<String, Object>>) u.get("thirds");
				if (thirds == null) continue;
				for (Map<String, Object> t : thirds) {
					if (type.equals(t.get("ttype")) && usid.equals(t.get("tusid"))) return signIn(u);
				}
			}
		}
		// Not bound to any account yet: the app goes on to phone login or registration, in this session.
		Db.Session s = r.session != null ? r.session : new Db.Session();
		s.third = third(r);
		return s == r.session ? empty() : new NewSession(s, empty());
	}

	private Map<String, Object> bindPending(Req r, Map<String, Object> u) {
		if (r.session != null && r.session.third != null) bind(u, r.session.third);
		return u;
	}

	private Object npwd(Req r) throws Req.Fail {
		String pwd = r.str("pwd");
		if (pwd.length() < 6) throw new Req.Fail("0016", "密码至少6位");
		Map<String, Object> u = r.session == null || r.session.tel == null ? r.user() : db.find("users", "user_tel", r.session.tel);
		if (u == null) throw new Req.Fail("0012", "该手机号未注册");
		u.put("pwd", Db.md5(pwd));
		return ok();
	}

	private Object ginfo(Req r) throws Req.Fail {
		Map<String, Object> u = r.user();
		if (s(u.get("real_name")).isEmpty()) return empty();
		return Db.pick(u, "user_id", "user_name", "real_name", "id_num", "gender", "nssf_num", "file_id", "is_first_refund");
	}

	private Object sinfo(Req r) throws Req.Fail {
		Map<String, Object> u = r.user();
		for (String k : new String[]{"real_name", "id_num", "gender", "nssf_num", "file_id"}) {
			if (r.params.containsKey(k)) u.put(k, r.params.get(k));
		}
		String invite = r.opt("invite_code", "");
		if (!invite.isEmpty()) {
			if (db.find("users", "invite_code", invite) == null) throw new Req.Fail("0017", "邀请码不存在");
			u.put("invited_by", invite);
		}
		return ok();
	}

	private Object bindThird(Req r) throws Req.Fail {
		return bind(r.user(), third(r));
	}

	private Map<String, Object> third(Req r) throws Req.Fail {
		return Db.row("ttype", r.str("ttype"), "tname", r.opt("tname", ""), "tusid", r.str("tusid"),
				"icourl", r.opt("icourl", ""), "acctoken", r.opt("acctoken", ""), "openid", r.opt("openid", ""),
				"expires_in", r.opt("expires_in", ""));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> bind(Map<String, Object> u, Map<String, Object> t) {
		synchronized (u) {
			List<Map<String, Object>> thirds = (List<Map<String, Object>>) u.get("thirds");
			if (thirds == null) {
				thirds = new ArrayList<>();
				u.put("thirds", thirds);
			}
			for (Map<String, Object> old : new ArrayList<>(thirds)) {
				if (t.get("ttype").equals(old.get("ttype"))) thirds.remove(old);
			}
			thirds.add(t);
		}
		return t;
	}

	static final String[] DOC_FIELDS = {"hos_name", "depart_name", "depart_tel", "title", "certfi_ids", "zy_certfi_num",
			"zg_certfi_num", "ills_info", "ills_id", "honour", "experience", "send_word", "books", "pro_id", "city_id", "county_id"};

	private Object authentication(Map<String, Object> u) {
		if (!u.containsKey("doc_status")) return empty();
		Map<String, Object> a = Db.pick(u, DOC_FIELDS);
		a.put("status", u.get("doc_status"));
		a.put("status_reason", s(u.get("status_reason")));
		return a;
	}

	/** A doctor's verification request: stored and left under review (status 0); a verified doctor's edits apply at once. */
	private Object submitDoctor(Req r) throws Req.Fail {
		Map<String, Object> u = r.user();
		for (String k : DOC_FIELDS) {
			if (r.params.containsKey(k)) u.put(k, r.params.get(k));
		}
		if (!"1".equals(u.get("user_type"))) {
			u.put("doc_status", 0);
			u.put("status_reason", "");
		}
		return ok();
	}
}
