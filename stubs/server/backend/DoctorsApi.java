package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Doctors: follows, doctor lists and profiles, booking settings (schedules) and appointments. */
public class DoctorsApi extends Api {
	private static final long NEW_DOCTOR_SECONDS = 7 * 24 * 3600;

	public DoctorsApi(Db db) {
		super(db);
	}

	@Override
	public Object handle(Req r) throws Req.Fail {
		switch (r.path) {
			case "users/s-m-attention": return follow(r);
			case "users/d-attention":
				for (Map<String, Object> f : db.where("follows", "uid", r.uid(), "doc_id", r.str("doc_id"))) db.remove("follows", f);
				return ok();
			case "users/g-m-attention": return myFollows(r);
			case "users/g-all-doclist": return Db.page(doctorRows(r.uidOrNull(), false), r);
			case "users/g-ndoc-list": return doctorRows(r.uidOrNull(), true);
			case "users/g-ndoc-count": return Db.row("res", doctorRows(null, true).size());
			case "users/g-doc-info": return introduction(r.str("user_id"));
			case "doc/s-doc-info": return editInfo(r);
			case "doc/g-register": return settings(r);
			case "doc/s-isopen":
				r.doctor().put("reg_isopen", "1".equals(r.str("is_open")) ? 1 : 0);
				return ok();
			case "doc/s-register": return saveSchedule(r, null);
			case "doc/m-reglistinfo": return saveSchedule(r, mySchedule(r));
			case "doc/m-regliststatus":
				Map<String, Object> sc = mySchedule(r);
				sc.put("is_open", Db.toInt(sc.get("is_open")) == 1 ? 0 : 1);
				return Db.row("res", sc.get("is_open"));
			case "doc/d-reglist":
				db.remove("schedules", mySchedule(r));
				return ok();
			case "users/g-hoshasdoc": return Db.row("res", hospitalDoctors(r.str("id")).size());
			case "users/g-hoslistdoc": return hospitalDoctorPage(r);
			case "users/g-docreglist": return openSchedules(r.str("id"));
			case "users/a-user-reg": return book(r);
			case "users/g-reglist": return myAppointments(r);
			case "users/d-userreg": return cancel(r, false);
			case "doc/g-userreglist": return doctorAppointments(r);
			case "doc/a-shoushu":
				db.insert("operations", "uid", r.doctor().get("user_id"), "name", r.str("name").trim(), "gender", r.opt("gender", ""),
						"ill", r.opt("ill", "").trim(), "atime", Db.dateTime(Db.now()), "add_time", Db.now());
				return ok();
			case "doc/g-sh-list":
				List<Object> ops = new ArrayList<>();
				for (Map<String, Object> o : db.where("operations", "uid", r.doctor().get("user_id"))) ops.add(Db.pick(o, "id", "name", "gender", "ill", "atime"));
				return Db.page(ops, r);
			case "doc/d-userreg": return cancel(r, true);
			default: return Req.UNKNOWN;
		}
	}

	private Map<String, Object> doctor(String uid) throws Req.Fail {
		Map<String, Object> d = db.user(uid);
		if (d == null || !"1".equals(d.get("user_type"))) throw new Req.Fail("0046", "医生不存在");
		return d;
	}

	private boolean follows(String me, Object doc) {
		return me != null && !db.where("follows", "uid", me, "doc_id", doc).isEmpty();
	}

	private Object follow(Req r) throws Req.Fail {
		String me = r.uid();
		Map<String, Object> d = doctor(r.str("doc_id"));
		if (me.equals(d.get("user_id"))) throw new Req.Fail("0050", "不能关注自己");
		if (!follows(me, d.get("user_id"))) db.insert("follows", "uid", me, "doc_id", d.get("user_id"), "add_time", Db.now());
		return ok();
	}

