package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Doctors' posts ("twitter") with comments, likes, collects and forwards; tags and subscriptions; doctor home pages. */
public class PostsApi extends Api {
	public PostsApi(Db db) {
		super(db);
	}

	@Override
	public Object handle(Req r) throws Req.Fail {
		String me = r.uidOrNull();
		switch (r.path) {
			case "doc/p-twitter": return publish(r);
			case "doc/add-bingli": return publishCase(r);
			case "doc/trans-twitter": return forward(r);
			case "doc/d-twitter": return delete(r);
			case "users/g-twitter-detail": return detail(r);
			case "users/a-zan": return toggle(r, "likes");
			case "users/a-collect": return toggle(r, "collects");
			case "users/a-comment": return comment(r, db.get("posts", r.str("tid")), null);
			case "users/r-comment":
				Map<String, Object> to = db.get("comments", r.str("id"));
				return comment(r, db.get("posts", s(to.get("tid"))), to);
			case "users/g-comment": return comments(r, r.str("id"));
			case "users/zan-comment": return toggleCommentZan(r);
			case "users/d-comment": return deleteComment(r);
			case "users/g-zan-list": return people(r, "likes");
			case "users/g-coll-list": return people(r, "collects");
			case "doc/g-translist": return forwarders(r);
			case "users/g-collect": return collected(r);
			case "users/g-index": return feed(r);
			case "users/g-recommend-twi": return articlePage(sorted(posts(null), true), r, me);
			case "doc/g-tarns-list": return myForwards(r);
			case "users/a-report":
				db.insert("reports", "uid", r.uid(), "type", r.opt("type", ""), "target", r.str("id"), "info", r.opt("info", ""), "add_time", Db.now());
				return ok();
			case "users/buy-twitter": return buy(r);
			case "users/g-tags": return tags(r);
			case "users/a-tag": return subscribe(r);
			case "users/g-tag-twitter": return tagPosts(r);
			case "users/g-tag-tlist": return tagList(r);
			case "users/g-hot-tags": return hotTags(r);
			case "users/g-tags-docs": return tagDoctors(r);
			case "doc/g-like-tags": return caseTags(r.opt("tag", ""));
			case "users/g-doc-index": return doctorHome(r);
			default: return Req.UNKNOWN;
		}
	}

	// ---- posts ----

	private Object publish(Req r) throws Req.Fail {
		Map<String, Object> u = r.doctor();
		String text = r.opt("text", "").trim();
		String imgs = r.opt("imgs", "");
		String voice = r.opt("voice", "");
		if (text.isEmpty() && imgs.isEmpty() && voice.isEmpty()) throw new Req.Fail("0040", "内容不能为空");
		Map<String, Object> p = newPost(u, r.opt("title", ""), text, imgs, voice.isEmpty() ? "0" : voice, r.opt("tags", ""));
		p.put("transt", r.opt("transt", ""));
		return Db.row("id", p.get("id"));
	}

	/** A case record (symptoms and treatment) goes out as a post under its case tags. */
	private Object publishCase(Req r) throws Req.Fail {
		Map<String, Object> u = r.doctor();
		StringBuilder text = new StringBuilder();
		if (!r.opt("bqzz", "").trim().isEmpty()) text.append("病情症状：").append(r.opt("bqzz", "").trim());
		if (!r.opt("zlfa", "").trim().isEmpty()) text.append(text.length() > 0 ? "\n" : "").append("治疗方案：").append(r.opt("zlfa", "").trim());
		if (text.length() == 0 && r.opt("imgs", "").isEmpty()) throw new Req.Fail("0040", "内容不能为空");
		Map<String, Object> p = newPost(u, "", text.toString(), r.opt("imgs", ""), "0", r.opt("tags", ""));
		p.put("tag_ids", r.opt("tag_ids", ""));
		return Db.row("id", p.get("id"));
	}

	private Map<String, Object> newPost(Map<String, Object> u, String title, String info, String imgs, String voice, String tags) {
		return db.insert("posts", "uid", u.get("user_id"), "title", title, "info", info, "imgs", imgs, "voice", voice,
				"tags", tags, "trans_of", "", "payed", 0, "add_time", Db.now());
	}

