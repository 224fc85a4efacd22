package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Topics: questions with an optional vote and an optional bounty (is_pay 0 none, 1 running, 2 ended,
 * 3 result out), replies with likes, the author's pick of good replies (which pays the bounty out).
 */
public class TopicsApi extends Api {
	private final MoneyApi money;

	public TopicsApi(Db db) {
		super(db);
		money = new MoneyApi(db);
	}

	@Override
	public Object handle(Req r) throws Req.Fail {
		switch (r.path) {
			case "users/g-topic": return list(r);
			case "users/add-topic":
				if (!"0".equals(r.opt("is_pay", "0").trim())) throw new Req.Fail("0060", "悬赏话题请走支付");
				return Db.row("id", create(r, 0).get("id"));
			case "topic/buy": return buy(r);
			case "users/g-one-topic": return detail(r);
			case "users/one-topic-vote": return vote(db.get("topics", r.str("topic_id")), r.uidOrNull());
			case "users/vote-topic": return castVote(r);
			case "users/one-topic-comment": return comments(r);
			case "users/comment-topic": return comment(r);
			case "users/topic-comment-zan": return toggle(r, "topic_comment_likes", db.get("topic_comments", r.str("comment_id")).get("id"));
			case "users/zan-topic": return toggle(r, "topic_likes", db.get("topics", r.str("tid")).get("id"));
			case "users/topic-comment-good": return pickGood(r);
			case "users/report-comment-topic":
				db.insert("reports", "uid", r.uid(), "type", "topic_comment", "target", r.str("cid"), "tid", r.opt("tid", ""),
						"info", r.opt("info", ""), "add_time", Db.now());
				return ok();
			default: return Req.UNKNOWN;
		}
	}

	private static long duration(String text) {
		return ("三天".equals(text) ? 3 : 7) * 24 * 3600L;
	}

	private Map<String, Object> create(Req r, double bounty) throws Req.Fail {
		Map<String, Object> u = r.user();
		String title = r.str("title").trim();
		List<String> options = new ArrayList<>();
		for (String o : r.opt("vote", "").split("\\|\\|")) if (!o.trim().isEmpty()) options.add(o.trim());
		if (options.size() == 1) throw new Req.Fail("0061", "投票至少两个选项");
		long now = Db.now();
		return db.insert("topics", "uid", u.get("user_id"), "title", title, "content", r.opt("content", ""),
				"cover", r.opt("cover", ""), "files", r.opt("files", ""), "options", options,
				"vote_mode", Db.toInt(r.opt("vote_mode", "0")), "vote_end", now + duration(r.opt("vote_time", "")),
				"pay", bounty, "pay_end", bounty > 0 ? now + duration(r.opt("pay_time", "")) : 0, "status", bounty > 0 ? 1 : 0,
				"pv", 0, "is_recom", 0, "add_time", now);
	}

	/** A bounty topic: paid from the balance now; WeChat/Alipay orders stay unpaid and publish nothing. */
	private Object buy(Req r) throws Req.Fail {
		double bounty = r.money("is_pay");
		if (bounty <= 0) throw new Req.Fail("0003", "金额有误");
		String type = r.str("pay_type");
		if (type.equals("balance")) {
			money.pay(r.user(), bounty, 6, "悬赏话题：" + r.str("title").trim());
			return Db.row("id", create(r, bounty).get("id"));
		}
		return Db.row("res", money.order(r.user(), type, bounty, "topic"));
	}

	private int status(Map<String, Object> t) {
		int st = Db.toInt(t.get("status"));
		return st == 1 && Db.now() > Db.toInt(t.get("pay_end")) ? 2 : st;
	}

	private Map<String, Object> topic(Map<String, Object> t, String me) {
		Map<String, Object> author = db.user(s(t.get("uid")));
		Map<String, Object> o = Db.pick(t, "id", "uid", "title", "content", "cover", "files", "pv", "is_recom", "pay");
		o.put("uinfo", "1".equals(author.get("user_type")) ? docInfo(author) : name(author));
		o.put("utype", "1".equals(author.get("user_type")) ? 1 : 0);
		o.put("is_pay", status(t));
		o.put("pay_time", Db.toInt(t.get("pay_end")) == 0 ? "" : t.get("pay_end"));
		boolean hasVote = !((List<?>) t.get("options")).isEmpty();
		o.put("is_vote", !hasVote ? 0 : Db.now() <= Db.toInt(t.get("vote_end")) ? 1 : 2);
		o.put("zan", db.where("topic_likes", "tid", t.get("id")).size());
		o.put("is_zan", me != null && !db.where("topic_likes", "tid", t.get("id"), "uid", me).isEmpty() ? 1 : 0);
		o.put("comment", db.where("topic_comments", "tid", t.get("id")).size());
		o.put("add_time", t.get("add_time"));
		return o;
	}

