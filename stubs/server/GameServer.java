/*
 * Game-server stand-in, for local runs and tests only (not the real server). A plain HTTP server on
 * 127.0.0.1 that answers the config calls (cof/*.php and the update files) and the game calls
 * (s<id>/<name>.php) the client makes. Accounts live in memory; the game's content comes from
 * config.json. Every result is worked out from the request and the account's state. This file holds
 * the server, the accounts, login and shared helpers; Calls.java holds the other game calls.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer
{
	/** config.json keys sent in the login reply, in the client's read order. */
	static final String[] LOGIN = {"bank", "title", "activity", "seven", "task", "lb", "sgin", "notice", "face", "evolve",
			"item", "equip", "goods", "vips", "suit", "gshop", "pshop", "minfo", "datefo", "noticefo"};
	/** Base stats and their gain per level (hp, addHp, wAtk, fAtk, wDef, fDef, speed, luck). */
	static final int[] BASE = {100, 2, 24, 48, 2, 6, 10, 10}, GROW = {162, 4, 40, 80, 3, 6, 10, 10};
	/** Weights of the end stats in ability (as DPK.getAB). */
	static final float[] WEIGHT = {0.6f, 2.4f, 1.8f, 0.7f, 5, 3, 10, 8};
	/** Equip stat gain per level by rarity, and evolve % per sLv by rarity (as MEquipDetail shows them). */
	static final int[][] XS = {{100, 400, 700, 1100, 1300}, {10, 20, 30, 60, 80}, {40, 80, 140, 240, 300}, {80, 120, 200, 320, 400},
			{20, 40, 80, 120, 180}, {40, 60, 100, 160, 200}, {20, 40, 60, 80, 100}, {40, 80, 120, 160, 200}};
	static final int[] XS2 = {1, 3, 6, 10, 15};
	static final String[] STATS = {"tn", "qz", "yj", "gy", "dg", "kc", "ml", "xs"};
	/** Strengthen level cap per sLv. */
	static final int[] MAXLV = {20, 40, 60, 80, 100, 120, 150, 180, 240, 350};
	static final List<GameServer> running = new ArrayList<>();

	/** ver_res of scof.php. Starts as the bundled pack's ver, so no update is offered (the setting ver.update offers it). */
	public int verRes;
	/** The game version announced (ver_android); above RV.VersionCode, Login offers the download. */
	public int verAndroid = 10;
	/** ver of the update pack's fmap.b (0 without one). Set verRes to it to offer that update. */
	public final int updateVer;
	/** Seconds added to the server clock (tests move time with it). */
	public int clock;
	public Random rnd = new Random(7);
	/** Where the update pack is read from (the pack helper writes it there); the classpath is tried next. */
	public File updateDir = new File("stubs/server/update");

	final JSONObject cfg;
	final HttpServer http;
	final List<Acc> accs = new ArrayList<>();
	final Map<String, Acc> tokens = new HashMap<>();
	/** Arena order per server id: an Acc or a bot "name_level". */
	final Map<Integer, List<Object>> ladders = new HashMap<>();
	final Map<Integer, LinkedList<String>> news = new HashMap<>();
	int nextUid = 10001;

	/** One role on one game server. a is the actor object the client reads; the rest stays here. */
	static class Acc
	{
		int sid, nextOne, nextLetter, loginDays, month = -1;
		long day = -1, meal = -1, window = -1;
		String key, token;
		JSONObject a;
		boolean dating, dayGift;
		List<JSONObject> letters = new ArrayList<>();
		List<Integer> orders = new ArrayList<>();
		Set<String> done = new HashSet<>(); // CD-keys used, first free draws taken

		int i(String k) throws JSONException
		{
			return a.getInt(k);
		}

		int add(String k, int v) throws JSONException
		{
			a.put(k, a.getInt(k) + v);
			return a.getInt(k);
		}

		/** Takes v of a currency; false (and no change) if there is not enough. */
		boolean spend(String k, int v) throws JSONException
		{
			if (v < 0 || a.getInt(k) < v)
				return false;
			add(k, -v);
			return true;
		}

		JSONArray arr(String k) throws JSONException
		{
			return a.getJSONArray(k);
		}

		JSONObject obj(String k) throws JSONException
		{
			return a.getJSONObject(k);
		}
	}

	GameServer(int port) throws IOException
	{
		try
		{
			InputStream in = GameServer.class.getResourceAsStream("/server/config.json");
			byte[] b = in != null ? in.readAllBytes() : Files.readAllBytes(new File("stubs/server/config.json").toPath());
			cfg = new JSONObject(new String(b, StandardCharsets.UTF_8));
		}
		catch (JSONException e)
		{
			throw new IOException("config.json: " + e.getMessage());
		}
		updateVer = ver(updateFile("fmap.b"));
		verRes = Boolean.getBoolean("ver.update") ? updateVer : ver(read(new File("src/main/assets/pack/fmap.b"), "/pack/fmap.b", "/assets/pack/fmap.b"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
	}

	public static GameServer start(int port) throws IOException
	{
		GameServer s = new GameServer(port);
		s.http.start();
		synchronized (running)
		{
			running.add(s);
		}
		return s;
	}

	public int port()
	{
		return http.getAddress().getPort();
	}

	public String configUrl()
	{
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop()
	{
		http.stop(0);
		synchronized (running)
		{
			running.remove(this);
		}
	}

	/** The live actor object of a role, found by login key (save.oneID) or by uid; the newest role wins. Tests may edit it. */
	public synchronized JSONObject actor(String keyOrUid)
	{
		Acc c = acc(keyOrUid);
		return c == null ? null : c.a;
	}

	/** Sets a role's level with what follows from it (expMax, energyMax, base stats, ability). */
	public synchronized void setLevel(String keyOrUid, int lv) throws JSONException
	{
		setLevel(acc(keyOrUid), lv);
		calc(acc(keyOrUid));
	}

	/** Sends a letter to a role (found as in actor); item is "id,num|e<equipId>,num". */
	public synchronized boolean mail(String keyOrUid, String title, String msg, String item) throws JSONException
	{
		Acc c = acc(keyOrUid);
		if (c != null)
			letter(c, title, msg, item, 7 * 86400);
		return c != null;
	}

	Acc acc(String keyOrUid)
	{
		for (int i = accs.size() - 1; i >= 0; i--)
			if (accs.get(i).key.equals(keyOrUid) || String.valueOf(accs.get(i).a.optInt("uid")).equals(keyOrUid))
				return accs.get(i);
		return null;
	}

	/**
	 * Billing hook, called by the billing stand-in only for an order that was really paid.
	 * cpUserInfo is the order's "sid|uid|goodsId"; pay.php credits it on the next check.
	 */
	public static boolean paid(String cpUserInfo)
	{
		String[] p = String.valueOf(cpUserInfo).split("\\|");
		if (p.length != 3 || !String.join("", p).matches("\\d+"))
			return false;
		synchronized (running)
		{
			for (GameServer s : running)
				synchronized (s)
				{
					for (Acc c : s.accs)
						if (c.sid == Integer.parseInt(p[0]) && c.a.optInt("uid") == Integer.parseInt(p[1])
								&& byId(s.cfg.optJSONArray("goods"), Integer.parseInt(p[2])) != null)
						{
							c.orders.add(Integer.parseInt(p[2]));
							return true;
						}
				}
		}
		return false;
	}

	int now()
	{
		return (int) (System.currentTimeMillis() / 1000) + clock;
	}

	/** The server clock as local date and time (days and meal times follow it). */
	LocalDateTime time()
	{
		return LocalDateTime.ofInstant(Instant.ofEpochSecond(now()), ZoneId.systemDefault());
	}

	// ---------------------------------------------------------------- HTTP

	void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String kv : q.split("&"))
			{
				int i = kv.indexOf('=');
				if (i > 0)
					p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		byte[] out = null;
		String type = "application/json; charset=utf-8";
		try
		{
			synchronized (this)
			{
				if (path.equals("/cof/scof.php") || path.equals("/cof/scof_debug.php"))
					out = bytes(scof());
				else if (path.equals("/cof/update.php") || path.equals("/cof/update_debug.php"))
					out = bytes(update());
				else if (path.startsWith("/update/") && path.indexOf('/', 8) < 0)
				{
					out = updateFile(path.substring(8));
					type = "application/octet-stream";
				}
				else if (path.matches("/s\\d+/\\w+\\.php"))
				{
					int k = path.indexOf('/', 1);
					out = bytes(game(Integer.parseInt(path.substring(2, k)), path.substring(k + 1, path.length() - 4), p));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if (out == null)
		{
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}

	static byte[] bytes(JSONObject j)
	{
		return j.toString().getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- config server

	JSONObject scof() throws JSONException
	{
		JSONObject c = cfg.getJSONObject("cof");
		JSONArray list = new JSONArray();
		JSONArray ss = cfg.getJSONArray("servers");
		for (int i = 0; i < ss.length(); i++)
		{
			JSONObject s = new JSONObject(ss.getJSONObject(i).toString());
			list.put(s.put("url", configUrl() + "s" + s.getInt("id") + "/"));
		}
		return o("ver_res", verRes, "ver_android", verAndroid, "game_url_other", configUrl() + "game.apk", "upyun", c.getString("upyun"),
				"qq", c.getString("qq"), "qqvip", c.getString("qqvip"), "qqqun", c.getString("qqqun"),
				"notice", c.getString("notice"), "server", list);
	}

	/** The update pack: fmap.b as "map", each update_<key>.r under its key, with the files' MD5. */
	JSONObject update() throws Exception
	{
		byte[] map = updateFile("fmap.b");
		if (map == null)
			return o("status", 0);
		JSONObject data = new JSONObject(), md5 = new JSONObject();
		String[] names = updateDir.isDirectory() ? updateDir.list() : new String[] {"update_1.r"};
		for (String n : names)
			if (n.matches("update_\\d+\\.r") && updateFile(n) != null)
			{
				String key = n.substring(7, n.length() - 2);
				data.put(key, configUrl() + "update/" + n);
				md5.put(key, md5(updateFile(n)));
			}
		return o("status", 1, "map", configUrl() + "update/fmap.b", "map_md5", md5(map), "data", data, "md5", md5);
	}

	byte[] updateFile(String name)
	{
		return name.matches("\\w+\\.\\w+") ? read(new File(updateDir, name), "/server/update/" + name) : null;
	}

	static byte[] read(File f, String... resources)
	{
		try
		{
			if (f.isFile())
				return Files.readAllBytes(f.toPath());
			for (String r : resources)
			{
				InputStream in = GameServer.class.getResourceAsStream(r);
				if (in != null)
					return in.readAllBytes();
			}
		}
		catch (IOException e)
		{
		}
		return null;
	}

	/** The ver of an fmap.b ("CDLIST", then a little-endian int32), 0 if none. */
	static int ver(byte[] b)
	{
		if (b == null || b.length < 10)
			return 0;
		return (b[6] & 0xff) | (b[7] & 0xff) << 8 | (b[8] & 0xff) << 16 | (b[9] & 0xff) << 24;
	}

	static String md5(byte[] b) throws Exception
	{
		StringBuilder s = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b))
			s.append(String.format("%02x", x));
		return s.toString();
	}

	// ---------------------------------------------------------------- game calls

	/** One game call, wrapped in the client's envelope {code, msg, time, data}. */
	JSONObject game(int sid, String name, Map<String, String> p) throws JSONException
	{
		JSONObject d = new JSONObject();
		int code = 1;
		String msg;
		try
		{
			JSONObject srv = byId(cfg.getJSONArray("servers"), sid);
			if (name.equals("login") || name.equals("registered"))
			{
				Acc c = find(sid, p.get("key"));
				if (srv == null || srv.getInt("status") == 0)
					msg = "服务器维护中";
				else if (name.equals("registered"))
					msg = register(sid, p, c);
				else if (c == null)
				{
					code = 201;
					msg = "请创建角色";
				}
				else
					msg = login(c, d);
			}
			else
			{
				Acc c = tokens.get(p.get("token"));
				if (c == null || c.sid != sid)
					msg = "登录已失效，请重新登录";
				else
				{
					refresh(c);
					msg = Calls.call(this, c, name, p, d);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			msg = "参数错误";
			d = new JSONObject();
		}
		if (msg != null && code == 1)
		{
			code = 0;
			d = new JSONObject();
		}
		return o("code", code, "msg", msg == null ? "ok" : msg, "time", now(), "data", d);
	}

	Acc find(int sid, String key)
	{
		for (Acc c : accs)
			if (c.sid == sid && c.key.equals(key))
				return c;
		return null;
	}

	/** login.php: a new token, then the content config, the actor and the token. */
	String login(Acc c, JSONObject d) throws Exception
	{
		refresh(c);
		tokens.remove(c.token);
		c.token = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + c.a.getInt("uid");
		tokens.put(c.token, c);
		for (String k : LOGIN)
			d.put(k, cfg.get(k));
		d.put("actor", c.a);
		d.put("token", c.token);
		return null;
	}

	/** Name rule of the client (SNewGame): 1..10 chars, none of @|^\/!#,.$ and unused on this server. */
	String badName(int sid, String name)
	{
		if (name == null || name.trim().isEmpty() || name.length() > 10 || name.matches(".*[@|^\\\\/!#,.$].*"))
			return "名字不合法";
		for (Acc c : accs)
			if (c.sid == sid && c.a.optString("name").equals(name))
				return "名字已被使用";
		return null;
	}

	/** registered.php: makes the role for key on this server. */
	String register(int sid, Map<String, String> p, Acc old) throws Exception
	{
		String name = p.get("name"), key = p.get("key");
		int face = Integer.parseInt(p.get("face"));
		if (old != null)
			return "该服务器上已有角色";
		if (key == null || key.isEmpty() || face < 1 || face > 8)
			return "参数错误";
		if (badName(sid, name) != null)
			return badName(sid, name);
		Acc c = new Acc();
		c.sid = sid;
		c.key = key;
		JSONObject st = cfg.getJSONObject("start");
		int n = now();
		JSONArray taskList = new JSONArray();
		for (int t = 0; t < 6; t++)
			taskList.put(o("id", t, "data", notices(t, new JSONArray(), new JSONArray())));
		JSONArray act = new JSONArray();
		JSONArray ac = cfg.getJSONArray("activity");
		for (int i = 0; i < ac.length(); i++)
			act.put(o("id", ac.getJSONObject(i).getInt("id"), "cost", 0, "get", ints(ac.getJSONObject(i).getString("item").split("\\|").length, 0)));
		c.a = o("uid", nextUid++, "name", name, "sid", sid, "money", st.getInt("money"), "gem", st.getInt("gem"), "goodwill", 0,
				"energy", 0, "energyMax", 0, "energyTime", n, "ability", 0, "level", 0, "expNow", 0, "expMax", 0,
				"pow", ints(8, 0), "powAdd", ints(8, 0), "powPercent", ints(8, 0), "face", face, "equip", new JSONObject(),
				"item", new JSONArray(), "itemMax", st.getInt("itemMax"), "title", 1, "mission", new JSONArray(),
				"dateData", new JSONArray(), "dateTimes", 0, "study", ints(2, 0), "doStudy", 0, "studyTimes", 1,
				"task", new JSONArray(), "taskUpdate", 0, "taskList", taskList, "sgin", ints(31, 0), "pkTimes", 0,
				"dayTask", new JSONObject(), "dayTaskAdd", 0, "dayTaskMark", ints(3, 0), "openBank", 0,
				"timesAction", o("seven", ints(7, 0), "jijing", ints(cfg.getJSONArray("bank").length(), 0), "laba", ints(2, 0),
						"tl", 0, "money", 0, "hi", 0),
				"moneyCard", ints(2, 0), "gemCard", 0, "mCard", 0, "mCardMin", 0, "mCardL", 0, "mCardMinL", 0, "activity", act,
				"vipLevel", 0, "vipItemTimes", 0, "cost", 0, "outtime", 0, "fp", 0, "dfp", 0,
				"goodf", ints(Math.max(0, cfg.getJSONArray("goods").length() - 2), 0), "goodItems", new JSONObject(),
				"titleBag", new JSONArray().put(1), "vipShop", ints(cfg.getJSONArray("vips").length(), 0));
		// The setting start.level lets a new role begin further on (a player past the tutorial from level 11).
		setLevel(c, Integer.getInteger("start.level", 1));
		c.a.put("energy", c.i("energyMax"));
		give(c, st.getString("item"), 1);
		calc(c);
		accs.add(c);
		ladder(sid).add(c);
		JSONObject l = cfg.getJSONObject("letter");
		letter(c, l.getString("title"), l.getString("msg"), l.getString("item"), l.getInt("time"));
		refresh(c);
		return null;
	}

	void letter(Acc c, String title, String msg, String item, int time) throws JSONException
	{
		c.letters.add(o("id", ++c.nextLetter, "title", title, "msg", msg, "item", item, "date", now(), "time", time));
	}

	/** query.php: the role's letters that have not expired, and the ticker lines. */
	String query(Acc c, JSONObject d) throws JSONException
	{
		JSONArray l = new JSONArray();
		for (Iterator<JSONObject> it = c.letters.iterator(); it.hasNext();)
		{
			JSONObject x = it.next();
			if (x.getInt("date") + x.getInt("time") < now())
				it.remove();
			else
				l.put(x);
		}
		JSONArray tv = new JSONArray(cfg.getJSONArray("tv").toString());
		for (String s : news(c.sid))
			tv.put(s);
		d.put("msg", l).put("tv", tv);
		return null;
	}

	LinkedList<String> news(int sid)
	{
		return news.computeIfAbsent(sid, k -> new LinkedList<>());
	}

	void news(Acc c, String line)
	{
		LinkedList<String> l = news(c.sid);
		l.add(c.a.optString("name") + line);
		if (l.size() > 10)
			l.removeFirst();
	}

	List<Object> ladder(int sid) throws JSONException
	{
		List<Object> l = ladders.get(sid);
		if (l == null)
		{
			ladders.put(sid, l = new ArrayList<>());
			JSONArray b = cfg.getJSONArray("bots");
			for (int i = 0; i < b.length(); i++)
				l.add(b.getString(i));
		}
		return l;
	}

	// ---------------------------------------------------------------- account state

	JSONObject vip(Acc c) throws JSONException
	{
		JSONArray v = cfg.getJSONArray("vips");
		return v.getJSONObject(Math.max(0, Math.min(c.i("vipLevel"), v.length() - 1)));
	}

	/** Level-derived values: expMax, energyMax, base stats. */
	void setLevel(Acc c, int lv) throws JSONException
	{
		c.a.put("level", lv).put("expMax", lv * 100).put("energyMax", 57 + lv * 3);
		JSONArray pow = new JSONArray();
		for (int i = 0; i < 8; i++)
			pow.put(BASE[i] + GROW[i] * lv);
		c.a.put("pow", pow);
	}

	/** Daily resets on the first call of a day, energy regained since energyTime (as the client counts it), meal time. */
	void refresh(Acc c) throws JSONException
	{
		JSONObject a = c.a, ta = a.getJSONObject("timesAction");
		int n = now();
		LocalDateTime t = time();
		if (t.toLocalDate().toEpochDay() != c.day)
		{
			c.day = t.toLocalDate().toEpochDay();
			a.put("dateTimes", vip(c).getInt("date")).put("studyTimes", 1).put("taskUpdate", 0).put("pkTimes", 5);
			if (a.getInt("doStudy") == 0)
				a.getJSONArray("study").put(1, 1800);
			a.put("dayTask", new JSONObject()).put("dayTaskAdd", 0).put("dayTaskMark", ints(3, 0)).put("dfp", 0);
			a.getJSONArray("moneyCard").put(0, 5);
			ta.getJSONArray("laba").put(0, 0);
			c.dayGift = false;
			a.put("vipItemTimes", a.getInt("vipLevel") > 0 ? 1 : 0);
			a.put("mCardL", card(c, "mCard")).put("mCardMinL", card(c, "mCardMin"));
			JSONArray g = cfg.getJSONArray("gshop");
			a.getJSONObject("goodItems").remove("energy");
			a.getJSONObject("goodItems").remove("money");
			for (int i = 0; i < g.length(); i++)
				a.getJSONObject("goodItems").remove(g.getJSONObject(i).getString("tag"));
			if (c.loginDays < 7)
				ta.getJSONArray("seven").put(c.loginDays++, 1);
			if (t.getMonthValue() != c.month)
			{
				c.month = t.getMonthValue();
				a.put("sgin", ints(31, 0));
			}
		}
		int iv = vip(c).getInt("tl") * 60, k = (n - a.getInt("energyTime")) / iv;
		if (a.getInt("energy") < a.getInt("energyMax") && k > 0)
		{
			a.put("energy", Math.min(a.getInt("energyMax"), a.getInt("energy") + k));
			a.put("energyTime", a.getInt("energyTime") + k * iv);
		}
		int h = t.getHour(), w = h >= 12 && h < 14 ? 0 : h >= 18 && h < 20 ? 1 : -1;
		c.window = w < 0 ? -1 : c.day * 2 + w;
		ta.put("hi", w < 0 ? 0 : c.meal == c.window ? 2 : 1);
	}

	/** 1 if a 30-day card bought at a[key] is still running. */
	int card(Acc c, String key) throws JSONException
	{
		int t = c.i(key);
		return t > 0 && now() - t < 30 * 86400 ? 1 : 0;
	}

	/** Three notice ids of a location: the ones in keep, then others, avoiding those in avoid while there are enough. */
	JSONArray notices(int type, JSONArray keep, JSONArray avoid) throws JSONException
	{
		JSONArray r = new JSONArray();
		List<Integer> fresh = new ArrayList<>(), old = new ArrayList<>();
		JSONArray ns = cfg.getJSONArray("notice");
		for (int i = 0; i < ns.length(); i++)
		{
			int id = ns.getJSONObject(i).getInt("id");
			if (ns.getJSONObject(i).getInt("type") != type)
				continue;
			if (has(keep, id) && r.length() < 3)
				r.put(id);
			else
				(has(avoid, id) ? old : fresh).add(id);
		}
		while (r.length() < 3)
			r.put((fresh.isEmpty() ? old : fresh).remove(rnd.nextInt((fresh.isEmpty() ? old : fresh).size())));
		return r;
	}

	/** Bonuses of the worn pieces (level and sLv included), suits and title; then ability. */
	void calc(Acc c) throws JSONException
	{
		int[] add = new int[8], pct = new int[8];
		JSONObject eq = c.obj("equip");
		List<Integer> worn = new ArrayList<>();
		for (Iterator<String> it = eq.keys(); it.hasNext();)
		{
			JSONObject e = eq.getJSONObject(it.next());
			JSONObject f = equipCof(e.getInt("id"));
			int cl = Math.max(1, Math.min(5, f.getInt("lv")));
			worn.add(e.getInt("id"));
			for (int i = 0; i < 8; i++)
				if (f.getInt(STATS[i]) > 0)
					add[i] += (f.getInt(STATS[i]) + XS[i][cl - 1] * (e.getInt("lv") - 1) / 10) * (100 + XS2[cl - 1] * (e.getInt("sLv") - 1)) / 10;
		}
		JSONArray suits = cfg.getJSONArray("suit");
		for (int s = 0; s < suits.length(); s++)
		{
			JSONObject su = suits.getJSONObject(s);
			int n = 0;
			for (int id : worn)
				n += has(su.getJSONArray("equip"), id) ? 1 : 0;
			for (int k = 2; k <= Math.min(n, 5); k++)
				for (int i = 0; i < 8; i++)
					pct[i] += su.getJSONArray("t" + k).getInt(i);
		}
		JSONObject title = byId(cfg.getJSONArray("title"), c.i("title"));
		float ab = 0;
		for (int i = 0; i < 8; i++)
		{
			add[i] += title == null ? 0 : title.getInt("p" + (i + 1)) * 10;
			ab += WEIGHT[i] * (int) ((c.arr("pow").getInt(i) + add[i] / 10) * (pct[i] / 100f + 1));
		}
		c.a.put("powAdd", new JSONArray(add)).put("powPercent", new JSONArray(pct)).put("ability", (int) ab);
	}

	/** Daily-task progress, unless its reward was already taken (-1). */
	static void task(Acc c, String tag, int n) throws JSONException
	{
		JSONObject t = c.obj("dayTask");
		if (t.optInt(tag) >= 0)
			t.put(tag, t.optInt(tag) + n);
	}

	// ---------------------------------------------------------------- bag

	JSONObject itemCof(int id) throws JSONException
	{
		return byId(cfg.getJSONArray("item"), id);
	}

	JSONObject equipCof(int id) throws JSONException
	{
		return byId(cfg.getJSONArray("equip"), id);
	}

	static int maxExp(int lv, JSONObject cof) throws JSONException
	{
		return 10 * lv * Math.max(1, cof.getInt("lv"));
	}

	/**
	 * Gives a reward spec "id:num,e<equipId>:num,gem:num,money:num,energy:num,goodwill:num,itemMax:num"
	 * times times. Returns what went into the bag as a reward list [{id,num,type}].
	 */
	JSONArray give(Acc c, String spec, int times) throws JSONException
	{
		JSONArray got = new JSONArray();
		if (spec == null || spec.trim().isEmpty())
			return got;
		for (String s : spec.split(","))
		{
			String[] kv = s.trim().split(":");
			String k = kv[0];
			int n = Integer.parseInt(kv[1]) * times;
			if (k.matches("e\\d+"))
			{
				for (int i = 0; i < n; i++)
					addEquip(c, Integer.parseInt(k.substring(1)));
				merge(got, Integer.parseInt(k.substring(1)), n, 1);
			}
			else if (k.matches("\\d+"))
			{
				addItem(c, Integer.parseInt(k), n);
				merge(got, Integer.parseInt(k), n, 0);
			}
			else
				c.add(k, n);
		}
		return got;
	}

	/** A reward list [{id,num,type}] as a spec for give. */
	static String spec(JSONArray g) throws JSONException
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < g.length(); i++)
		{
			JSONObject x = g.getJSONObject(i);
			s.append(i > 0 ? "," : "").append(x.getInt("type") == 1 ? "e" : "").append(x.getInt("id")).append(':').append(x.getInt("num"));
		}
		return s.toString();
	}

	static void merge(JSONArray got, int id, int n, int type) throws JSONException
	{
		for (int i = 0; i < got.length(); i++)
			if (got.getJSONObject(i).getInt("id") == id && got.getJSONObject(i).getInt("type") == type)
			{
				got.getJSONObject(i).put("num", got.getJSONObject(i).getInt("num") + n);
				return;
			}
		got.put(o("id", id, "num", n, "type", type));
	}

	void addItem(Acc c, int id, int n) throws JSONException
	{
		if (itemCof(id) == null)
			throw new JSONException("no item " + id);
		JSONArray bag = c.arr("item");
		for (int i = 0; i < bag.length(); i++)
			if (bag.getJSONObject(i).getInt("type") == 0 && bag.getJSONObject(i).getInt("id") == id)
			{
				bag.getJSONObject(i).put("num", bag.getJSONObject(i).getInt("num") + n);
				return;
			}
		bag.put(o("id", id, "num", n, "type", 0));
	}

	JSONObject addEquip(Acc c, int id) throws JSONException
	{
		JSONObject f = equipCof(id);
		if (f == null)
			throw new JSONException("no equip " + id);
		JSONObject e = o("id", id, "num", 1, "type", 1, "one", "u" + c.i("uid") + "e" + (++c.nextOne), "sLv", 1, "lv", 1,
				"exp", 0, "maxExp", maxExp(1, f));
		c.arr("item").put(e);
		return e;
	}

	static int count(Acc c, int id) throws JSONException
	{
		JSONArray bag = c.arr("item");
		for (int i = 0; i < bag.length(); i++)
			if (bag.getJSONObject(i).getInt("type") == 0 && bag.getJSONObject(i).getInt("id") == id)
				return bag.getJSONObject(i).getInt("num");
		return 0;
	}

	/** Removes n of item id; false (and no change) if the bag holds fewer. */
	static boolean take(Acc c, int id, int n) throws JSONException
	{
		JSONArray bag = c.arr("item");
		for (int i = 0; i < bag.length(); i++)
		{
			JSONObject x = bag.getJSONObject(i);
			if (x.getInt("type") == 0 && x.getInt("id") == id && x.getInt("num") >= n)
			{
				if (x.getInt("num") == n)
					bag.remove(i);
				else
					x.put("num", x.getInt("num") - n);
				return true;
			}
		}
		return n <= 0;
	}

	/** Index of the bag equipment with key one, or -1. */
	static int bagEquip(Acc c, String one) throws JSONException
	{
		JSONArray bag = c.arr("item");
		for (int i = 0; i < bag.length(); i++)
			if (bag.getJSONObject(i).getInt("type") == 1 && bag.getJSONObject(i).getString("one").equals(one))
				return i;
		return -1;
	}

	/** Slot key of the worn piece with key one, or null. */
	static String wornSlot(Acc c, String one) throws JSONException
	{
		JSONObject eq = c.obj("equip");
		for (Iterator<String> it = eq.keys(); it.hasNext();)
		{
			String k = it.next();
			if (eq.getJSONObject(k).getString("one").equals(one))
				return k;
		}
		return null;
	}

	// ---------------------------------------------------------------- JSON helpers

	static JSONObject o(Object... kv) throws JSONException
	{
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			j.put((String) kv[i], kv[i + 1]);
		return j;
	}

	static JSONArray ints(int n, int v)
	{
		JSONArray a = new JSONArray();
		for (int i = 0; i < n; i++)
			a.put(v);
		return a;
	}

	static JSONObject byId(JSONArray a, int id)
	{
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optJSONObject(i) != null && a.optJSONObject(i).optInt("id", -1) == id)
				return a.optJSONObject(i);
		return null;
	}

	static boolean has(JSONArray a, int v) throws JSONException
	{
		for (int i = 0; i < a.length(); i++)
			if (a.getInt(i) == v)
				return true;
		return false;
	}
}