	private Object forward(Req r) throws Req.Fail {
		Map<String, Object> u = r.doctor();
		Map<String, Object> orig = db.get("posts", r.str("id"));
		if (!s(orig.get("trans_of")).isEmpty()) orig = db.get("posts", s(orig.get("trans_of")));
		Map<String, Object> p = newPost(u, "", r.opt("info", ""), "", "0", s(orig.get("tags")));
		p.put("trans_of", orig.get("id"));
		return Db.row("id", p.get("id"));
	}

	private Object delete(Req r) throws Req.Fail {
		Map<String, Object> p = db.get("posts", r.str("tid"));
		if (!r.uid().equals(p.get("uid"))) throw new Req.Fail("0041", "只能删除自己的文章");
		db.remove("posts", p);
		return ok();
	}

	List<Map<String, Object>> posts(String uid) {
		return uid == null ? db.where("posts") : db.where("posts", "uid", uid);
	}

	private int count(String table, String key, Object value) {
		return db.where(table, key, value).size();
	}

	private boolean did(String table, String uid, Object tid) {
		return uid != null && !db.where(table, "uid", uid, "tid", tid).isEmpty();
	}

	/** A post as the Article model reads it, with the viewer's own flags. */
	Map<String, Object> article(Map<String, Object> p, String me) {
		Map<String, Object> author = db.user(s(p.get("uid")));
		Object id = p.get("id");
		Map<String, Object> a = Db.row("id", id, "uid", p.get("uid"), "doc_id", p.get("uid"), "doc_info", docInfo(author),
				"uinfo", docInfo(author), "doc_name", name(author), "add_time", p.get("add_time"), "title", p.get("title"),
				"info", p.get("info"), "imgs", p.get("imgs"), "voice", p.get("voice"), "voice_", p.get("voice"),
				"tags", p.get("tags"), "comcount", count("comments", "tid", id), "zan", count("likes", "tid", id),
				"is_zan", did("likes", me, id) ? 1 : 0, "collect", count("collects", "tid", id),
				"is_collect", did("collects", me, id) ? 1 : 0, "transmit", count("posts", "trans_of", id),
				"is_trans", me != null && !db.where("posts", "uid", me, "trans_of", id).isEmpty() ? 1 : 0,
				"is_advert", 0, "advert", empty(), "payed", p.get("payed"), "vip", vipState(p, me));
		Map<String, Object> orig = s(p.get("trans_of")).isEmpty() ? null : db.find("posts", "id", p.get("trans_of"));
		Map<String, Object> oa = orig == null ? null : db.user(s(orig.get("uid")));
		Map<String, Object> t = Db.pick(orig, "id", "uid", "title", "info", "imgs", "voice");
		t.put("doc_id", orig == null ? "" : orig.get("uid"));
		t.put("doc_name", orig == null ? "" : name(oa));
		t.put("doc_info", orig == null ? "" : docInfo(oa));
		a.put("transinfo", t);
		return a;
	}

	/** Paid posts: "" readable, "novip" not a member, else the views left this month. */
	private Object vipState(Map<String, Object> p, String me) {
		if (Db.toInt(p.get("payed")) == 0 || me == null || did("bought", me, p.get("id"))) return "";
		Map<String, Object> u = db.user(me);
		if (Db.toInt(u.get("vip_end")) < Db.now()) return "novip";
		return String.valueOf(Db.toInt(u.get("vip_views")));
	}

	private Object buy(Req r) throws Req.Fail {
		Map<String, Object> u = r.user();
		Map<String, Object> p = db.get("posts", r.str("tid"));
		Object state = vipState(p, r.uid());
		if (state.equals("novip")) throw new Req.Fail("0042", "您还不是会员");
		if (state.equals("0")) throw new Req.Fail("0043", "本月查看次数已用完");
		if (!state.equals("")) {
			u.put("vip_views", Db.toInt(u.get("vip_views")) - 1);
			db.insert("bought", "uid", r.uid(), "tid", p.get("id"), "add_time", Db.now());
		}
		return ok();
	}

	Map<String, Object> articlePage(List<Map<String, Object>> posts, Req r, String me) {
		Map<String, Object> page = Db.page(posts, r);
		List<Object> list = new ArrayList<>();
		for (Object o : (List<?>) page.get("list")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> p = (Map<String, Object>) o;
			list.add(article(p, me));
		}
		page.put("list", list);
		return page;
	}

