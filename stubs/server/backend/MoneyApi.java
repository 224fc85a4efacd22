package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Money: balances and their log (atype 1 reimbursement, 2 phone top-up, 3 Alipay withdrawal, 4 from other
 * users, 5 game), withdrawals, drug-cost reimbursement with the coupon draw, VIP. A balance pays only what
 * it holds; WeChat and Alipay orders are left unpaid (the billing stand-ins never pay).
 */
public class MoneyApi extends Api {
	private final Random random = new Random();

	public MoneyApi(Db db) {
		super(db);
	}

	@Override
	public Object handle(Req r) throws Req.Fail {
		switch (r.path) {
			case "users/g-account": return account(r);
			case "users/g-aliinfo":
				Map<String, Object> u = r.user();
				return Db.row("account", s(u.get("alipay_account")), "name", s(u.get("alipay_name")));
			case "users/a-alicharge": return alipayWithdraw(r);
			case "users/a-telcharge": return phoneTopUp(r);
			case "tools/m-game": return game(r);
			case "users/g-probability": return draw(r);
			case "users/s-refund": return submitRefund(r);
			case "users/g-refund": return myRefunds(r);
			case "users/g-d-refund": return refundDetail(r);
			case "doc/g-refund": return doctorRefunds(r);
			case "doc/p-refund": return approveRefund(r);
			case "vip/g-info": return vipInfo(r);
			case "vip/buy": return buyVip(r);
			default: return Req.UNKNOWN;
		}
	}

	// ---- balance ----

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	void credit(Map<String, Object> u, double amount, int atype, String info) {
		synchronized (u) {
			u.put("balance", round(Db.toDouble(u.get("balance")) + amount));
		}
		db.insert("money_log", "uid", u.get("user_id"), "money", round(amount), "atype", atype, "info", info, "add_time", Db.now());
	}

	void pay(Map<String, Object> u, double amount, int atype, String info) throws Req.Fail {
		if (amount <= 0) throw new Req.Fail("0003", "金额有误");
		synchronized (u) {
			if (Db.toDouble(u.get("balance")) + 1e-9 < amount) throw new Req.Fail("0070", "余额不足");
			u.put("balance", round(Db.toDouble(u.get("balance")) - amount));
		}
		db.insert("money_log", "uid", u.get("user_id"), "money", round(-amount), "atype", atype, "info", info, "add_time", Db.now());
	}

	/** A WeChat/Alipay order: recorded as unpaid, its reference handed to the app's payment SDK. */
	String order(Map<String, Object> u, String payType, double amount, String what) throws Req.Fail {
		if (!payType.equals("weixin") && !payType.equals("alipay")) throw new Req.Fail("0071", "不支持的支付方式");
		Map<String, Object> o = db.insert("orders", "uid", u.get("user_id"), "pay_type", payType, "amount", amount, "what", what,
				"paid", 0, "add_time", Db.now());
		return "order_id=" + o.get("id") + "&amount=" + amount + "&subject=" + what;
	}

	@SuppressWarnings("unchecked")
	private Object account(Req r) throws Req.Fail {
		Map<String, Object> u = r.user();
		List<Object> log = new ArrayList<>();
		for (Map<String, Object> l : db.where("money_log", "uid", u.get("user_id"))) {
			log.add(Db.pick(l, "id", "money", "atype", "info", "add_time"));
		}
		Map<String, Object> page = Db.page(log, r);
		if (log.isEmpty()) ((Map<String, Object>) page.get("page")).put("p_total", 0);
		return Db.row("total", Db.toDouble(u.get("balance")), "log", page);
	}

	private Object alipayWithdraw(Req r) throws Req.Fail {
		Map<String, Object> u = r.user();
		if (!new AccountApi(db).checkCode(s(u.get("user_tel")), r.str("code"))) throw new Req.Fail("0013", "验证码错误");
		String account = r.str("alipay_account").trim();
		String name = r.str("alipay_name").trim();
		double money = r.money("money");
		pay(u, money, 3, "提现到支付宝 " + account);
		u.put("alipay_account", account);
		u.put("alipay_name", name);
		db.insert("withdrawals", "uid", u.get("user_id"), "alipay_account", account, "alipay_name", name, "money", money, "add_time", Db.now());
		return ok();
	}

	private Object phoneTopUp(Req r) throws Req.Fail {
		Map<String, Object> u = r.user();
		String tel = r.str("tel");
		pay(u, r.money("money"), 2, "话费充值 " + tel);
		return ok();
	}

	/** The slot game: the stake leaves the balance and the win (stake x multiplier, 0 on a loss) comes back. */
	private Object game(Req r) throws Req.Fail {
		Map<String, Object> u = r.user();
		if (!Db.md5(s(u.get("user_tel")) + "yiban").equals(r.str("pass"))) throw new Req.Fail("0072", "校验失败");
		double stake = r.money("selfmoney");
		double win = Db.toDouble(r.opt("flowmoney", "0"));
		if (win < 0) throw new Req.Fail("0003", "金额有误");
		pay(u, stake, 5, "游戏投入");
		if (win > 0) credit(u, win, 5, "游戏奖励");
		return Db.row("total", Db.toDouble(u.get("balance")));
	}