	private Object list(Req r) throws Req.Fail {
		final String me = r.uidOrNull();
		String type = r.opt("type", "1");
		List<Map<String, Object>> all = type.equals("3") ? db.where("topics", "uid", r.uid()) : db.where("topics");
		if (type.equals("0")) {
			Collections.sort(all, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return heat(b) - heat(a);
				}
			});
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> t : all) out.add(topic(t, me));
		return Db.page(out, r);
	}

	private int heat(Map<String, Object> t) {
		return Db.toInt(t.get("pv")) + 3 * db.where("topic_comments", "tid", t.get("id")).size() + 2 * db.where("topic_likes", "tid", t.get("id")).size();
	}

	private Object detail(Req r) throws Req.Fail {
		Map<String, Object> t = db.get("topics", r.str("id"));
		synchronized (t) {
			t.put("pv", Db.toInt(t.get("pv")) + 1);
		}
		return Db.row("topic", topic(t, r.uidOrNull()), "vote", vote(t, r.uidOrNull()));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> vote(Map<String, Object> t, String me) {
		List<String> options = (List<String>) t.get("options");
		List<Map<String, Object>> votes = db.where("topic_votes", "tid", t.get("id"));
		List<Object> info = new ArrayList<>();
		for (String o : options) {
			int n = 0;
			boolean mine = false;
			for (Map<String, Object> v : votes) {
				if (o.equals(v.get("name"))) {
					n++;
					mine |= me != null && me.equals(v.get("uid"));
				}
			}
			info.add(Db.row("name", o, "num", n, "percent", votes.isEmpty() ? 0.0 : (double) n / votes.size(), "is_vote", mine ? 1 : 0));
		}
		return Db.row("id", t.get("id"), "mod", t.get("vote_mode"), "info", info);
	}

	@SuppressWarnings("unchecked")
	private Object castVote(Req r) throws Req.Fail {
		String me = r.uid();
		Map<String, Object> t = db.get("topics", r.str("topic_id"));
		if (Db.now() > Db.toInt(t.get("vote_end"))) throw new Req.Fail("0062", "投票已结束");
		if (!db.where("topic_votes", "tid", t.get("id"), "uid", me).isEmpty()) throw new Req.Fail("0063", "您已投过票");
		List<String> picked = new ArrayList<>();
		for (String n : r.str("vote_info").split(",")) if (!n.trim().isEmpty()) picked.add(n.trim());
		if (picked.isEmpty() || !((List<String>) t.get("options")).containsAll(picked)) throw new Req.Fail("0064", "投票选项无效");
		if (Db.toInt(t.get("vote_mode")) == 0 && picked.size() > 1) throw new Req.Fail("0065", "单选投票只能选一项");
		for (String n : picked) db.insert("topic_votes", "tid", t.get("id"), "uid", me, "name", n, "add_time", Db.now());
		return vote(t, me);
	}

	private Map<String, Object> evalue(Map<String, Object> c, String me) {
		Map<String, Object> e = Db.pick(c, "id", "tid", "uid", "text", "re_uid", "add_time", "is_good");
		e.put("uname", name(db.user(s(c.get("uid")))));
		e.put("re_uname", s(c.get("re_uid")).equals("0") ? "" : name(db.user(s(c.get("re_uid")))));
		e.put("zanc", db.where("topic_comment_likes", "tid", c.get("id")).size());
		e.put("is_zan", me != null && !db.where("topic_comment_likes", "tid", c.get("id"), "uid", me).isEmpty() ? 1 : 0);
		e.put("comcount", db.where("topic_comments", "root", c.get("id")).size());
		return e;
	}

	/** A topic's replies, or the replies under one reply (comment_id), or only the picked ones (is_good=1). */
	private Object comments(Req r) throws Req.Fail {
		String me = r.uidOrNull();
		Map<String, Object> t = db.get("topics", r.str("topic_id"));
		String root = r.opt("comment_id", "0");
		boolean good = "1".equals(r.opt("is_good", ""));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : db.where("topic_comments", "tid", t.get("id"))) {
			if (good ? Db.toInt(c.get("is_good")) != 1 : !root.equals(s(c.get("root")))) continue;
			out.add(evalue(c, me));
		}
		return Db.page(out, r);
	}

	private Object comment(Req r) throws Req.Fail {
		String me = r.uid();
		Map<String, Object> t = db.get("topics", r.str("topic_id"));
		String text = r.str("text").trim();
		String to = r.opt("comment_id", "0");
		String root = "0";
		String reUid = "0";
		if (!to.equals("0")) {
			Map<String, Object> target = db.get("topic_comments", to);
			root = s(target.get("root")).equals("0") ? s(target.get("id")) : s(target.get("root"));
			reUid = s(target.get("uid"));
		}
		Map<String, Object> c = db.insert("topic_comments", "tid", t.get("id"), "uid", me, "text", text, "root", root,
				"re_uid", reUid, "is_good", 0, "add_time", Db.now());
		return evalue(c, me);
	}

	private Object toggle(Req r, String table, Object id) throws Req.Fail {
		List<Map<String, Object>> mine = db.where(table, "tid", id, "uid", r.uid());
		if (mine.isEmpty()) db.insert(table, "tid", id, "uid", r.uid(), "add_time", Db.now());
		else db.remove(table, mine.get(0));
		return Db.row("res", mine.isEmpty() ? 1 : 0);
	}

	/** The author picks a good reply; on a bounty topic the first pick pays the bounty to its writer. */
	private Object pickGood(Req r) throws Req.Fail {
		Map<String, Object> t = db.get("topics", r.str("topic_id"));
		if (!r.uid().equals(t.get("uid"))) throw new Req.Fail("0066", "只有题主可以选择优质回复");
		Map<String, Object> c = db.get("topic_comments", r.str("comment_id"));
		if (!t.get("id").equals(c.get("tid")) || r.uid().equals(c.get("uid"))) throw new Req.Fail("0067", "不能选择该回复");
		synchronized (t) {
			c.put("is_good", 1);
			int st = status(t);
			if (st == 1 || st == 2) {
				t.put("status", 3);
				money.credit(db.user(s(c.get("uid"))), Db.toDouble(t.get("pay")), 6, "话题悬赏：" + t.get("title"));
			}
		}
		return ok();
	}
}