	private Object detail(Req r) throws Req.Fail {
		Map<String, Object> p = db.get("posts", r.str("id"));
		Map<String, Object> d = Db.row("twitter_info", article(p, r.uidOrNull()));
		r.params.put("page_size", "10");
		r.params.put("page_no", "1");
		d.put("twitter_list", comments(r, s(p.get("id"))));
		return d;
	}

	private Object toggle(Req r, String table) throws Req.Fail {
		String me = r.uid();
		Map<String, Object> p = db.get("posts", r.str("t_id"));
		List<Map<String, Object>> mine = db.where(table, "uid", me, "tid", p.get("id"));
		if (mine.isEmpty()) {
			db.insert(table, "uid", me, "tid", p.get("id"), "owner", p.get("uid"), "add_time", Db.now());
			return Db.row("res", 1);
		}
		db.remove(table, mine.get(0));
		return Db.row("res", 0);
	}

	// ---- comments ----

	private Object comment(Req r, Map<String, Object> post, Map<String, Object> to) throws Req.Fail {
		String info = r.str("info").trim();
		Map<String, Object> c = db.insert("comments", "tid", post.get("id"), "uid", r.uid(), "info", info,
				"re_uid", to == null ? "" : to.get("uid"), "re_cid", to == null ? "" : to.get("id"),
				"owner", post.get("uid"), "add_time", Db.now());
		return Db.row("id", c.get("id"));
	}

	Map<String, Object> evalue(Map<String, Object> c, String me) {
		Map<String, Object> e = Db.pick(c, "id", "tid", "uid", "info", "re_uid", "add_time");
		e.put("uname", name(db.user(s(c.get("uid")))));
		e.put("re_uname", s(c.get("re_uid")).isEmpty() ? "" : name(db.user(s(c.get("re_uid")))));
		e.put("zan", count("comment_likes", "tid", c.get("id")));
		e.put("is_zan", did("comment_likes", me, c.get("id")) ? 1 : 0);
		return e;
	}