	// ---- reimbursement ----

	private static String day(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	private Map<String, Object> coupon(Map<String, Object> c) {
		Map<String, Object> o = Db.pick(c, "id", "price");
		o.put("end_str", day(Db.toInt(c.get("end"))));
		int used = Db.toInt(c.get("used"));
		o.put("used", used == 0 && Db.now() > Db.toInt(c.get("end")) ? 2 : used);
		return o;
	}

	/** Draws a coupon by the seed's weights unless one is still waiting to be used; lists the user's coupons. */
	@SuppressWarnings("unchecked")
	private Object draw(Req r) throws Req.Fail {
		String me = r.uid();
		boolean waiting = false;
		for (Map<String, Object> c : db.where("coupons", "uid", me)) {
			if (Db.toInt(coupon(c).get("used")) == 0) waiting = true;
		}
		if (!waiting) {
			List<Map<String, Object>> prizes = (List<Map<String, Object>>) db.seedValue("coupons", "prizes");
			int total = 0;
			for (Map<String, Object> p : prizes) total += Db.toInt(p.get("weight"));
			int pick = random.nextInt(Math.max(1, total));
			Map<String, Object> prize = prizes.get(prizes.size() - 1);
			for (Map<String, Object> p : prizes) {
				pick -= Db.toInt(p.get("weight"));
				if (pick < 0) {
					prize = p;
					break;
				}
			}
			db.insert("coupons", "uid", me, "price", Db.toInt(prize.get("price")), "used", 0,
					"end", Db.now() + 24 * 3600L * Db.toInt(db.seedValue("coupons", "valid_days")), "add_time", Db.now());
		}
		List<Object> out = new ArrayList<>();
		List<Object> rest = new ArrayList<>();
		for (Map<String, Object> c : db.where("coupons", "uid", me)) {
			Map<String, Object> o = coupon(c);
			(Db.toInt(o.get("used")) == 0 && out.isEmpty() ? out : rest).add(o);
		}
		out.addAll(rest);
		return out;
	}

	private Map<String, Object> matchDoctor(String docName, String hosName) {
		for (Map<String, Object> d : db.where("users", "user_type", "1")) {
			if (name(d).equals(docName) && s(d.get("hos_name")).equals(hosName)) return d;
		}
		return null;
	}

	/** As the screens read a claim: refund_status 1 in progress, 2 paid; admin_result 0 rejected, 2 passed; doc_result 1 waiting for the doctor, 2 confirmed. */
	private Object submitRefund(Req r) throws Req.Fail {
		Map<String, Object> u = r.user();
		String ticket = r.str("ticket_id");
		Map<String, Object> ref = db.find("refunds", "ticket_id", ticket);
		if (ref != null) {
			if (!u.get("user_id").equals(ref.get("uid"))) throw new Req.Fail("0073", "不是您的报销");
			if (Db.toInt(ref.get("doc_result")) == 2) throw new Req.Fail("0074", "已审核的报销不能修改");
			// A claim the back office rejected (admin_result 0, with its reason) is under review again.
			ref.put("admin_result", 2);
			ref.put("status_reson", "");
		} else {
			Map<String, Object> c = db.get("coupons", ticket);
			if (!u.get("user_id").equals(c.get("uid"))) throw new Req.Fail("0073", "不是您的优惠券");
			if (Db.toInt(coupon(c).get("used")) != 0) throw new Req.Fail("0075", "优惠券已使用或已过期");
			c.put("used", 1);
			ref = db.insert("refunds", "uid", u.get("user_id"), "ticket_id", ticket, "price", c.get("price"),
					"doc_result", 1, "admin_result", 2, "refund_status", 1, "add_time", Db.now());
		}
		for (String k : new String[]{"hos_time", "hos_real_time", "hos_name", "hos_id", "depart_name", "depart_id", "doc_name", "drug_info", "prove"}) {
			if (r.params.containsKey(k)) ref.put(k, r.params.get(k));
		}
		Map<String, Object> doc = matchDoctor(s(ref.get("doc_name")), s(ref.get("hos_name")));
		ref.put("doc_id", doc == null ? "0" : doc.get("user_id"));
		String first = Db.toInt(u.get("is_first_refund")) == 0 ? "true" : "false";
		u.put("is_first_refund", 1);
		return Db.row("is_first", first, "doc_id", s(ref.get("doc_id")), "id", ref.get("id"));
	}

	private static String month(Map<String, Object> ref) {
		String t = s(ref.get("hos_real_time"));
		return t.length() >= 7 ? t.substring(0, 7) : day(Db.toInt(ref.get("add_time"))).substring(0, 7);
	}

	private Map<String, Object> refundRow(Map<String, Object> ref) {
		Map<String, Object> o = Db.pick(ref, "id", "hos_name", "admin_result", "doc_result", "refund_status", "price");
		Map<String, Object> p = db.user(s(ref.get("uid")));
		o.put("hos_depart", s(ref.get("depart_name")));
		o.put("hos_doc", s(ref.get("doc_name")));
		o.put("realname", name(p));
		o.put("gender", s(p.get("gender")));
		o.put("refund_month", month(ref));
		return o;
	}

	private Object myRefunds(Req r) throws Req.Fail {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> ref : db.where("refunds", "uid", r.uid())) out.add(refundRow(ref));
		return Db.page(out, r);
	}

