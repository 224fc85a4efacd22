package backend;

import java.util.Map;

/** Uploads (images, voices, avatars) kept in memory and served back by id. */
public class FilesApi extends Api {
	public FilesApi(Db db) {
		super(db);
	}

	@Override
	public Object handle(Req r) throws Req.Fail {
		switch (r.path) {
			case "files/up-file": return store(r, "img");
			case "files/u-mp3": return store(r, "mp3");
			case "files/u-user-head":
				Map<String, Object> image = store(r, "img");
				r.user().put("head", image.get("file_id"));
				return image;
			case "files/g-img":
			case "files/g-mp3":
				return file(r.opt("id", ""));
			case "files/g-user-head":
				Map<String, Object> u = db.user(r.opt("uid", ""));
				return file(u == null ? "" : s(u.get("head")));
			default: return Req.UNKNOWN;
		}
	}

	private Map<String, Object> store(Req r, String field) throws Req.Fail {
		r.user();
		Req.Upload up = r.files.get(field);
		if (up == null || up.bytes.length == 0) throw new Req.Fail("0020", "没有上传文件 " + field);
		String type = up.contentType;
		if (type.equals("application/octet-stream")) type = field.equals("mp3") ? "audio/mpeg" : "image/jpeg";
		String id = db.newId();
		synchronized (db.files) {
			db.files.put(id, new Db.Stored(up.bytes, type));
		}
		String url = "http://app-server.example/frontend/web/files/" + (field.equals("mp3") ? "g-mp3" : "g-img") + "?id=" + id;
		return Db.row("file_id", id, "img_path", url, "middle_img_path", url, "thumb_img_path", url);
	}

	private Db.Stored file(String id) {
		Db.Stored f;
		synchronized (db.files) {
			f = db.files.get(id);
		}
		if (f == null) throw new NotFound();
		return f;
	}
}
