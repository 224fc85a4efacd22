package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reference data from seed.json: the app version on offer, the agreements, adverts, hospitals, medicines by barcode. */
public class ToolsApi extends Api {
	public ToolsApi(Db db) {
		super(db);
	}

	@Override
	public Object handle(Req r) throws Req.Fail {
		switch (r.path) {
			case "tools/g-version": return db.seed.get("version");
			case "tools/g-adver": return adverts(r.opt("name", "all"));
			case "tools/g-hoslist": return hospitals(r);
			case "users/g-medicine":
				Map<String, Object> m = db.find("medicines", "gtin", r.str("gtin").trim());
				if (m == null) throw new Req.Fail("0030", "未查到该药品");
				return m;
			case "suggestion": return suggest(r.opt("q", ""));
			case "login/u-login-agree": return Db.row("content", db.seed.get("agreements").get("user"));
			case "login/d-login-agree": return Db.row("content", db.seed.get("agreements").get("doctor"));
			default: return Req.UNKNOWN;
		}
	}

	private Object adverts(String name) {
		Map<String, Object> all = db.seed.get("adverts");
		if (name.equals("all") || !all.containsKey(name)) return all;
		return Db.row(name, all.get(name));
	}

	private Object hospitals(Req r) {
		String city = r.opt("city_id", "");
		String name = r.opt("hos_name", "").trim();
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> h : db.table("hospitals")) {
			if (!city.isEmpty() && !city.equals("0") && !city.equals(s(h.get("city_id")))) continue;
			if (!s(h.get("hos_name")).contains(name)) continue;
			out.add(Db.pick(h, "id", "hos_name", "hos_addr", "hos_img", "hos_level", "city_id"));
		}
		return Db.page(out, r);
	}

	/** The third-party booking site's hospital search: {"suggest":[{"name":..,"uuid":..}]}, unwrapped. */
	private Object suggest(String q) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> h : db.table("hospitals")) {
			String n = s(h.get("hos_name"));
			if (!q.isEmpty() && n.contains(q) && h.get("weiyi_uuid") != null) out.add(Db.row("name", n, "uuid", h.get("weiyi_uuid")));
		}
		return new Raw(Db.row("suggest", out));
	}
}