	private Map<String, Object> comments(Req r, String tid) {
		String me = r.uidOrNull();
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : db.where("comments", "tid", tid)) out.add(evalue(c, me));
		return Db.page(out, r);
	}

	private Object toggleCommentZan(Req r) throws Req.Fail {
		Map<String, Object> c = db.get("comments", r.str("id"));
		List<Map<String, Object>> mine = db.where("comment_likes", "uid", r.uid(), "tid", c.get("id"));
		if (mine.isEmpty()) db.insert("comment_likes", "uid", r.uid(), "tid", c.get("id"), "add_time", Db.now());
		else db.remove("comment_likes", mine.get(0));
		return Db.row("res", mine.isEmpty() ? 1 : 0);
	}

	private Object deleteComment(Req r) throws Req.Fail {
		Map<String, Object> c = db.get("comments", r.str("id"));
		String me = r.uid();
		if (!me.equals(c.get("uid")) && !me.equals(c.get("owner"))) throw new Req.Fail("0044", "无权删除该评论");
		db.remove("comments", c);
		return ok();
	}

	// ---- who liked / collected / forwarded, my collections and forwards, feeds ----

	private Object people(Req r, String table) throws Req.Fail {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> l : db.where(table, "tid", r.str("id"))) {
			out.add(Db.row("uid", l.get("uid"), "uname", name(db.user(s(l.get("uid")))), "add_time", l.get("add_time")));
		}
		return Db.page(out, r);
	}

	private Object forwarders(Req r) throws Req.Fail {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> p : db.where("posts", "trans_of", r.str("id"))) {
			out.add(Db.row("uid", p.get("uid"), "uname", name(db.user(s(p.get("uid")))), "add_time", p.get("add_time")));
		}
		return Db.page(out, r);
	}

	private Object collected(Req r) throws Req.Fail {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : db.where("collects", "uid", r.uid())) {
			Map<String, Object> p = db.find("posts", "id", c.get("tid"));
			if (p != null) out.add(p);
		}
		return articlePage(out, r, r.uid());
	}

	/** Home feed: the followed doctors' posts and one's own; everyone's while nobody is followed. */
	private Object feed(Req r) {
		String me = r.uidOrNull();
		List<Map<String, Object>> follows = me == null ? new ArrayList<Map<String, Object>>() : db.where("follows", "uid", me);
		if (follows.isEmpty()) return articlePage(posts(null), r, me);
		List<String> who = new ArrayList<>();
		who.add(me);
		for (Map<String, Object> f : follows) who.add(s(f.get("doc_id")));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> p : posts(null)) {
			if (who.contains(s(p.get("uid")))) out.add(p);
		}
		return articlePage(out, r, me);
	}

	private Object myForwards(Req r) throws Req.Fail {
		String me = r.uid();
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> p : posts(me)) {
			if (s(p.get("trans_of")).isEmpty()) continue;
			Map<String, Object> a = article(p, me);
			@SuppressWarnings("unchecked")
			Map<String, Object> t = (Map<String, Object>) a.get("transinfo");
			out.add(Db.row("uinfo", Db.row("uid", me, "uname", name(r.user()), "add_time", p.get("add_time"),
					"traninfo", p.get("info")), "trans_twi_info", t));
		}
		return Db.page(out, r);
	}

	// ---- tags and subscriptions ----

	private List<String> tagsOf(Map<String, Object> p) {
		return Arrays.asList(s(p.get("tags")).split(","));
	}

	private List<Map<String, Object>> tagPostsOf(Map<String, Object> tag) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> p : posts(null)) {
			if (tagsOf(p).contains(s(tag.get("name")))) out.add(p);
		}
		return out;
	}

	private boolean subscribed(String me, Object tagId) {
		return me != null && !db.where("subs", "uid", me, "tag_id", tagId).isEmpty();
	}

	private Map<String, Object> subscribeRow(Map<String, Object> tag, String me) {
		Map<String, Object> t = Db.pick(tag, "id", "name", "icon", "py");
		t.put("attencount", count("subs", "tag_id", tag.get("id")));
		int fresh = 0;
		if (me != null) {
			List<Map<String, Object>> mine = db.where("subs", "uid", me, "tag_id", tag.get("id"));
			long seen = mine.isEmpty() ? Db.now() : Db.toInt(mine.get(0).get("seen"));
			for (Map<String, Object> p : tagPostsOf(tag)) {
				if (Db.toInt(p.get("add_time")) > seen && !me.equals(p.get("uid"))) fresh++;
			}
		}
		t.put("newcount", fresh);
		return t;
	}

	private Object tags(Req r) {
		String me = r.uidOrNull();
		List<Object> mine = new ArrayList<>();
		List<Object> others = new ArrayList<>();
		for (Map<String, Object> tag : db.table("tags")) {
			(subscribed(me, tag.get("id")) ? mine : others).add(subscribeRow(tag, me));
		}
		return Db.row("my_tags", mine, "recom_tags", others);
	}

	private Object subscribe(Req r) throws Req.Fail {
		String me = r.uid();
		Map<String, Object> tag = db.get("tags", r.str("id"));
		List<Map<String, Object>> mine = db.where("subs", "uid", me, "tag_id", tag.get("id"));
		if (mine.isEmpty()) db.insert("subs", "uid", me, "tag_id", tag.get("id"), "seen", Db.now(), "add_time", Db.now());
		else db.remove("subs", mine.get(0));
		return Db.row("res", mine.isEmpty() ? 1 : 0);
	}

	private List<Map<String, Object>> sorted(List<Map<String, Object>> posts, boolean hot) {
		if (!hot) return posts;
		List<Map<String, Object>> out = new ArrayList<>(posts);
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return score(b) - score(a);
			}
		});
		return out;
	}

	private int score(Map<String, Object> p) {
		return count("likes", "tid", p.get("id")) + count("comments", "tid", p.get("id")) + count("collects", "tid", p.get("id"));
	}

	private Object tagPosts(Req r) throws Req.Fail {
		String me = r.uidOrNull();
		Map<String, Object> tag = db.get("tags", r.str("id"));
		Map<String, Object> page = articlePage(sorted(tagPostsOf(tag), "1".equals(r.opt("type", "0"))), r, me);
		page.put("is_subscription", subscribed(me, tag.get("id")) ? 1 : 0);
		if (me != null) {
			for (Map<String, Object> sub : db.where("subs", "uid", me, "tag_id", tag.get("id"))) sub.put("seen", Db.now());
		}
		return page;
	}

	private Object tagList(Req r) throws Req.Fail {
		Map<String, Object> tag = db.find("tags", "name", r.str("tag_name"));
		if (tag == null) throw new Req.Fail("0045", "标签不存在");
		Map<String, Object> page = articlePage(tagPostsOf(tag), r, r.uidOrNull());
		page.put("tag_id", tag.get("id"));
		page.put("is_attention", subscribed(r.uidOrNull(), tag.get("id")) ? 1 : 0);
		return page;
	}

	private List<Object> articles(List<Map<String, Object>> posts, int max, String me) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> p : posts) {
			if (out.size() == max) break;
			out.add(article(p, me));
		}
		return out;
	}

	private Object hotTags(Req r) {
		final String me = r.uidOrNull();
		List<Map<String, Object>> tags = new ArrayList<>(db.table("tags"));
		Collections.sort(tags, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return count("subs", "tag_id", b.get("id")) - count("subs", "tag_id", a.get("id"));
			}
		});
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> tag : tags) {
			Map<String, Object> h = Db.pick(tag, "id", "name");
			h.put("attencount", count("subs", "tag_id", tag.get("id")));
			h.put("is_subscription", subscribed(me, tag.get("id")) ? 1 : 0);
			h.put("twitter_list", articles(sorted(tagPostsOf(tag), true), 3, me));
			out.add(h);
		}
		return out;
	}

	/** The doctors writing under a tag, each with their latest posts there. */
	private Object tagDoctors(Req r) throws Req.Fail {
		String me = r.uidOrNull();
		Map<String, Object> tag = db.get("tags", r.str("id"));
		List<String> seen = new ArrayList<>();
		List<Object> out = new ArrayList<>();
		List<Map<String, Object>> posts = tagPostsOf(tag);
		for (Map<String, Object> p : posts) {
			String uid = s(p.get("uid"));
			if (seen.contains(uid)) continue;
			seen.add(uid);
			List<Map<String, Object>> theirs = new ArrayList<>();
			for (Map<String, Object> q : posts) if (uid.equals(q.get("uid"))) theirs.add(q);
			out.add(Db.row("uid", uid, "docinfo", docInfo(db.user(uid)), "dochot", String.valueOf(doctorHot(uid)),
					"is_attention", follows(me, uid) ? 1 : 0, "twitter_list", articles(theirs, 3, me)));
		}
		return out;
	}

	private Object caseTags(String q) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> tag : db.table("tags")) {
			if (s(tag.get("name")).contains(q.trim())) out.add(Db.pick(tag, "id", "name"));
		}
		return out;
	}

	// ---- doctor home ----

	int doctorHot(String uid) {
		int hot = 0;
		for (Map<String, Object> p : posts(uid)) hot += score(p);
		return hot;
	}

	boolean follows(String me, String doc) {
		return me != null && !db.where("follows", "uid", me, "doc_id", doc).isEmpty();
	}

	private Object doctorHome(Req r) throws Req.Fail {
		String uid = r.str("user_id");
		Map<String, Object> d = db.user(uid);
		if (d == null || !"1".equals(d.get("user_type"))) throw new Req.Fail("0046", "医生不存在");
		String me = r.uidOrNull();
		Map<String, Object> doc = Db.pick(d, "user_id", "user_name", "real_name", "hos_name", "depart_name", "title", "ills_info", "honour");
		doc.put("user_name", name(d));
		doc.put("doc_id", uid);
		doc.put("doc_info", docInfo(d));
		doc.put("doc_hot", String.valueOf(doctorHot(uid)));
		doc.put("imgs", "");
		boolean open = Db.toInt(d.get("reg_isopen")) == 1 && !db.where("schedules", "uid", uid, "is_open", 1).isEmpty();
		return Db.row("doc_info", doc, "attention_count", count("follows", "doc_id", uid), "is_atten_doc", follows(me, uid) ? 1 : 0,
				"is_register", open ? 1 : 0, "doc_hot", String.valueOf(doctorHot(uid)), "twitter_list", articlePage(posts(uid), r, me));
	}
}
