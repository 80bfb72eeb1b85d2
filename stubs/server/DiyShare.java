/*
 * Part of the stand-in for the app's servers: diy.vendor.example, the DIY scene share. Issues upload
 * tokens; takes uploaded files (POST or PUT /store/upload?key=..&token=.., the key also as
 * fileName; raw body or a multipart file part; answers {key, hash}) into a temp dir and serves them
 * under /store/file/<key>; keeps the scenes shared with putScene/updateScene and their comments,
 * votes and downloads, so that a scene uploaded by one run is listed and downloaded by the next
 * request. Status codes follow the app's diyshare ResultCode (200 success, 40001 parameter missing,
 * 40102 upload forbidden, 40103 no such scene, 40105 user does not own the scene).
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StubServer.Received;
import server.StubServer.Reply;

public final class DiyShare implements StubServer.Site {

	static final String BASE = "http://diy.vendor.example";
	static final long TOKEN_LIFE = 3600000L;

	/** One shared DIY scene. */
	public static final class Shared {
		public final String shareCode;
		public final String userId;
		public final long createTime;
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public long updateTime;
		public final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		public final Set<String> likers = new LinkedHashSet<String>();
		public int downloads;

		Shared(String shareCode, String userId) {
			this.shareCode = shareCode;
			this.userId = userId;
			this.createTime = System.currentTimeMillis();
			this.updateTime = createTime;
		}
	}

	private final File dir;
	/** token to {userId, type, expires}. */
	final Map<String, Object[]> tokens = new LinkedHashMap<String, Object[]>();
	/** stored key to owner user id. */
	public final Map<String, String> owners = new LinkedHashMap<String, String>();
	public final List<Shared> shared = new ArrayList<Shared>();
	private int next = 1;

	DiyShare(File dir) {
		this.dir = new File(dir, "diy");
		this.dir.mkdirs();
	}

	public synchronized Shared find(String shareCode) {
		for (Shared s : shared) {
			if (s.shareCode.equals(shareCode)) {
				return s;
			}
		}
		return null;
	}

	/** The bytes stored under the key, or null. */
	public synchronized byte[] stored(String key) throws IOException {
		File f = fileOf(key);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	private File fileOf(String key) {
		StringBuilder b = new StringBuilder();
		for (char c : key.toCharArray()) {
			b.append(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' ? String.valueOf(c)
					: String.format("%%%04x", (int) c));
		}
		return new File(dir, b.toString());
	}

	/** The scene's share page: the link carries its code as the app reads it. */
	static String page(Shared s) {
		return BASE + "/share/page?code=" + s.shareCode;
	}

	static String fileUrl(String key) {
		return BASE + "/store/file/" + key;
	}

	private static Reply status(int code, String message) {
		return Reply.json(StubServer.result(code, message));
	}

	@Override
	public synchronized Reply answer(Received req, String range) throws IOException {
		String p = req.path;
		if (p.startsWith("/store/file/")) {
			return file(p.substring("/store/file/".length()), req, range);
		}
		if (p.equals("/share/page")) {
			Shared s = find(String.valueOf(req.param("code")));
			return s == null ? null : Reply.text(200, "text/html;charset=UTF-8", "<html><body><h1>"
					+ s.fields.get("sceneName") + "</h1><p>" + s.fields.get("authorName") + "</p><img src=\""
					+ fileUrl(s.fields.get("imgKey")) + "\"></body></html>");
		}
		switch (p) {
			case "/store/getToken": {
				String user = req.param("userId");
				if (StubServer.blank(user)) {
					return status(40001, "userId missing");
				}
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				long expires = System.currentTimeMillis() + TOKEN_LIFE;
				for (int type = 1; type <= 3; type++) {
					String token = "T" + Long.toString(System.nanoTime(), 36) + type + (next++);
					tokens.put(token, new Object[] {user, type, expires});
					list.add(LockApi.map("token", token, "tokenType", type, "expires", expires));
				}
				Map<String, Object> r = StubServer.ok();
				r.put("tokens", list);
				return Reply.json(r);
			}
			case "/store/upload": {
				String key = req.param("key");
				for (String alt : new String[] {"fileName", "filename"}) {
					key = StubServer.blank(key) ? req.param(alt) : key;
				}
				String token = req.param("token");
				if (token == null && req.headers.get("authorization") != null) {
					token = req.headers.get("authorization").replaceFirst("^\\S+\\s+", "");
				}
				Object[] t = token == null ? null : tokens.get(token);
				if (t == null || (Long) t[2] < System.currentTimeMillis()) {
					Reply r = status(40102, "upload forbidden: no valid token");
					r.status = 401;
					return r;
				}
				if (StubServer.blank(key)) {
					return status(40001, "key missing");
				}
				Files.write(fileOf(key).toPath(), req.body);
				owners.put(key, (String) t[0]);
				Map<String, Object> r = StubServer.ok();
				r.put("key", key);
				r.put("hash", LockApi.md5(req.body));
				r.put("size", req.body.length);
				r.put("url", fileUrl(key));
				return Reply.json(r);
			}
			case "/store/delete": {
				String user = req.param("userId");
				List<String> deleted = new ArrayList<String>();
				for (String key : LockApi.split(req.param("keys"))) {
					if (user != null && user.equals(owners.get(key))) {
						fileOf(key).delete();
						owners.remove(key);
						deleted.add(key);
					}
				}
				Map<String, Object> r = StubServer.ok();
				r.put("keys", deleted);
				return Reply.json(r);
			}
			case "/share/putScene":
			case "/share/updateScene": {
				boolean put = p.equals("/share/putScene");
				String user = req.param("userId");
				if (StubServer.blank(user) || StubServer.blank(req.param("sceneName"))) {
					return status(40001, "userId or sceneName missing");
				}
				for (String k : new String[] {"imgKey", "configKey", "resKey"}) {
					String key = req.param(k);
					if (StubServer.blank(key) || !user.equals(owners.get(key))) {
						return status(40001, k + " is not a file uploaded by this user");
					}
				}
				Shared s;
				if (put) {
					s = new Shared("S" + (1000 + shared.size() + 1), user);
					shared.add(0, s);
				} else {
					s = find(req.param("shareCode"));
					if (s == null) {
						return status(40103, "scene does not exist");
					}
					if (!s.userId.equals(user)) {
						return status(40105, "user does not own the scene");
					}
					s.updateTime = System.currentTimeMillis();
				}
				for (Map.Entry<String, String> e : req.params.entrySet()) {
					if (!e.getKey().equals("shareCode")) {
						s.fields.put(e.getKey(), e.getValue());
					}
				}
				Map<String, Object> r = StubServer.ok();
				r.put("shareCode", s.shareCode);
				r.put("shareHtml", page(s));
				return Reply.json(r);
			}
			case "/share/getSceneList": {
				List<Shared> l = new ArrayList<Shared>(shared);
				final long sort = StubServer.num(req, "sort", 0);
				Collections.sort(l, new Comparator<Shared>() {
					@Override
					public int compare(Shared a, Shared b) {
						long d = sort == 1 ? b.likers.size() - a.likers.size()
								: sort == 2 ? b.downloads - a.downloads : 0;
						return d != 0 ? (int) Math.signum(d) : Long.compare(b.updateTime, a.updateTime);
					}
				});
				long pageSize = StubServer.num(req, "pageSize", 20);
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (Shared s : StubServer.page(l, StubServer.num(req, "pageNum", 1), pageSize)) {
					items.add(LockApi.map("shareCode", s.shareCode, "diyCode", s.fields.get("diyCode"), "sceneName",
							s.fields.get("sceneName"), "authorName", s.fields.get("authorName"), "cTime",
							s.createTime, "uTime", s.updateTime, "comments", (long) s.comments.size(), "likes",
							(long) s.likers.size(), "downloads", (long) s.downloads, "imgUrl",
							fileUrl(s.fields.get("imgKey")), "avatarUrl", ""));
				}
				Map<String, Object> r = StubServer.ok();
				r.put("sceneList", items);
				r.put("totalPages", StubServer.pages(l.size(), pageSize));
				return Reply.json(r);
			}
			case "/share/getScene": {
				Shared s = find(req.param("shareCode"));
				if (s == null) {
					return status(40103, "scene does not exist");
				}
				Map<String, String> f = s.fields;
				Map<String, Object> d = LockApi.map("shareCode", s.shareCode, "diyCode", f.get("diyCode"),
						"sceneName", f.get("sceneName"), "authorName", f.get("authorName"), "intro", f.get("intro"),
						"tags", f.get("tags"), "privilege", (byte) StubServer.num(req(f), "privilege", 0),
						"rh", (int) StubServer.num(req(f), "rh", 0), "rv", (int) StubServer.num(req(f), "rv", 0),
						"minKernel", (int) StubServer.num(req(f), "minKernel", 0),
						"resSize", (int) StubServer.num(req(f), "resSize", 0), "resUrl", fileUrl(f.get("resKey")),
						"configUrl", fileUrl(f.get("configKey")), "imgUrl", fileUrl(f.get("imgKey")),
						"shareHtml", page(s), "createTime", s.createTime,
						"updateTime", s.updateTime, "downloads", (long) s.downloads, "likes", (long) s.likers.size(),
						"comments", (long) s.comments.size(), "avatarUrl", "");
				Map<String, Object> r = StubServer.ok();
				r.put("diyScene", d);
				return Reply.json(r);
			}
			case "/api/scene/comment/listByShareCode": {
				Shared s = find(req.param("shareCode"));
				if (s == null) {
					return status(40103, "scene does not exist");
				}
				long pageSize = StubServer.num(req, "pageSize", 10);
				Map<String, Object> r = StubServer.ok();
				r.put("comments", StubServer.page(s.comments, StubServer.num(req, "pageNum", 1), pageSize));
				r.put("totalPage", StubServer.pages(s.comments.size(), pageSize));
				return Reply.json(r);
			}
			case "/api/scene/comment/save": {
				Shared s = find(req.param("shareCode"));
				if (s == null) {
					return status(40103, "scene does not exist");
				}
				if (StubServer.blank(req.param("commentDetail"))) {
					return status(40001, "commentDetail missing");
				}
				s.comments.add(0, LockApi.map("commentTime", System.currentTimeMillis(), "commenter",
						req.param("commenter"), "detail", req.param("commentDetail"), "userId", req.param("userId")));
				return Reply.json(StubServer.ok());
			}
			case "/api/scene/vote/operate": {
				Shared s = find(req.param("shareCode"));
				if (s == null) {
					return status(40103, "scene does not exist");
				}
				if (StubServer.blank(req.param("userId"))) {
					return status(40001, "userId missing");
				}
				// vote=1 is a like, vote=2 takes it back.
				if (StubServer.num(req, "vote", 1) == 1) {
					s.likers.add(req.param("userId"));
				} else {
					s.likers.remove(req.param("userId"));
				}
				return Reply.json(StubServer.ok());
			}
			case "/api/scene/vote/listByUserId": {
				List<String> codes = new ArrayList<String>();
				for (Shared s : shared) {
					if (s.likers.contains(req.param("userId"))) {
						codes.add(s.shareCode);
					}
				}
				Map<String, Object> r = StubServer.ok();
				r.put("shareCodes", codes);
				return Reply.json(r);
			}
			default:
				return null;
		}
	}

	/** The stored fields read as request parameters. */
	private static Received req(Map<String, String> fields) {
		return new Received("GET", false, "", "", new LinkedHashMap<String, String>(fields),
				new LinkedHashMap<String, String>(), new byte[0]);
	}

	private Reply file(String path, Received req, String range) throws IOException {
		boolean jpg = false;
		String key = path;
		if (!owners.containsKey(key) && key.endsWith(".jpg") && owners.containsKey(key.substring(0, key.length() - 4))) {
			key = key.substring(0, key.length() - 4);
			jpg = true;
		}
		byte[] data = owners.containsKey(key) ? stored(key) : null;
		if (data == null) {
			return null;
		}
		if (Packages.fromStart(req.method, range)) {
			for (Shared s : shared) {
				if (key.equals(s.fields.get("resKey"))) {
					s.downloads++;
				}
			}
		}
		return Packages.serve(jpg ? "image/jpeg" : "application/octet-stream", jpg ? Packages.jpgWrap(data) : data,
				range);
	}
}
