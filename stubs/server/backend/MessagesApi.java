package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Messages: comments and replies to me, likes and new fans of a doctor, notices; unread counts. */
public class MessagesApi extends Api {
	public MessagesApi(Db db) {
		super(db);
	}

	@Override
	public Object handle(Req r) throws Req.Fail {
		switch (r.path) {
			case "users/g-mesindex":
			case "doc/g-msgindex": return counts(r.user());
			case "users/g-mes-comment": return comments(r);
			case "doc/g-zan-list": return likes(r);
			case "doc/g-attention-list": return fans(r);
			case "users/g-appmsg": return notices(r);
			default: return Req.UNKNOWN;
		}
	}

	private List<Map<String, Object>> commentsTo(String me) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : db.where("comments")) {
			if (me.equals(c.get("uid"))) continue;
			if (me.equals(c.get("re_uid")) || (s(c.get("re_uid")).isEmpty() && me.equals(c.get("owner")))) out.add(c);
		}
		return out;
	}

	private int fresh(List<Map<String, Object>> rows, Map<String, Object> u, String list) {
		long seen = Db.toInt(u.get("seen_" + list));
		int n = 0;
		for (Map<String, Object> row : rows) if (Db.toInt(row.get("add_time")) > seen) n++;
		return n;
	}

	private static void markSeen(Map<String, Object> u, String list) {
		u.put("seen_" + list, Db.now());
	}

	private Object counts(Map<String, Object> u) {
		String me = s(u.get("user_id"));
		return Db.row("app_msg_count", fresh(db.where("notices", "uid", me), u, "app"), "comment_count", fresh(commentsTo(me), u, "comment"),
				"zan_count", fresh(db.where("likes", "owner", me), u, "zan"), "atten_count", fresh(db.where("follows", "doc_id", me), u, "fans"));
	}

	private Object comments(Req r) throws Req.Fail {
		Map<String, Object> u = r.user();
		String me = s(u.get("user_id"));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : commentsTo(me)) {
			Map<String, Object> post = db.find("posts", "id", c.get("tid"));
			Map<String, Object> mine = s(c.get("re_cid")).isEmpty() ? null : db.find("comments", "id", c.get("re_cid"));
			Map<String, Object> m = Db.row("id", c.get("id"), "twitter_id", c.get("tid"));
			m.put("twitter_info", post == null ? "" : s(post.get("info")));
			m.put("twitter_uid", post == null ? "" : s(post.get("uid")));
			m.put("twitter_uinfo", post == null ? "" : docInfo(db.user(s(post.get("uid")))));
			m.put("twitter_imgs", post == null ? "" : s(post.get("imgs")));
			m.put("twitter_voice", post == null ? "0" : s(post.get("voice")));
			m.put("my_uid", mine == null ? "" : me);
			m.put("my_uname", mine == null ? "" : name(u));
			m.put("my_info", mine == null ? "" : s(mine.get("info")));
			m.put("my_add_time", mine == null ? 0 : mine.get("add_time"));
			m.put("re_uid", c.get("uid"));
			m.put("re_uname", name(db.user(s(c.get("uid")))));
			m.put("re_info", c.get("info"));
			m.put("re_add_time", c.get("add_time"));
			out.add(m);
		}
		markSeen(u, "comment");
		return Db.page(out, r);
	}

	private Object likes(Req r) throws Req.Fail {
		Map<String, Object> u = r.doctor();
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> l : db.where("likes", "owner", u.get("user_id"))) {
			Map<String, Object> post = db.find("posts", "id", l.get("tid"));
			Map<String, Object> m = Db.row("user_id", l.get("uid"), "user_name", name(db.user(s(l.get("uid")))), "add_time", l.get("add_time"));
			m.put("doc_id", u.get("user_id"));
			m.put("doc_info", docInfo(u));
			m.put("imgs", post == null ? "" : s(post.get("imgs")));
			m.put("info", post == null ? "" : s(post.get("info")));
			m.put("tid", l.get("tid"));
			out.add(m);
		}
		markSeen(u, "zan");
		return Db.page(out, r);
	}

	private Object fans(Req r) throws Req.Fail {
		Map<String, Object> u = r.doctor();
		long seen = Db.toInt(u.get("seen_fans"));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> f : db.where("follows", "doc_id", u.get("user_id"))) {
			Map<String, Object> fan = db.user(s(f.get("uid")));
			out.add(Db.row("uid", f.get("uid"), "uname", s(fan.get("user_name")), "remark_name", name(fan),
					"is_new", Db.toInt(f.get("add_time")) > seen ? 1 : 0, "add_time", f.get("add_time")));
		}
		markSeen(u, "fans");
		return Db.page(out, r);
	}

	private Object notices(Req r) throws Req.Fail {
		Map<String, Object> u = r.user();
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> n : db.where("notices", "uid", u.get("user_id"))) out.add(Db.pick(n, "id", "info", "add_time", "to_url"));
		markSeen(u, "app");
		return Db.page(out, r);
	}

	/** Leaves a notice for a user (shown under the app's own messages). */
	static void notice(Db db, Object uid, String info, String toUrl) {
		db.insert("notices", "uid", uid, "info", info, "to_url", toUrl, "add_time", Db.now());
	}
}
