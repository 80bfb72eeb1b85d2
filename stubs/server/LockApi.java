/*
 * Part of the stand-in for the app's servers: lock.vendor.example (paths under /locker/api/) and
 * the files it points at on res.example. Keeps a small catalogue of plain scene packages, built
 * from the scripts in scenes.json (scene 1003 with the lock-screen functions), with labels,
 * designers, subjects, widgets (carrying the scripts of the app's built-in DIY scene, read from
 * src/main/assets), fonts, banners, messages, sayings, apps, launcher images and download hosts,
 * and the downloads, comments, votes, feedback, users and check-ins it is sent. Replies are the
 * JSON of the app's result beans (statusCode 200 is success).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StubServer.Received;
import server.StubServer.Reply;

public final class LockApi implements StubServer.Site {

	static final String RES = "http://res.example";

	/** One scene of the catalogue. */
	public static final class Scene {
		public final long code;
		public final String zhName;
		public final String enName;
		public final int designer;
		final String designerName;
		public final int label;
		public final int subject;
		public final int color;
		public final int resVersion = 1;
		public final long updateTime;
		public final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		public final Set<String> voters = new LinkedHashSet<String>();
		/** Package fetches from the first byte. */
		public int downloads;
		/** Downloads the app reported (update_download). */
		public int reportedDownloads;
		byte[] pkg;

		Scene(long code, String zhName, String enName, int designer, String designerName, int label, int subject,
				int color) {
			this.code = code;
			this.zhName = zhName;
			this.enName = enName;
			this.designer = designer;
			this.designerName = designerName;
			this.label = label;
			this.subject = subject;
			this.color = color;
			this.updateTime = 1700000000000L + code * 86400000L;
		}

		String packageUrl() {
			return RES + "/locker/scene/" + code + ".zip";
		}

		/** The bytes of this scene's package, as served. */
		public synchronized byte[] pkg() {
			if (pkg == null) {
				pkg = buildPackage(this);
			}
			return pkg;
		}
	}

	public final List<Scene> scenes = new ArrayList<Scene>();
	final Map<Integer, String> labels = new LinkedHashMap<Integer, String>();
	final Map<Integer, String[]> designers = new LinkedHashMap<Integer, String[]>();
	final Map<Integer, String> subjects = new LinkedHashMap<Integer, String>();
	final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	final List<Map<String, Object>> widgets = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> fonts = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
	final Map<Integer, String> greetingTypes = new LinkedHashMap<Integer, String>();
	final Map<Integer, List<String>> greetings = new LinkedHashMap<Integer, List<String>>();
	/** deviceId to user id. */
	public final Map<String, String> users = new LinkedHashMap<String, String>();
	public final List<Map<String, String>> checkins = new ArrayList<Map<String, String>>();
	/** The QQ Music update that qq/getUpdateInfo offers (none until a test sets one). */
	public final Map<String, Object> qqUpdate = map("needUpdateCode", 0, "versionCode", 0);
	/** The launcher images that base/launcher/get_new hands out, with their ids and dates. */
	public final List<Map<String, Object>> launcherImages = new ArrayList<Map<String, Object>>();
	/** The download hosts that base/host lists. */
	public final List<Map<String, Object>> hosts = new ArrayList<Map<String, Object>>();
	/** The release that client/update offers. */
	public final Map<String, Object> release = new LinkedHashMap<String, Object>();
	private long nextId = 1;

	LockApi() {
		labels.put(1, "Nature");
		labels.put(2, "Cartoon");
		labels.put(3, "Simple");
		designers.put(1, new String[] {"Green Studio", "Plain scenes of fields and sky."});
		designers.put(2, new String[] {"Box Studio", "Scenes drawn with boxes."});
		subjects.put(1, "Fresh this week");
		subjects.put(2, "Quiet colours");
		scenes.add(new Scene(1001, "Meadow", "Meadow", 1, designers.get(1)[0], 1, 1, 0x4CAF50));
		scenes.add(new Scene(1002, "Sea", "Sea", 1, designers.get(1)[0], 1, 2, 0x2196F3));
		scenes.add(new Scene(1003, "Blocks", "Blocks", 2, designers.get(2)[0], 2, 1, 0xFF9800));
		scenes.add(new Scene(1004, "Night", "Night", 2, designers.get(2)[0], 3, 2, 0x37474F));
		// Scenes that hold the app's other functions: an editable scene (1005), one per unlock style
		// (1006-1014) and the other scene elements (1015-1019).
		String[] more = {"Garden", "Drag", "Frame", "Set", "Door", "Blow", "Tabs", "Gesture", "Chord", "Keypad",
				"Toys", "Ripple", "Wave", "Lamp", "Tilt"};
		for (int i = 0; i < more.length; i++) {
			scenes.add(new Scene(1005 + i, more[i], more[i], 2, designers.get(2)[0], 2, 1, 0x8D6E63 + i * 0x0B0907));
		}
		categories.add(map("code", "1", "name", "Clock", "sort", 1, "widgetType", 1));
		categories.add(map("code", "2", "name", "Unlock", "sort", 2, "widgetType", 2));
		// The number-lock styles (the editor opens its own selector for this unlock category).
		categories.add(map("code", "290000", "name", "Number lock", "sort", 0, "widgetType", 2));
		addWidget("1", "W101", "Round clock", 1, 0x9C27B0);
		addWidget("1", "W102", "Bar clock", 1, 0x673AB7);
		addWidget("2", "W201", "Slide unlock", 2, 0x009688);
		categories.add(map("code", "3", "name", "Click effect", "sort", 3, "widgetType", 3));
		categories.add(map("code", "4", "name", "Sprite", "sort", 4, "widgetType", 4));
		categories.add(map("code", "5", "name", "Decoration", "sort", 5, "widgetType", 5));
		addWidget("3", "W301", "Spark", 3, 0xFFC107);
		addWidget("3", "W302", "Flash", 3, 0xFF5722);
		addWidget("4", "W401", "Green sprite", 4, 0x8BC34A);
		addWidget("4", "W402", "Blue sprite", 4, 0x3F51B5);
		addWidget("5", "W501", "Red star", 5, 0xF44336);
		addWidget("5", "W502", "Blue star", 5, 0x2196F3);
		for (int i = 1; i <= 2; i++) {
			// A font comes as a package (zip) holding its ttf, which the app unpacks.
			String ttf = "font" + i + ".ttf";
			Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
			entries.put(ttf, ("placeholder font " + i).getBytes());
			byte[] data = Packages.zip(entries);
			files.put("/locker/font/font" + i + ".zip", data);
			files.put("/locker/font/font" + i + ".png", Packages.png(64, 24, 0x607D8B + i));
			fonts.add(map("fontCode", i, "ttfName", ttf, "fontlibUrl", RES + "/locker/font/font" + i + ".zip",
					"fontlibSize", data.length, "imageUrl", RES + "/locker/font/font" + i + ".png"));
		}
		// Torch at position 6: the quick panel's second row, which a scroll of its grid brings into view.
		String[][] appDefs = {{"1", "Notes", "com.example.notes"}, {"6", "Torch", "com.example.torch"}};
		for (String[] a : appDefs) {
			byte[] apk = ("placeholder apk " + a[2]).getBytes();
			files.put("/locker/app/" + a[2] + ".apk", apk);
			files.put("/locker/app/" + a[2] + ".png", Packages.png(48, 48, 0x795548));
			apps.add(map("id", Long.valueOf(a[0]), "appName", a[1], "title", a[1], "packageName", a[2],
					"appUrl", RES + "/locker/app/" + a[2] + ".apk", "appSize", String.valueOf(apk.length), "versionName", "1.0",
					"versionCode", 1, "introduction", a[1] + " app", "detail", a[1] + " app", "remark", "",
					"icon", RES + "/locker/app/" + a[2] + ".png", "images", Collections.singletonList(RES + "/locker/app/" + a[2] + ".png"),
					"position", Integer.valueOf(a[0])));
		}
		greetingTypes.put(1, "Morning");
		greetingTypes.put(2, "Evening");
		greetings.put(1, new ArrayList<String>(Arrays.asList("Good morning", "A new day")));
		greetings.put(2, new ArrayList<String>(Arrays.asList("Good evening", "Rest well")));
		files.put("/locker/banner/1.png", Packages.png(320, 100, 0xE91E63));
		banners.add(map("id", 1L, "bannerName", "Meadow", "position", 1, "action", 1, "actionParams", "1001",
				"imageUrl", RES + "/locker/banner/1.png", "createTime", 1700000000000L, "overTime", 4102444800000L));
		// Position 2: the quick-app panel's banner strip.
		files.put("/locker/banner/2.png", Packages.png(320, 100, 0x00BCD4));
		banners.add(map("id", 2L, "bannerName", "Sea", "position", 2, "action", 1, "actionParams", "1002",
				"imageUrl", RES + "/locker/banner/2.png", "createTime", 1700000000000L, "overTime", 4102444800000L));
		files.put("/locker/logo/1.png", Packages.png(96, 96, 0x3F51B5));
		launcherImages.add(map("id", "1", "imageUrl", RES + "/locker/logo/1.png", "fileSize",
				(long) files.get("/locker/logo/1.png").length, "startDate", 0L, "endDate", 4102444800000L));
		hosts.add(map("host", "res.example", "bandwidth", 100));
		addMessage("Welcome", "New scenes are in the store.");
		byte[] apk = "placeholder apk of the next release".getBytes();
		files.put("/locker/client/release.apk", apk);
		release.put("versionNumber", 300L);
		release.put("versionName", "3.0");
		release.put("instruction", "Scenes load faster.");
		release.put("forceUpdate", false);
		release.put("channel", "");
		release.put("downUrl", RES + "/locker/client/release.apk");
		release.put("fileSize", (long) apk.length);
		release.put("checksum", md5(apk));
	}

	private void addWidget(String category, String code, String name, int type, int color) {
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		// The app adds its own widget.ini when it repacks the download: the package holds the
		// widget's script (binFile, which the editor applies) with the files it names, as the
		// built-in DIY scene has them: a slide unlock, or a time-and-date group with its styles.
		if (type == 2) {
			entries.put(code + ".bin", Packages.utf("{\"objType\":9029,\"objId\":1,\"layer\":100,\"x\":0,\"y\":600,"
					+ "\"topDown\":true,\"canTouch\":true,\"canMove\":true,\"mode\":2,"
					+ "\"mUnlockFileName\":\"MUnlockSlide.bin\",\"mWidth\":480,\"mHeight\":160,\"mSpacingLeft\":0,"
					+ "\"mSpacingRight\":0,\"mSpacingTop\":0,\"mSpacingBottom\":0}"));
			entries.put("MUnlockSlide.bin", asset("Scene1/200000/MUnlockSlide.bin"));
			entries.put("spark.png", asset("Scene1/200000/spark.png"));
		} else if (type == 3 || type == 4) {
			// A click effect (the editor's type-9508 element) or a sprite (10001): an animation drawn
			// here from the item. A click effect rests on a frame of its colour (action 0), and a
			// touch on its area (centred on its x, as its frames are) plays action 1 once: shades of
			// that colour, one more than the item's number (W301 two frames, W302 three). A sprite
			// loops its colour and as many shades as its number (W401 two frames, W402 three). A
			// tapped sprite says greetings of its say type, on the DIY scene those of the channel
			// chosen from its handle.
			int[] frames = new int[Integer.parseInt(code.substring(2)) + 1];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = color ^ (0x3F3F3F * (type == 3 ? i + 1 : i) & 0xFFFFFF);
			}
			entries.put(code + ".bin", Packages.utf(type == 3
					? "{\"objType\":9508,\"objId\":1,\"layer\":300,\"x\":240,\"y\":300,\"topDown\":true,"
							+ "\"canTouch\":true,\"positiveFileName\":\"" + code + "_fx.bin\",\"defActoinId\":0,"
							+ "\"rndActionList\":[1]}"
					: "{\"objType\":10001,\"objId\":1,\"layer\":400,\"x\":240,\"y\":200,\"topDown\":true,"
							+ "\"canTouch\":true,\"fileName\":\"" + code + "_fx.bin\",\"sayType\":1}"));
			if (type == 3) {
				Packages.sprite(entries, "", code + "_fx", 64, 64, -32, new int[] {color}, frames);
			} else {
				Packages.sprite(entries, "", code + "_fx", 48, 48, frames);
			}
		} else if (type == 5) {
			// A decoration: a plain image in the item's colour, centred on its x (anchor 17, as the
			// editor's hit test takes it), at an id above 100000 of its own (the ids the editor saves
			// its place under), one beside the other.
			int id = 100000 + Integer.parseInt(code.substring(2));
			entries.put(code + ".bin", Packages.utf("{\"objType\":1000,\"objId\":" + id + ",\"layer\":" + id
					+ ",\"x\":" + (80 * (id - 100000) - 20) + ",\"y\":150,\"anchor\":17,\"topDown\":true,\"canTouch\":true,"
					+ "\"canMove\":true,\"positiveFileName\":\"" + code + "_deco.png\"}"));
			entries.put(code + "_deco.png", Packages.png(40, 40, color));
		} else {
			entries.put(code + ".bin", asset("Scene1/110000/diy_timedate_v10.bin"));
			for (String style : new String[] {"MEleDiyTime1.bin", "MEleDiyTime2.bin", "MEleDiyDate1.bin",
					"MEleDiyDate2.bin"}) {
				entries.put(style, asset("Scene1/110000/" + style));
			}
		}
		entries.put(code + ".png", Packages.png(64, 64, color));
		byte[] zip = Packages.zip(entries);
		files.put("/locker/widget/" + code + ".zip", zip);
		files.put("/locker/widget/" + code + ".png", Packages.png(64, 64, color));
		widgets.add(map("categoryCode", category, "widgetCode", code, "widgetName", name, "widgetType", type,
				"binFile", code + ".bin", "intr", name, "minKernel", 14, "resSize", (long) zip.length,
				"resUrl", RES + "/locker/widget/" + code + ".zip", "resVersion", 1,
				"widgetPicture", RES + "/locker/widget/" + code + ".png", "createTime", 1700000000000L));
	}

	/** A file of the app's own assets (the server runs in the project folder). */
	private static byte[] asset(String path) {
		try {
			return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets", path));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds a system message; get_new hands it to clients whose sinceId is below its id. */
	public synchronized Map<String, Object> addMessage(String title, String content) {
		Map<String, Object> m = map("id", nextId++, "title", title, "content", content, "action", 0,
				"actionParams", "", "createTime", System.currentTimeMillis());
		messages.add(m);
		return m;
	}

	/** Answers the feedback with this id; get_reply then returns it to its user. */
	public synchronized boolean replyFeedback(long id, String reply) {
		for (Map<String, Object> f : feedbacks) {
			if (((Long) f.get("id")) == id) {
				f.put("replyContent", reply);
				f.put("replyTime", System.currentTimeMillis());
				return true;
			}
		}
		return false;
	}

	public synchronized Scene scene(long code) {
		for (Scene s : scenes) {
			if (s.code == code) {
				return s;
			}
		}
		return null;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * The scenes' scripts, stubs/server/scenes.json: under "all" those of every scene, under a
	 * scene's code those it adds. "elements" are what the root bin loads, "files" the scripts
	 * that others name (the background, the unlock and the side bar's app page), "sprites" the
	 * animations that sprite scripts name ("photoSprites" the same in a photo sprite's form),
	 * "drawnSprites" those drawn here in solid colours.
	 */
	private static JsonObject scripts;

	private static synchronized JsonObject scripts() {
		if (scripts == null) {
			try {
				scripts = JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
						java.nio.file.Paths.get("stubs/server/scenes.json")), java.nio.charset.StandardCharsets.UTF_8))
						.getAsJsonObject();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return scripts;
	}

	/**
	 * The scene package in the built-in scene's form: scene.ini, SCRIPT/root.bin with the
	 * scene's scripts, and under IMAGE a plain image for each file they name (the wallpaper in
	 * the scene's colour) and the scene's icons.
	 */
	static byte[] buildPackage(Scene s) {
		Map<String, byte[]> e = new LinkedHashMap<String, byte[]>();
		e.put("scene.ini", ini(s).getBytes(java.nio.charset.StandardCharsets.UTF_8));
		List<String> names = new ArrayList<String>();
		List<Integer> types = new ArrayList<Integer>();
		Set<String> images = new LinkedHashSet<String>();
		for (String part : new String[] {"all", String.valueOf(s.code)}) {
			JsonObject scene = scripts().getAsJsonObject(part);
			for (String kind : scene == null ? new String[0] : new String[] {"elements", "files"}) {
				for (Map.Entry<String, JsonElement> bin : scene.getAsJsonObject(kind).entrySet()) {
					e.put("SCRIPT/" + bin.getKey(), Packages.utf(bin.getValue().toString()));
					images(bin.getValue(), images);
					if (kind.equals("elements")) {
						names.add(bin.getKey());
						types.add(bin.getValue().getAsJsonObject().get("objType").getAsInt());
					}
				}
			}
			// "sprites": animations of the app's own (assets/LOC_SPRITE), one page each, under SPRITE.
			for (JsonElement sprite : scene == null || !scene.has("sprites") ? new com.google.gson.JsonArray()
					: scene.getAsJsonArray("sprites")) {
				for (String file : new String[] {".bin", "_0.bin", ".sp"}) {
					e.put("SPRITE/" + sprite.getAsString() + file, asset("LOC_SPRITE/" + sprite.getAsString() + file));
				}
			}
			// "photoSprites": like "sprites", stored as a photo sprite: its page says photo mode (the byte
			// after its first) and its image's bytes run backwards.
			for (JsonElement sprite : scene == null || !scene.has("photoSprites") ? new com.google.gson.JsonArray()
					: scene.getAsJsonArray("photoSprites")) {
				String name = "SPRITE/" + sprite.getAsString();
				byte[] page = asset("LOC_" + name + "_0.bin");
				page[1] = 1;
				byte[] image = asset("LOC_" + name + ".sp");
				byte[] backwards = new byte[image.length];
				for (int i = 0; i < image.length; i++) {
					backwards[i] = image[image.length - 1 - i];
				}
				e.put(name + ".bin", asset("LOC_" + name + ".bin"));
				e.put(name + "_0.bin", page);
				e.put(name + ".sp", backwards);
			}
			// "drawnSprites": name to the colours of its frames, drawn here as 48 x 48 squares.
			for (Map.Entry<String, JsonElement> sprite : scene == null || !scene.has("drawnSprites")
					? new LinkedHashMap<String, JsonElement>().entrySet() : scene.getAsJsonObject("drawnSprites").entrySet()) {
				int[] colours = StubServer.GSON.fromJson(sprite.getValue(), int[].class);
				Packages.sprite(e, "SPRITE/", sprite.getKey(), 48, 48, colours);
			}
		}
		JsonObject root = StubServer.GSON.toJsonTree(map("senceBackFileName", "MEleBack.bin",
				"senceBackType", 1500, "loadNewFile", names, "loadNewType", types, "newUnLockFileName",
				"MUnlockRoot.bin", "scapeMode", 2, "diyMode", 0, "edit", false, "refreshTime", s.updateTime))
				.getAsJsonObject();
		// A scene's "root" holds the root fields it sets otherwise (an editable scene, its DIY mode).
		JsonObject own = scripts().getAsJsonObject(String.valueOf(s.code));
		for (Map.Entry<String, JsonElement> f : own != null && own.has("root") ? own.getAsJsonObject("root").entrySet()
				: new LinkedHashMap<String, JsonElement>().entrySet()) {
			root.add(f.getKey(), f.getValue());
		}
		// The root names images too: the thumbnails of its element list.
		images(root, images);
		e.put("SCRIPT/root.bin", Packages.utf(root.toString()));
		for (String image : images) {
			e.put("IMAGE/" + image, image.equals("wallpaper.png") ? Packages.png(48, 80, s.color)
					: Packages.png(32, 32, 0x404040 + (image.hashCode() & 0x7F7F7F)));
		}
		e.put("IMAGE/sceneIcon.png", Packages.png(60, 100, s.color));
		e.put("IMAGE/microSceneIcon.png", Packages.png(30, 50, s.color));
		return Packages.zip(e);
	}


	/** Adds each image file that the script names. */
	private static void images(JsonElement json, Set<String> into) {
		if (json.isJsonArray()) {
			for (JsonElement x : json.getAsJsonArray()) {
				images(x, into);
			}
		} else if (json.isJsonObject()) {
			for (Map.Entry<String, JsonElement> x : json.getAsJsonObject().entrySet()) {
				images(x.getValue(), into);
			}
		} else if (json.isJsonPrimitive() && json.getAsString().endsWith(".png")) {
			into.add(json.getAsString());
		}
	}

	static String ini(Scene s) {
		return "sceneId=" + s.code + "\nsceneZName=" + s.zhName + "\nsceneEName=" + s.enName + "\nauthorId="
				+ s.designer + "\nauthorName=" + s.designerName + "\nmicroiconName=microSceneIcon.png\n"
				+ "iconName=sceneIcon.png\nfuncType=0\nnewCount=0\nupdateCount=0\nacceptKernel=14\n"
				+ "severResVersion=" + s.resVersion + "\nsceneTotalSize=0\nupdateTime=" + s.updateTime
				+ "\nsceneType=0\nintro=" + s.enName + " scene.\nchannel=0\nhasFairy=0\n";
	}

	private Map<String, Object> brief(Scene s) {
		return map("sceneCode", s.code, "zhName", s.zhName, "enName", s.enName, "funcType", 0, "sceneType", 0,
				"resVersion", s.resVersion, "updateTime", s.updateTime, "iconMicro",
				RES + "/locker/img/scene" + s.code + "_micro.png", "votes", s.voters.size(), "downloads",
				s.downloads + s.reportedDownloads);
	}

	private Map<String, Object> detail(Scene s) {
		return map("sceneCode", s.code, "zhName", s.zhName, "enName", s.enName, "authorId", (long) s.designer,
				"authorName", s.designerName, "channel", 0L, "intro", s.enName + " scene.", "funcType", 0,
				"sceneType", 0, "hasFairy", false, "resVersion", (long) s.resVersion,
				"totalSize", (long) s.pkg().length, "updateTime", s.updateTime, "votes", s.voters.size(),
				"nCount", (long) s.downloads + s.reportedDownloads, "uCount", 0L,
				"previewPicUrl", RES + "/locker/img/scene" + s.code + "_preview.png",
				"detailPictUrl", RES + "/locker/img/scene" + s.code + "_detail.png");
	}

	private Map<String, Object> list(String key, List<?> items) {
		Map<String, Object> r = StubServer.ok();
		r.put(key, items);
		return r;
	}

	private List<Map<String, Object>> briefs(List<Scene> list) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Scene s : list) {
			out.add(brief(s));
		}
		return out;
	}

	private Reply pagedScenes(String key, List<Scene> all, Received req) {
		long pageNum = StubServer.num(req, "pageNum", 1);
		long pageSize = StubServer.num(req, "pageSize", 20);
		Map<String, Object> r = list(key, briefs(StubServer.page(all, pageNum, pageSize)));
		r.put("totalPage", StubServer.pages(all.size(), pageSize));
		return Reply.json(r);
	}

	private Reply fail(int status, String message) {
		return Reply.json(StubServer.result(status, message));
	}

	@Override
	public synchronized Reply answer(Received req, String range) throws IOException {
		String p = req.path;
		if (!p.startsWith("/locker/api/")) {
			return file(req, range);
		}
		p = p.substring("/locker/api/".length());
		switch (p) {
			case "v2/scene/list":
				return pagedScenes("sceneList", scenes, req);
			case "v2/scene/by_label": {
				List<Scene> l = new ArrayList<Scene>();
				for (Scene s : scenes) {
					if (s.label == StubServer.num(req, "labelCode", -1)) {
						l.add(s);
					}
				}
				return pagedScenes("sceneList", l, req);
			}
			case "v2/scene/listByDesigner": {
				List<Scene> l = new ArrayList<Scene>();
				for (Scene s : scenes) {
					if (s.designer == StubServer.num(req, "designerCode", -1)) {
						l.add(s);
					}
				}
				return pagedScenes("scenes", l, req);
			}
			case "v2/scene/codeListByDesigner": {
				List<Long> codes = new ArrayList<Long>();
				for (Scene s : byVotes()) {
					if (s.designer == StubServer.num(req, "designerCode", -1)) {
						codes.add(s.code);
					}
				}
				return Reply.json(list("codeList", codes));
			}
			case "v2/subject/scene/list": {
				List<Scene> l = new ArrayList<Scene>();
				for (Scene s : scenes) {
					if (s.subject == StubServer.num(req, "subjectId", -1)) {
						l.add(s);
					}
				}
				return Reply.json(list("scenes", briefs(l)));
			}
			case "v2/scene/listBySceneCodes": {
				List<Scene> l = new ArrayList<Scene>();
				for (String c : split(req.param("sceneCodes"))) {
					Scene s = scene(parse(c));
					if (s != null) {
						l.add(s);
					}
				}
				return Reply.json(list("scenes", briefs(l)));
			}
			case "v2/scene/show": {
				Scene s = scene(StubServer.num(req, "sceneCode", -1));
				if (s == null) {
					return fail(40103, "scene does not exist");
				}
				Map<String, Object> r = StubServer.ok();
				r.put("scene", detail(s));
				StringBuilder rec = new StringBuilder();
				for (Scene o : scenes) {
					if (o != s && (o.label == s.label || o.designer == s.designer)) {
						rec.append(rec.length() == 0 ? "" : ",").append(o.code);
					}
				}
				r.put("recommendSceneCodes", rec.toString());
				return Reply.json(r);
			}
			case "scene/update_res": {
				Scene s = scene(StubServer.num(req, "code", -1));
				if (s == null) {
					return fail(40103, "scene does not exist");
				}
				Map<String, Object> r = StubServer.ok();
				r.put("acceptKernel", 14L);
				r.put("resVersion", (long) s.resVersion);
				r.put("type", 1);
				List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
				res.add(map("sceneCode", s.code, "resType", 0, "resUrl", s.packageUrl(), "resSize",
						(long) s.pkg().length, "resVersion", (long) s.resVersion));
				r.put("resList", res);
				return Reply.json(r);
			}
			case "scene/update_download": {
				Scene s = scene(StubServer.num(req, "code", -1));
				if (s == null) {
					return fail(40103, "scene does not exist");
				}
				s.reportedDownloads++;
				return Reply.json(StubServer.ok());
			}
			case "v2/sceneComment/listBySceneCode": {
				Scene s = scene(StubServer.num(req, "sceneCode", -1));
				if (s == null) {
					return fail(40103, "scene does not exist");
				}
				long pageSize = StubServer.num(req, "pageSize", 10);
				Map<String, Object> r = list("comments",
						StubServer.page(s.comments, StubServer.num(req, "pageNum", 1), pageSize));
				r.put("totalPage", StubServer.pages(s.comments.size(), pageSize));
				return Reply.json(r);
			}
			case "v2/sceneComment/save": {
				Scene s = scene(StubServer.num(req, "sceneCode", -1));
				String detail = req.param("commentDetail");
				if (s == null || StubServer.blank(detail)) {
					return fail(40001, "sceneCode or commentDetail missing");
				}
				s.comments.add(0, map("commentTime", System.currentTimeMillis(), "commenter",
						StubServer.blank(req.param("commenter")) ? "" : req.param("commenter"), "commenterProp", 0,
						"detail", detail, "userId", req.param("userId")));
				return Reply.json(StubServer.ok());
			}
			case "v2/sceneVote/operate": {
				Scene s = scene(StubServer.num(req, "sceneCode", -1));
				String user = req.param("userId");
				if (s == null || StubServer.blank(user)) {
					return fail(40001, "sceneCode or userId missing");
				}
				// vote=1 is a like, vote=2 takes it back.
				if (StubServer.num(req, "vote", 1) == 1) {
					s.voters.add(user);
				} else {
					s.voters.remove(user);
				}
				return Reply.json(StubServer.ok());
			}
			case "v2/sceneVote/listByUserId": {
				List<Integer> codes = new ArrayList<Integer>();
				for (Scene s : scenes) {
					if (s.voters.contains(req.param("userId"))) {
						codes.add((int) s.code);
					}
				}
				return Reply.json(list("sceneCodes", codes));
			}
			case "label/list": {
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (Map.Entry<Integer, String> e : labels.entrySet()) {
					String img = "/locker/img/label" + e.getKey() + ".png";
					files.put(img, Packages.png(48, 48, 0x8BC34A * e.getKey() & 0xffffff));
					l.add(map("labelCode", e.getKey(), "labelName", e.getValue(), "labelSort", e.getKey(),
							"labelImage", RES + img));
				}
				return Reply.json(list("labelDataList", l));
			}
			case "v2/designer/list": {
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (Map.Entry<Integer, String[]> e : designers.entrySet()) {
					String img = RES + "/locker/img/designer" + e.getKey() + ".png";
					l.add(map("designerCode", e.getKey(), "designerName", e.getValue()[0], "introduction",
							e.getValue()[1], "headUrl", img, "columnUrl", img, "backgroundUrl", img,
							"forumUrl", "http://portal.example"));
				}
				return Reply.json(list("designers", l));
			}
			case "v2/subject/list": {
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (Map.Entry<Integer, String> e : subjects.entrySet()) {
					l.add(map("id", (long) e.getKey(), "name", e.getValue(), "iconUrl",
							RES + "/locker/img/subject" + e.getKey() + ".png", "subjectDesc", e.getValue(),
							"subjectType", 1, "subjectPosition", e.getKey(), "timeSensitive", "0"));
				}
				return Reply.json(list("subjects", l));
			}
			case "v2/keyword/list": {
				List<String> l = new ArrayList<String>();
				for (Scene s : byDownloads()) {
					l.add(s.enName);
				}
				return Reply.json(list("keywords", l));
			}
			case "v2/sceneKeyword/list": {
				long since = StubServer.num(req, "sinceVersion", 0);
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (Scene s : scenes) {
					if (s.updateTime > since) {
						l.add(map("sceneCode", s.code, "sceneName", s.zhName, "sceneAuthor", s.designerName,
								"sceneKeys", s.zhName + "," + s.enName + "," + labels.get(s.label),
								"lowestKernel", 14L, "currVersion", s.updateTime));
					}
				}
				return Reply.json(list("keywords", l));
			}
			case "v2/widget/category":
				return Reply.json(list("widgetCategorys", categories));
			case "v2/widget/listByCategory": {
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> w : widgets) {
					if (w.get("categoryCode").equals(req.param("code"))) {
						l.add(w);
					}
				}
				long pageSize = StubServer.num(req, "pageSize", 20);
				Map<String, Object> r = list("widgets", StubServer.page(l, StubServer.num(req, "pageNum", 1), pageSize));
				r.put("totalPage", StubServer.pages(l.size(), pageSize));
				return Reply.json(r);
			}
			case "v2/widget/listByCodes": {
				List<String> codes = split(req.param("codes"));
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> w : widgets) {
					if (codes.contains(w.get("widgetCode"))) {
						l.add(w);
					}
				}
				Map<String, Object> r = list("widgets", l);
				r.put("totalPage", 1);
				return Reply.json(r);
			}
			case "v2/fontlib/list":
				return Reply.json(list("fonts", fonts));
			case "banner/get_new": {
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> b : banners) {
					if (((Integer) b.get("position")) == StubServer.num(req, "position", 1)) {
						l.add(b);
					}
				}
				Map<String, Object> r = list("bannerList", l);
				r.put("position", (int) StubServer.num(req, "position", 1));
				return Reply.json(r);
			}
			case "v2/message/get_new": {
				long since = StubServer.num(req, "sinceId", 0);
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> m : messages) {
					if ((Long) m.get("id") > since) {
						l.add(m);
					}
				}
				return Reply.json(list("messageList", l));
			}
			case "feedback/send": {
				String content = req.param("content");
				if (StubServer.blank(content)) {
					return fail(40001, "content missing");
				}
				Map<String, Object> f = map("id", nextId++, "userId", req.param("userId"), "title",
						req.param("title"), "content", content, "contact", req.param("contact"), "phone",
						req.param("phone"), "osVer", req.param("osVer"), "verNum", req.param("verNum"), "verType",
						req.param("verType"), "feedbackTime", System.currentTimeMillis(), "replyTime", 0L,
						"replyContent", null);
				feedbacks.add(f);
				Map<String, Object> r = StubServer.ok();
				r.put("id", f.get("id"));
				r.put("userId", req.param("userId"));
				return Reply.json(r);
			}
			case "feedback/get_reply": {
				long start = StubServer.num(req, "startId", 0);
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> f : feedbacks) {
					// The user's feedback from startId on, answered or not: the app tells them
					// apart by the reply.
					if (String.valueOf(f.get("userId")).equals(req.param("userId")) && (Long) f.get("id") > start) {
						l.add(f);
					}
				}
				return Reply.json(list("feedbackDataList", l));
			}
			case "client/update": {
				// The callers send a product code and the version; the version is the numeric one
				// of num and type (type is a language in HttpSender's own naming).
				String type = req.param("type");
				long current = type != null && type.trim().matches("\\d+") ? StubServer.num(req, "type", 0)
						: StubServer.num(req, "num", 0);
				Map<String, Object> r = StubServer.ok();
				r.putAll(release);
				r.put("needUpdate", current < (Long) release.get("versionNumber"));
				return Reply.json(r);
			}
			case "qq/getUpdateInfo": {
				Map<String, Object> r = StubServer.ok();
				r.putAll(qqUpdate);
				return Reply.json(r);
			}
			case "user/activate":
			case "user/login": {
				String device = req.param("deviceId");
				if (StubServer.blank(device)) {
					return fail(40001, "deviceId missing");
				}
				String user = users.get(device);
				if (user == null) {
					user = "U" + (100000 + users.size() + 1);
					users.put(device, user);
				}
				Map<String, Object> r = StubServer.ok();
				r.put("userId", user);
				r.put("code", user);
				r.put("createTime", System.currentTimeMillis());
				r.put("userLoginData", map("userId", user));
				return Reply.json(r);
			}
			case "user/confirm":
				return Reply.json(users.containsValue(req.param("uid")) ? StubServer.ok()
						: StubServer.result(40105, "unknown user"));
			case "user/checkin": {
				checkins.add(new LinkedHashMap<String, String>(req.params));
				return Reply.json(StubServer.ok());
			}
			case "greetings/getValidGreetingTypeList": {
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (Map.Entry<Integer, String> e : greetingTypes.entrySet()) {
					l.add(map("greetingsTypeNumber", e.getKey(), "greetingsTypeName", e.getValue()));
				}
				return Reply.json(list("greetingTypeList", l));
			}
			case "greetings/getGreetings": {
				List<String> all = greetings.get((int) StubServer.num(req, "type", 1));
				all = all == null ? Collections.<String>emptyList() : all;
				int offset = (int) Math.min(all.size(), Math.max(0, StubServer.num(req, "offset", 0)));
				int limit = (int) StubServer.num(req, "limit", 20);
				return Reply.json(list("greetingsList", new ArrayList<String>(
						all.subList(offset, Math.min(all.size(), offset + Math.max(0, limit))))));
			}
			case "v2/failyDrivel/listBySceneCode": {
				List<Long> ids = new ArrayList<Long>();
				if (scene(StubServer.num(req, "sceneCode", -1)) != null) {
					ids.add(StubServer.num(req, "sceneCode", -1));
				}
				return Reply.json(list("drivelIds", ids));
			}
			case "v2/failyDrivel/list": {
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (String id : split(req.param("drivelIds"))) {
					Scene s = scene(parse(id));
					if (s != null) {
						l.add(drivel(s));
					}
				}
				return Reply.json(list("drivels", l));
			}
			case "v2/scene/theme/imgs": {
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				Scene s = scene(StubServer.num(req, "sceneCode", -1));
				if (s != null) {
					l.add(map("themeId", s.code, "drivelIds", Collections.singletonList(s.code), "imageUrl",
							RES + "/locker/img/scene" + s.code + "_theme.png"));
				}
				return Reply.json(list("imgs", l));
			}
			case "v2/scene/theme/imgInfos": {
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (String id : split(req.param("themeIds"))) {
					Scene s = scene(parse(id));
					if (s != null) {
						String url = RES + "/locker/img/scene" + s.code + "_theme.png";
						l.add(map("themeId", s.code, "imageUrl", url, "url", url, "name", "scene" + s.code
								+ "_theme.png", "start", 0L, "end", 4102444800000L));
					}
				}
				return Reply.json(list("imgs", l));
			}
			case "base/launcher/get_new": {
				// The last image of those shown now that the client does not hold yet (it sends
				// the id of the one it has).
				Map<String, Object> r = StubServer.ok();
				long now = System.currentTimeMillis();
				for (Map<String, Object> l : launcherImages) {
					if ((Long) l.get("startDate") <= now && now <= (Long) l.get("endDate")
							&& !l.get("id").equals(req.param("id"))) {
						r.put("launcherImage", l);
					}
				}
				return Reply.json(r);
			}
			case "base/host":
				return Reply.json(list("hosts", hosts));
			case "app/position/list":
				return Reply.json(list("appPositionList", apps));
			case "app/listByIds": {
				List<String> ids = split(req.param("ids"));
				List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> a : apps) {
					if (ids.contains(String.valueOf(a.get("id")))) {
						l.add(a);
					}
				}
				return Reply.json(list("appList", l));
			}
			case "app/interest/ids": {
				List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> a : apps) {
					infos.add(map("id", a.get("id"), "position", a.get("position")));
				}
				List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> b : banners) {
					ads.add(map("id", b.get("id"), "position", b.get("position"), "tauchAction",
							String.valueOf(b.get("action")), "actionParams", b.get("actionParams"), "iconUrl",
							b.get("imageUrl"), "title", b.get("bannerName")));
				}
				Map<String, Object> r = list("infos", infos);
				r.put("ads", ads);
				r.put("currVersion", (long) (apps.size() * 31 + banners.size()));
				return Reply.json(r);
			}
			default:
				return null;
		}
	}

	private Map<String, Object> drivel(Scene s) {
		List<Map<String, Object>> btns = new ArrayList<Map<String, Object>>();
		btns.add(map("btnIndex", 0, "btnName", "Open", "action", 1, "actionParams", String.valueOf(s.code)));
		return map("drivelId", s.code, "title", s.enName, "content", "Hello from " + s.enName, "imageUrl",
				RES + "/locker/img/scene" + s.code + "_theme.png", "btns", btns);
	}

	/** Serves the package, image and other files under res.example. */
	Reply file(Received req, String range) {
		String p = req.path;
		if (p.startsWith("/locker/scene/")) {
			boolean jpg = p.endsWith(".jpg");
			String name = jpg ? p.substring(0, p.length() - 4) : p;
			if (name.endsWith(".zip")) {
				Scene s = scene(parse(name.substring("/locker/scene/".length(), name.length() - 4)));
				if (s == null) {
					return null;
				}
				if (Packages.fromStart(req.method, range)) {
					s.downloads++;
				}
				byte[] data = jpg ? Packages.jpgWrap(s.pkg()) : s.pkg();
				return Packages.serve(jpg ? "image/jpeg" : "application/zip", data, range);
			}
		}
		if (p.startsWith("/locker/img/") && p.endsWith(".png")) {
			int color = 0x9E9E9E;
			String n = p.substring("/locker/img/".length());
			if (n.startsWith("scene")) {
				String digits = n.substring(5).replaceAll("[^0-9].*$", "");
				Scene s = scene(parse(digits));
				if (s == null) {
					return null;
				}
				color = s.color;
			}
			return Packages.serve("image/png", Packages.png(40, 40, color), range);
		}
		String base = p.endsWith(".jpg") && files.containsKey(p.substring(0, p.length() - 4))
				? p.substring(0, p.length() - 4) : p;
		byte[] data = files.get(base);
		if (data == null) {
			return null;
		}
		if (base != p) {
			data = Packages.jpgWrap(data);
		}
		return Packages.serve(p.endsWith(".png") ? "image/png" : "application/octet-stream", data, range);
	}

	private List<Scene> byVotes() {
		List<Scene> l = new ArrayList<Scene>(scenes);
		Collections.sort(l, new Comparator<Scene>() {
			@Override
			public int compare(Scene a, Scene b) {
				return b.voters.size() - a.voters.size();
			}
		});
		return l;
	}

	private List<Scene> byDownloads() {
		List<Scene> l = new ArrayList<Scene>(scenes);
		Collections.sort(l, new Comparator<Scene>() {
			@Override
			public int compare(Scene a, Scene b) {
				return (b.downloads + b.reportedDownloads) - (a.downloads + a.reportedDownloads);
			}
		});
		return l;
	}

	static String md5(byte[] data) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : java.security.MessageDigest.getInstance("MD5").digest(data)) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static List<String> split(String csv) {
		List<String> out = new ArrayList<String>();
		if (csv != null) {
			for (String s : csv.split("[,;|]")) {
				if (!s.trim().isEmpty()) {
					out.add(s.trim());
				}
			}
		}
		return out;
	}

	static long parse(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
