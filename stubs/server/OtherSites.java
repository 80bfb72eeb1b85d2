/*
 * Part of the stand-in for the app's servers: every host but lock.vendor.example and
 * diy.vendor.example. Weather (weather.vendor.example), the article feed (feed.vendor.example,
 * feed.example), statistics (dc/de/dr.analytics.example, logs.example: bodies kept as sent), the
 * rewards SDK's servers (api.*.example: accounts, points, captchas, the home's settings; it holds
 * no ads) and the files and share images on res.example. Any other path answers 404.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import server.StubServer.Received;
import server.StubServer.Reply;

public final class OtherSites implements StubServer.Site {

	private final StubServer server;

	/** Articles of the feed, by id. */
	public final Map<Long, Map<String, Object>> articles = new LinkedHashMap<Long, Map<String, Object>>();
	final Map<Long, Set<String>> likers = new LinkedHashMap<Long, Set<String>>();
	/** Statistics bodies, per path, in the order received. */
	public final Map<String, List<byte[]>> statistics = new LinkedHashMap<String, List<byte[]>>();
	/** Event collect rules handed out by the rule path: {type, start, end}. */
	public final List<Map<String, Object>> rules = new ArrayList<Map<String, Object>>();
	/** Rewards accounts by uid: uid, user_id, tid, phone, password, points. */
	public final Map<String, Map<String, Object>> accounts = new LinkedHashMap<String, Map<String, Object>>();
	/** Captchas sent, by phone. */
	public final Map<String, String> captchas = new LinkedHashMap<String, String>();
	/** Cities by weather id. */
	public final Map<String, String> cities = new LinkedHashMap<String, String>();
	/** The rewards home's settings for every user: its menu, the lock-screen earning and the tips. */
	public final Map<String, Object> home = new LinkedHashMap<String, Object>();

	OtherSites(StubServer server) {
		this.server = server;
		// Mode 1: a full-width card (the banner); 2: a column card with its picture and title;
		// 3: a column card of coloured text.
		String[][] defs = {{"Valley festival", "Music in the valley all weekend.", "1"},
				{"Morning light", "Sun on the hills.", "2"}, {"Harbour", "Boats come in at dusk.", "2"},
				{"Old town", "Narrow streets and tiled roofs.", "3"}, {"Forest walk", "A path under tall trees.", "2"}};
		for (int i = 0; i < defs.length; i++) {
			long id = 501 + i;
			articles.put(id, LockApi.map("id", id, "title", defs[i][0], "words", defs[i][1],
					"mode", Integer.parseInt(defs[i][2]), "picWidth", 200, "picHeight", 120 + 40 * (i % 2),
					"pichttp", "http://feed.example/img/" + id + ".png",
					"likes", 0, "source", "Feed", "tags", "travel", "oldTitle", defs[i][0], "articleLink",
					"http://feed.example/article/" + id + ".html", "publishTime", 1700000000000L + id * 3600000L,
					"touchAction", 0, "actionParams", ""));
			likers.put(id, new LinkedHashSet<String>());
		}
		rules.add(LockApi.map("type", 1, "start", 0, "end", 24));
		cities.put("2151330", "Beijing");
		cities.put("2151849", "Shanghai");
		server.lock.files.put("/locker/menu/1.png", Packages.png(48, 48, 0xFFC107));
		home.putAll(LockApi.map("act", "", "activity", "", "status", 1, "menus", new ArrayList<Object>(Arrays.asList(
				LockApi.map("kind", 1, "title", "Exchange", "url", "http://www.appserver.example/exchange/index", "icon",
						LockApi.RES + "/locker/menu/1.png", "cdn", 1))),
				"lockearn", LockApi.map("on", 1, "i", 60, "m", 10, "p", "1", "s", "0", "v", "0"),
				"bindtip", "Bind a phone to keep your points.", "wallratio", LockApi.map("domob", "1.0")));
	}

	@Override
	public synchronized Reply answer(Received req, String range) throws IOException {
		String h = req.host;
		String p = req.path;
		if (h.equals("weather.vendor.example")) {
			return weather(req);
		}
		if (h.equals("feed.vendor.example") || h.equals("feed.example")) {
			return feed(req, range);
		}
		if (h.endsWith("analytics.example") || h.equals("logs.example")) {
			return statistics(req);
		}
		if (h.equals("res.example")) {
			if (p.startsWith("/locker/share/scene") && p.endsWith(".jpg")) {
				LockApi.Scene s = server.lock.scene(LockApi.parse(p.substring(19).replaceAll("_.*$", "")));
				return s == null ? null : Packages.serve("image/png", Packages.png(120, 200, s.color), range);
			}
			// The downloader swaps the host of any file URL for one of base/host's list (res.example).
			return req.path.startsWith("/store/file/") ? server.diy.answer(req, range) : server.lock.file(req, range);
		}
		if (h.startsWith("api.") && (h.endsWith("rewards.example") || h.endsWith("service.example")
				|| h.endsWith("sample-host.example") || h.endsWith("app-host.example")
				|| h.endsWith("taskservice.example") || h.endsWith("appserver.example"))) {
			return rewards(req);
		}
		return null;
	}

	// ---- weather ----

	private Reply weather(Received req) {
		String woeId = req.param("woeId");
		if (StubServer.blank(woeId) || !woeId.trim().matches("\\d+")) {
			return Reply.json(StubServer.result(40001, "woeId missing"));
		}
		String city = cities.containsKey(woeId) ? cities.get(woeId) : "City " + woeId;
		Calendar day = Calendar.getInstance(TimeZone.getDefault());
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long seed = Long.parseLong(woeId.length() > 12 ? woeId.substring(0, 12) : woeId);
		Map<String, Object> r = StubServer.ok();
		r.put("woeId", woeId);
		r.put("city", city);
		r.put("date", String.valueOf(day.getTimeInMillis()));
		if (req.path.endsWith("weatherlive")) {
			int t = temp(seed, day, 0, true);
			r.put("temperature", String.valueOf(t));
			r.put("temp", String.valueOf(t));
			r.put("weatherCode", String.valueOf(code(seed, day, 0)));
			r.put("weather", condition(code(seed, day, 0)));
			r.put("humidity", String.valueOf(40 + (int) (seed % 40)));
			r.put("windDirection", "N");
			r.put("windSpeed", String.valueOf(1 + seed % 5));
			r.put("aqi", String.valueOf(30 + seed % 90));
			r.put("updateTime", String.valueOf(System.currentTimeMillis()));
			return Reply.json(r);
		}
		String[] temps = new String[12];
		String[] codes = new String[12];
		String[] names = new String[12];
		String[] fl = new String[12];
		for (int i = 0; i < 12; i++) {
			temps[i] = String.valueOf(temp(seed, day, i / 2, i % 2 == 0));
			codes[i] = String.valueOf(code(seed, day, i / 2));
			names[i] = condition(code(seed, day, i / 2));
			fl[i] = "Level " + (1 + (seed + i) % 4);
		}
		r.put("week", String.valueOf(day.get(Calendar.DAY_OF_WEEK) - 1));
		r.put("temp", temps);
		r.put("weatherCode", codes);
		r.put("weather", names);
		r.put("fl", fl);
		r.put("weatherTitle", names[0] + " " + temps[1] + "~" + temps[0]);
		r.put("wind", "N " + (1 + seed % 5));
		r.put("dressingTip", Integer.parseInt(temps[0]) < 10 ? "Wear a coat." : "Light clothes will do.");
		return Reply.json(r);
	}

	private static int temp(long seed, Calendar day, int offset, boolean high) {
		int base = (int) (seed % 25) + (day.get(Calendar.DAY_OF_YEAR) + offset) % 7;
		return high ? base + 6 : base;
	}

	private static int code(long seed, Calendar day, int offset) {
		return (int) ((seed + day.get(Calendar.DAY_OF_YEAR) + offset) % 4);
	}

	private static String condition(int code) {
		return new String[] {"Sunny", "Cloudy", "Overcast", "Rain"}[code];
	}

	// ---- feed ----

	private Reply feed(Received req, String range) {
		String p = req.path;
		if (p.startsWith("/img/") && p.endsWith(".png")) {
			return articles.containsKey(LockApi.parse(p.substring(5, p.length() - 4)))
					? Packages.serve("image/png", Packages.png(200, 120, 0x00BCD4), range) : null;
		}
		if (p.startsWith("/article/") && p.endsWith(".html")) {
			Map<String, Object> a = articles.get(LockApi.parse(p.substring(9, p.length() - 5)));
			return a == null ? null : Reply.text(200, "text/html;charset=UTF-8",
					"<html><body><h1>" + a.get("title") + "</h1><p>" + a.get("words") + "</p></body></html>");
		}
		if (p.equals("/feed/api/article/list")) {
			Map<String, Object> list = new LinkedHashMap<String, Object>();
			Map<String, Object> banner = null;
			int i = 0;
			// The full-width article (the last one) is the banner; the others fill the
			// waterfall's two columns, in turn: L0, R0, L1, R1, ...
			for (Map<String, Object> a : articles.values()) {
				if ((Integer) a.get("mode") == 1) {
					banner = a;
				} else {
					list.put((i % 2 == 0 ? "L" : "R") + i / 2, a);
					i++;
				}
			}
			Map<String, Object> r = StubServer.ok();
			r.put("articles", list);
			r.put("banner", banner);
			r.put("fontSize", 14);
			return Reply.json(r);
		}
		if (p.equals("/api/article/detail") || p.equals("/feed/api/article/detail")) {
			Map<String, Object> a = articles.get(StubServer.num(req, "articleId", -1));
			if (a == null) {
				return Reply.json(StubServer.result(20002, "no such article"));
			}
			Map<String, Object> r = StubServer.ok();
			r.put("article", a);
			return Reply.json(r);
		}
		if (p.equals("/feed/api/article/like")) {
			long id = StubServer.num(req, "articleId", -1);
			if (!articles.containsKey(id) || StubServer.blank(req.param("userId"))) {
				return Reply.json(StubServer.result(20001, "articleId or userId missing"));
			}
			likers.get(id).add(req.param("userId"));
			articles.get(id).put("likes", likers.get(id).size());
			return Reply.json(StubServer.ok());
		}
		return null;
	}

	// ---- statistics ----

	private Reply statistics(Received req) {
		String key = req.host + req.path;
		List<byte[]> l = statistics.get(key);
		if (l == null) {
			l = new ArrayList<byte[]>();
			statistics.put(key, l);
		}
		Map<String, Object> r = StubServer.ok();
		r.put("content", "ok");
		r.put("date", String.valueOf(System.currentTimeMillis()));
		if (req.path.endsWith("/eventCollectRule/rule")) {
			r.put("rules", rules);
		} else if (req.path.endsWith("/write")) {
			l.add(req.body.length > 0 ? req.body
					: String.valueOf(req.params).getBytes(StandardCharsets.UTF_8));
			r.put("count", l.size());
		} else {
			return null;
		}
		return Reply.json(r);
	}

	// ---- rewards SDK ----

	private Map<String, Object> ups(int code, Object data, String err) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("data", data == null ? new LinkedHashMap<String, Object>() : data);
		if (err != null) {
			m.put("err", LockApi.map("msg", err));
		}
		return m;
	}

	private Map<String, Object> account(Received req) {
		String uid = req.param("uid");
		if (StubServer.blank(uid) && req.headers.get("cookie") != null) {
			String c = req.headers.get("cookie");
			uid = c.startsWith("ups_session=") ? c.substring(12) : null;
		}
		return uid == null ? null : accounts.get(uid);
	}

	private Map<String, Object> newAccount() {
		String n = String.valueOf(70000 + accounts.size() + 1);
		Map<String, Object> a = LockApi.map("uid", "u" + n, "user_id", n, "tid", "T" + n, "phone", null,
				"password", null, "points", 0L, "today", 0L, "notified", 0L);
		accounts.put("u" + n, a);
		return a;
	}

	private Reply rewards(Received req) {
		String p = req.path;
		Map<String, Object> a = account(req);
		Reply reply;
		switch (p) {
			case "/user/register":
				a = newAccount();
				reply = Reply.json(ups(0, LockApi.map("uid", a.get("uid"), "user_id", a.get("user_id")), null));
				break;
			case "/user/captchas": {
				String phone = req.param("phone");
				if (StubServer.blank(phone)) {
					return Reply.json(ups(1, null, "phone missing"));
				}
				captchas.put(phone, String.valueOf(1000 + Math.abs(phone.hashCode() + captchas.size()) % 9000));
				reply = Reply.json(ups(0, null, null));
				break;
			}
			case "/user/change/login": {
				String phone = req.param("phone");
				if (phone == null || !req.params.containsKey("captchas") || !req.param("captchas").equals(captchas.get(phone))) {
					return Reply.json(ups(1, null, "wrong captcha"));
				}
				if (a == null) {
					a = newAccount();
				}
				a.put("phone", phone);
				a.put("password", req.param("password"));
				captchas.remove(phone);
				reply = Reply.json(ups(0, LockApi.map("uid", a.get("uid"), "user_id", a.get("user_id")), null));
				break;
			}
			case "/user/login": {
				Map<String, Object> found = null;
				for (Map<String, Object> x : accounts.values()) {
					if (req.param("phone") != null && req.param("phone").equals(x.get("phone"))
							&& req.param("password") != null && req.param("password").equals(x.get("password"))) {
						found = x;
					}
				}
				if (found == null) {
					return Reply.json(ups(1, null, "wrong phone or password"));
				}
				a = found;
				reply = Reply.json(ups(0, LockApi.map("uid", a.get("uid"), "user_id", a.get("user_id")), null));
				break;
			}
			case "/reward/unlock": {
				if (a == null) {
					return Reply.json(ups(1, null, "not registered"));
				}
				long sum = 0;
				for (String earn : StubServer.blank(req.param("earns")) ? new String[0] : req.param("earns").split(",")) {
					String[] parts = earn.split("\\|");
					sum += parts.length == 2 ? Math.max(0, LockApi.parse(parts[1])) : 0;
				}
				a.put("points", (Long) a.get("points") + sum);
				a.put("today", (Long) a.get("today") + sum);
				reply = Reply.json(ups(0, LockApi.map("points", a.get("points")), null));
				break;
			}
			case "/probe": {
				Map<String, Object> found = null;
				for (Map<String, Object> x : accounts.values()) {
					if (String.valueOf(x.get("user_id")).equals(req.param("user_id"))) {
						found = x;
					}
				}
				if (found == null) {
					return Reply.json(ups(1, null, "unknown user"));
				}
				long gained = (Long) found.get("points") - (Long) found.get("notified");
				found.put("notified", found.get("points"));
				reply = Reply.json(ups(0, LockApi.map("code", gained > 0 ? 1 : 0, "msg",
						gained > 0 ? "{\"title\":\"Points\",\"note\":\"+" + gained + "\"}" : "", "interval", 60), null));
				break;
			}
			case "/user/home":
			case "/user/home/data":
			case "/user/fullfill": {
				if (a == null) {
					a = newAccount();
				}
				if (p.equals("/user/fullfill")) {
					for (String k : new String[] {"exid", "uic", "cno"}) {
						a.put(k, req.param(k));
					}
				}
				// The home: the settings the server holds for every user, with this account.
				Map<String, Object> data = new LinkedHashMap<String, Object>(home);
				data.putAll(LockApi.map("uid", a.get("uid"), "user", LockApi.map("id", a.get("user_id"), "tid",
						a.get("tid"), "today_earn", String.valueOf(a.get("today")), "points",
						String.valueOf(a.get("points")), "total_points", ((Long) a.get("points")).doubleValue(), "binded",
						a.get("phone") == null ? 0 : 1), "fill", a.get("exid") == null ? 0 : 1));
				reply = Reply.json(ups(0, data, null));
				break;
			}
			case "/duiba/login":
				if (a == null) {
					return Reply.json(ups(1, null, "not registered"));
				}
				reply = Reply.json(ups(0, LockApi.map("binded", a.get("phone") == null ? 0 : 1, "url",
						"http://www.appserver.example/exchange/index?uid=" + a.get("uid"), "title", "Exchange"), null));
				break;
			case "/ad/taskdetail":
				// An ad service: it holds no ad for any task.
				return Reply.json(ups(1, null, "no ad for this task"));
			default:
				return null;
		}
		if (a != null) {
			reply.headers.put("Set-Cookie", "ups_session=" + a.get("uid") + "; Path=/");
		}
		return reply;
	}
}