	private Object refundDetail(Req r) throws Req.Fail {
		String me = r.uid();
		Map<String, Object> ref = db.get("refunds", r.str("id"));
		if (!me.equals(ref.get("uid")) && !me.equals(ref.get("doc_id"))) throw new Req.Fail("0073", "不是您的报销");
		Map<String, Object> o = Db.pick(ref, "ticket_id", "hos_name", "hos_id", "depart_id", "doc_id", "hos_time", "hos_real_time",
				"refund_status", "prove", "price");
		o.put("ur_id", ref.get("id"));
		o.put("hos_depart", s(ref.get("depart_name")));
		o.put("hos_doc", s(ref.get("doc_name")));
		o.put("user_real_name", name(db.user(s(ref.get("uid")))));
		boolean done = Db.toInt(ref.get("refund_status")) == 2;
		o.put("status", done ? "已返现" : Db.toInt(ref.get("admin_result")) == 0 ? "审核未通过" : "0".equals(ref.get("doc_id")) ? "待审核" : "待医生确认");
		o.put("status_bool", done ? "1" : "0");
		o.put("status_reson", s(ref.get("status_reson")));
		List<Object> drugs = new ArrayList<>();
		for (String d : s(ref.get("drug_info")).split(",")) {
			if (d.trim().isEmpty()) continue;
			Map<String, Object> m = db.find("medicines", "gtin", d.trim());
			drugs.add(m == null ? d.trim() : Json.write(m));
		}
		o.put("drug_info", drugs);
		return o;
	}

	private Object doctorRefunds(Req r) throws Req.Fail {
		String me = s(r.doctor().get("user_id"));
		boolean pending = "1".equals(r.opt("type", "1"));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> ref : db.where("refunds", "doc_id", me)) {
			if (pending == (Db.toInt(ref.get("doc_result")) != 2)) out.add(refundRow(ref));
		}
		return Db.page(out, r);
	}

	/** The named doctor confirms the visit; the coupon's cash-back then goes to the patient's balance. */
	private Object approveRefund(Req r) throws Req.Fail {
		Map<String, Object> ref = db.get("refunds", r.str("id"));
		if (!r.doctor().get("user_id").equals(ref.get("doc_id"))) throw new Req.Fail("0073", "不是您的患者");
		synchronized (ref) {
			if (Db.toInt(ref.get("doc_result")) == 2) throw new Req.Fail("0076", "已确认");
			ref.put("doc_result", 2);
			ref.put("refund_status", 2);
		}
		credit(db.user(s(ref.get("uid"))), Db.toDouble(ref.get("price")), 1, "药费报销返现");
		MessagesApi.notice(db, ref.get("uid"), "您的药费报销已由医生确认，返现" + ref.get("price") + "元已到账", "");
		return ok();
	}

	// ---- VIP ----

	@SuppressWarnings("unchecked")
	private Object vipInfo(Req r) throws Req.Fail {
		Map<String, Object> u = r.user();
		List<Object> info = new ArrayList<>();
		if (Db.toInt(u.get("vip_end")) > Db.now()) {
			info.add(Db.row("end", u.get("vip_end"), "lnums", Db.toInt(u.get("vip_views"))));
		}
		return Db.row("balance", Db.row("free", Db.toDouble(u.get("balance"))), "vip_info", info,
				"vip_detail", db.seedValue("vip", "plans"));
	}

	@SuppressWarnings("unchecked")
	private Object buyVip(Req r) throws Req.Fail {
		Map<String, Object> u = r.user();
		String sign = r.str("sign");
		Map<String, Object> plan = null;
		for (Map<String, Object> p : (List<Map<String, Object>>) db.seedValue("vip", "plans")) {
			if (sign.equals(p.get("sign"))) plan = p;
		}
		if (plan == null) throw new Req.Fail("0077", "会员套餐不存在");
		double price = Db.toDouble(plan.get("price"));
		String type = r.str("pay_type");
		if (!type.equals("balance")) return Db.row("res", order(u, type, price, "vip:" + sign));
		pay(u, price, 0, "开通会员 " + plan.get("name"));
		synchronized (u) {
			long from = Math.max(Db.now(), Db.toInt(u.get("vip_end")));
			u.put("vip_end", from + 24 * 3600L * Db.toInt(plan.get("days")));
			u.put("vip_views", Db.toInt(u.get("vip_views")) + Db.toInt(plan.get("lnums")));
		}
		return ok();
	}
}