	private Object myFollows(Req r) throws Req.Fail {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> f : db.where("follows", "uid", r.uid())) {
			out.add(Db.row("doc_id", f.get("doc_id"), "doc_info", docInfo(db.user(s(f.get("doc_id"))))));
		}
		return Db.page(out, r);
	}

	private List<Object> doctorRows(String me, boolean onlyNew) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> u : db.where("users", "user_type", "1")) {
			if (onlyNew && Db.now() - Db.toInt(u.get("add_time")) > NEW_DOCTOR_SECONDS) continue;
			Map<String, Object> d = Db.pick(u, "hos_name", "depart_name", "title");
			d.put("uid", u.get("user_id"));
			d.put("real_name", name(u));
			d.put("is_attention", follows(me, u.get("user_id")) ? 1 : 0);
			out.add(d);
		}
		return out;
	}

	private Object introduction(String uid) throws Req.Fail {
		Map<String, Object> d = doctor(uid);
		Map<String, Object> i = Db.pick(d, "hos_name", "depart_name", "honour", "ills_info", "experience", "send_word", "books");
		i.put("user_name", name(d));
		return i;
	}

	private Object editInfo(Req r) throws Req.Fail {
		Map<String, Object> d = r.doctor();
		for (String k : new String[]{"experience", "send_word", "books", "honour", "ills_id", "ills_info"}) {
			if (r.params.containsKey(k)) d.put(k, r.params.get(k));
		}
		if (r.params.containsKey("ills_id") && !r.params.containsKey("ills_info")) {
			// The ills arrive as ids of the shared illness table; the profile shows their names.
			List<String> names = new ArrayList<>();
			for (String id : r.params.get("ills_id").split(",")) {
				Map<String, Object> ill = db.find("ills", "id", id.trim());
				if (ill != null) names.add(s(ill.get("name")));
			}
			d.put("ills_info", String.join(",", names));
		}
		return ok();
	}

	// ---- booking settings ----

	private Map<String, Object> mySchedule(Req r) throws Req.Fail {
		Map<String, Object> sc = db.get("schedules", r.str("id"));
		if (!r.doctor().get("user_id").equals(sc.get("uid"))) throw new Req.Fail("0051", "不是您的出诊设置");
		return sc;
	}

	private Map<String, Object> scheduleRow(Map<String, Object> sc) {
		Map<String, Object> h = Db.pick(sc, "id", "hos_name", "depart_name", "price", "spe_price", "visit_time", "is_open");
		h.put("visit_time_v2", sc.containsKey("visit_time_v2") ? sc.get("visit_time_v2") : empty());
		return h;
	}

	private Object settings(Req r) throws Req.Fail {
		Map<String, Object> d = r.doctor();
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> sc : db.where("schedules", "uid", d.get("user_id"))) list.add(scheduleRow(sc));
		return Db.row("reg_isopen", Db.toInt(d.get("reg_isopen")), "list", list);
	}

	private Object saveSchedule(Req r, Map<String, Object> sc) throws Req.Fail {
		Map<String, Object> d = r.doctor();
		String visit = r.str("visit_time");
		Object parsed;
		try {
			parsed = Json.parse(visit);
		} catch (IllegalArgumentException e) {
			throw new Req.Fail("0052", "出诊时间格式错误");
		}
		if (sc == null) sc = db.insert("schedules", "uid", d.get("user_id"), "is_open", 1, "add_time", Db.now());
		sc.put("hos_name", r.str("hos_name"));
		sc.put("depart_name", r.opt("depart_name", ""));
		sc.put("price", r.opt("price", "0"));
		sc.put("spe_price", r.opt("spe_price", s(sc.get("spe_price"))));
		if ("1".equals(r.opt("type", ""))) {
			sc.put("visit_time_v2", parsed);
			sc.put("visit_time", s(sc.get("visit_time")).isEmpty() ? "[]" : sc.get("visit_time"));
		} else {
			sc.put("visit_time", visit);
		}
		return Db.row("id", sc.get("id"));
	}

	// ---- patients booking ----

	private List<Map<String, Object>> openOf(String uid) {
		List<Map<String, Object>> out = new ArrayList<>();
		Map<String, Object> d = db.user(uid);
		if (d == null || Db.toInt(d.get("reg_isopen")) != 1) return out;
		for (Map<String, Object> sc : db.where("schedules", "uid", uid)) {
			if (Db.toInt(sc.get("is_open")) == 1) out.add(sc);
		}
		return out;
	}

	private List<Map<String, Object>> hospitalDoctors(String hosId) throws Req.Fail {
		String hos = s(db.get("hospitals", hosId).get("hos_name"));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> u : db.where("users", "user_type", "1")) {
			for (Map<String, Object> sc : openOf(s(u.get("user_id")))) {
				if (hos.equals(sc.get("hos_name"))) {
					out.add(u);
					break;
				}
			}
		}
		return out;
	}

	private Object hospitalDoctorPage(Req r) throws Req.Fail {
		List<Object> out = new ArrayList<>();
		PostsApi posts = new PostsApi(db);
		for (Map<String, Object> u : hospitalDoctors(r.str("id"))) {
			String uid = s(u.get("user_id"));
			out.add(Db.row("doc_id", uid, "doc_info", docInfo(u), "doc_hot", String.valueOf(posts.doctorHot(uid))));
		}
		return Db.page(out, r);
	}

	private Object openSchedules(String docId) throws Req.Fail {
		doctor(docId);
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> sc : openOf(docId)) out.add(scheduleRow(sc));
		return out;
	}

	/** The slot {time, person, money, is_special} of the schedule on that date, or null. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> slot(Map<String, Object> sc, String date, String time) {
		Object days;
		try {
			days = Json.parse(s(sc.get("visit_time")));
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (!(days instanceof List)) return null;
		for (Object o : (List<Object>) days) {
			Map<String, Object> day = (Map<String, Object>) o;
			if (!date.equals(s(day.get("time"))) || !(day.get("detail") instanceof List)) continue;
			for (Object x : (List<Object>) day.get("detail")) {
				Map<String, Object> sl = (Map<String, Object>) x;
				if (time.equals(s(sl.get("time")))) return sl;
			}
		}
		return null;
	}

	private Object book(Req r) throws Req.Fail {
		Map<String, Object> u = r.user();
		Map<String, Object> sc = db.get("schedules", r.str("id"));
		if (!openOf(s(sc.get("uid"))).contains(sc)) throw new Req.Fail("0053", "该医生暂未开放预约");
		String date = r.str("reg_data");
		String time = r.str("reg_time_str");
		Map<String, Object> sl = slot(sc, date, time);
		if (sl == null) throw new Req.Fail("0054", "该时段不出诊");
		int taken = 0;
		for (Map<String, Object> a : db.where("appointments", "sid", sc.get("id"), "date", date, "time", time)) {
			if (Db.toInt(a.get("user_cancel")) == 0 && Db.toInt(a.get("doc_cancel")) == 0) {
				if (u.get("user_id").equals(a.get("uid"))) throw new Req.Fail("0055", "您已预约该时段");
				taken++;
			}
		}
		if (taken >= Db.toInt(sl.get("person"))) throw new Req.Fail("0056", "该时段已约满");
		boolean special = Db.toInt(sl.get("is_special")) == 1;
		Map<String, Object> a = db.insert("appointments", "uid", u.get("user_id"), "doc_id", sc.get("uid"), "sid", sc.get("id"),
				"date", date, "time", time, "hos_name", sc.get("hos_name"), "depart_name", sc.get("depart_name"),
				"price", special ? s(sl.get("money")) : s(sc.get("price")), "is_special", special ? 1 : 0,
				"user_cancel", 0, "doc_cancel", 0, "cancel_reason", "", "is_apply_refund", 0, "add_time", Db.now());
		return appointment(a);
	}

	private static String status(Map<String, Object> a) {
		boolean cancelled = Db.toInt(a.get("user_cancel")) == 1 || Db.toInt(a.get("doc_cancel")) == 1;
		boolean past = s(a.get("date")).compareTo(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())) < 0;
		return cancelled || past ? "over" : "wait";
	}

	private Map<String, Object> appointment(Map<String, Object> a) {
		Map<String, Object> out = Db.pick(a, "id", "hos_name", "depart_name", "price", "is_special", "user_cancel", "doc_cancel",
				"cancel_reason", "is_apply_refund");
		out.put("doc_name", name(db.user(s(a.get("doc_id")))));
		out.put("u_real_name", name(db.user(s(a.get("uid")))));
		out.put("reg_time", s(a.get("date")) + " " + s(a.get("time")));
		out.put("status", status(a));
		return out;
	}

	private Object myAppointments(Req r) throws Req.Fail {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> a : db.where("appointments", "uid", r.uid())) out.add(appointment(a));
		return Db.page(out, r);
	}

	private Object cancel(Req r, boolean byDoctor) throws Req.Fail {
		Map<String, Object> a = db.get("appointments", r.str("id"));
		String me = byDoctor ? s(r.doctor().get("user_id")) : r.uid();
		if (!me.equals(a.get(byDoctor ? "doc_id" : "uid"))) throw new Req.Fail("0057", "不是您的预约");
		if (status(a).equals("over")) throw new Req.Fail("0058", "该预约已结束");
		a.put(byDoctor ? "doc_cancel" : "user_cancel", 1);
		if (byDoctor) {
			a.put("cancel_reason", r.opt("reason", ""));
			MessagesApi.notice(db, a.get("uid"), "医生取消了您" + a.get("date") + " " + a.get("time") + "的预约：" + r.opt("reason", ""), "");
		}
		return ok();
	}

	private Object doctorAppointments(Req r) throws Req.Fail {
		String type = r.opt("type", "wait");
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> a : db.where("appointments", "doc_id", r.doctor().get("user_id"))) {
			if (!type.equals(status(a))) continue;
			Map<String, Object> p = db.user(s(a.get("uid")));
			Map<String, Object> o = appointment(a);
			o.put("real_name", name(p));
			o.put("ugender", s(p == null ? null : p.get("gender")));
			out.add(o);
		}
		return Db.page(out, r);
	}
}
