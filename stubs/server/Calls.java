/*
 * Game-server stand-in (not the real server): the game calls after login, one case each. Each
 * checks the request against the role's state, makes the change and fills exactly the reply keys
 * the client reads (logic/L*.java). It returns null on success, or the message the client shows.
 */
package server;

import static server.GameServer.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.GameServer.Acc;

final class Calls
{
	static final String[] MONEY = {"gem", "money", "goodwill"}, SHORT = {"钻石不足", "金币不足", "好感度不足"};
	/** Wait before each free lottery draw of the day (as MLb). */
	static final int[] WAIT = {0, 300, 600, 1200, 3600, 7200};

	static String call(GameServer s, Acc c, String name, Map<String, String> p, JSONObject d) throws Exception
	{
		JSONObject a = c.a, cfg = s.cfg, ta = a.getJSONObject("timesAction");
		int now = s.now();
		switch (name)
		{
		case "query":
			return s.query(c, d);
		case "mission":
			return mission(s, c, p, d);
		case "mission_rew":
		{
			int cid = n(p, "cid"), stars = 0;
			String gift = cfg.getJSONArray("chapGift").optString(cid, null);
			if (gift == null)
				return "章节不存在";
			JSONObject chap = chapter(c, cid);
			for (int i = 0; i < chap.getJSONArray("data").length(); i++)
				stars += chap.getJSONArray("data").getJSONObject(i).getInt("s");
			if (chap.getInt("award") == 1)
				return "通关礼包已领取";
			if (stars < 30)
				return "星数不足30";
			chap.put("award", 1);
			d.put("get", s.give(c, gift, 1)).put("mission", new JSONArray().put(chap));
			return copy(d, a, "item");
		}
		case "levelup":
			if (c.i("expNow") < c.i("expMax"))
				return "经验不足";
			c.add("expNow", -c.i("expMax"));
			s.setLevel(c, c.i("level") + 1);
			s.calc(c);
			d.put("exp", c.i("expNow"));
			return copy(d, a, "expMax", "level", "energyMax", "pow", "ability");
		case "go_date":
			if (c.i("dateTimes") <= 0)
				return "今日约会次数已用完";
			c.add("dateTimes", -1);
			c.dating = true;
			return copy(d, a, "dateTimes");
		case "date":
		{
			int cid = n(p, "cid"), mid = n(p, "mid"), score = Math.max(0, Math.min(3, n(p, "score")));
			if (!c.dating)
				return "请先开始约会";
			if (cid < 0 || cid >= cfg.getJSONArray("datefo").length() || mid != 1001 + cid)
				return "约会不存在";
			c.dating = false;
			c.add("goodwill", new int[] {1, 2, 3, 5}[score]);
			c.add("expNow", c.i("level") * 24);
			JSONObject e = byId(c.arr("dateData"), cid);
			if (e == null)
				c.arr("dateData").put(e = o("id", cid, "data", new JSONArray()));
			if (byId(e.getJSONArray("data"), mid) == null && e.getJSONArray("data").length() < 9)
				e.getJSONArray("data").put(o("id", mid));
			d.put("gItem", score > 0 ? s.give(c, cfg.getString("dateItem"), 1) : new JSONArray());
			task(c, "date", 1);
			return copy(d, a, "expNow", "goodwill", "dateData", "item", "dayTask");
		}
		case "equip":
			return equip(s, c, p.get("one"), p.getOrDefault("oner", ""), n(p, "del"), d);
		case "equip_qh":
			return strengthen(s, c, p.get("one"), p.get("ones"), d);
		case "equip_jj":
		{
			JSONObject e = piece(c, p.get("one"));
			if (e == null)
				return "装备不存在";
			int sl = e.getInt("sLv");
			if (s.equipCof(e.getInt("id")).getInt("lv") <= 1 || sl >= 10)
				return "该装备无法进阶";
			if (e.getInt("lv") < MAXLV[sl - 1])
				return "等级未达到进阶要求";
			JSONArray need = cfg.getJSONArray("evolve").getJSONArray(sl - 1);
			for (int i = 0; i < need.length(); i++)
				if (count(c, need.getJSONObject(i).getInt("id")) < need.getJSONObject(i).getInt("num"))
					return "进阶材料不足";
			if (!c.spend("money", sl * sl * 6000))
				return "金币不足";
			for (int i = 0; i < need.length(); i++)
				take(c, need.getJSONObject(i).getInt("id"), need.getJSONObject(i).getInt("num"));
			e.put("sLv", sl + 1);
			s.calc(c);
			return copy(d, a, "money", "item", "equip", "powAdd", "powPercent", "ability");
		}
		case "equip_fj":
		{
			List<String> ones = keys(p.get("ones"), null);
			if (ones.isEmpty() || ones.size() > 8)
				return "并没有选择要回收的装备";
			for (String one : ones)
				if (bagEquip(c, one) < 0)
					return "装备不存在";
			int gold = 0;
			StringBuilder mat = new StringBuilder();
			for (String one : ones)
			{
				JSONObject x = (JSONObject) c.arr("item").remove(bagEquip(c, one));
				int lv = s.equipCof(x.getInt("id")).getInt("lv");
				gold += x.getInt("id") > 1000 ? 200 : 500 * lv + 100 * (x.getInt("lv") - 1);
				if (x.getInt("id") <= 1000)
					mat.append(mat.length() > 0 ? "," : "").append("1:").append(lv);
			}
			c.add("money", gold);
			d.put("gmoney", gold).put("gitem", s.give(c, mat.toString(), 1));
			return copy(d, a, "money", "item");
		}
		case "item":
			return useItem(s, c, n(p, "id"), Math.max(1, n(p, "num")), d);
		case "item_clear":
		{
			List<JSONObject> l = new ArrayList<>();
			JSONArray bag = c.arr("item");
			for (int i = 0; i < bag.length(); i++)
			{
				JSONObject x = bag.getJSONObject(i), same = null;
				for (JSONObject y : l)
					if (x.getInt("type") == 0 && y.getInt("type") == 0 && y.getInt("id") == x.getInt("id"))
						same = y;
				if (same != null)
					same.put("num", same.getInt("num") + x.getInt("num"));
				else
					l.add(x);
			}
			JSONArray eq = cfg.getJSONArray("equip");
			l.sort((x, y) -> order(eq, x) - order(eq, y));
			a.put("item", new JSONArray(l));
			return copy(d, a, "item");
		}
		case "study":
		{
			JSONArray st = c.arr("study");
			int type = n(p, "type");
			if (type == 1)
			{
				if (c.i("doStudy") == 1)
					return "正在练习中";
				if (st.getInt(1) <= 0)
					return "练习时间不足";
				st.put(0, now);
				a.put("doStudy", 1);
			}
			else if (type == 2)
			{
				if (c.i("doStudy") != 1)
					return "没有在练习";
				int t = Math.max(0, Math.min(now - st.getInt(0), st.getInt(1)));
				c.add("expNow", t / 60 * Math.max(1, c.i("level") * 2) * (100 + s.vip(c).getInt("test")) / 100);
				st.put(1, st.getInt(1) - t);
				a.put("doStudy", 0);
			}
			else
				return "参数错误";
			return copy(d, a, "study", "doStudy", "expNow");
		}
		case "study_add":
			if (!c.spend("gem", c.i("studyTimes") * 100))
				return "钻石不足";
			c.arr("study").put(1, c.arr("study").getInt(1) + 1800);
			c.add("studyTimes", 1);
			task(c, "study", 1);
			return copy(d, a, "gem", "study", "studyTimes", "dayTask");
		case "notice":
			return notice(s, c, n(p, "type"), n(p, "id"), d);
		case "notice_update":
		{
			int type = n(p, "type");
			JSONObject loc = byId(c.arr("taskList"), type);
			if (loc == null)
				return "参数错误";
			if (!c.spend("gem", c.i("taskUpdate") * 20))
				return "钻石不足";
			c.add("taskUpdate", 1);
			JSONArray running = new JSONArray();
			for (int i = 0; i < c.arr("task").length(); i++)
				running.put(c.arr("task").getJSONObject(i).getInt("id"));
			loc.put("data", s.notices(type, running, loc.getJSONArray("data")));
			return copy(d, a, "taskUpdate", "gem", "taskList");
		}
		case "letter":
			for (JSONObject l : c.letters)
				if (l.getInt("id") == n(p, "id") && l.getInt("date") + l.getInt("time") >= now)
				{
					s.give(c, l.getString("item").replace(',', ':').replace('|', ','), 1);
					c.letters.remove(l);
					return copy(d, a, "item");
				}
			return "邮件不存在或已过期";
		case "rank":
			return rank(s, c, n(p, "type"), d);
		case "task_over":
		{
			JSONObject t = byId(cfg.getJSONArray("task"), n(p, "id"));
			if (t == null)
				return "任务不存在";
			int v = c.obj("dayTask").optInt(t.getString("tag"));
			if (v < 0)
				return "奖励已领取";
			if (v < t.getInt("num"))
				return "任务还未完成";
			c.obj("dayTask").put(t.getString("tag"), -1);
			c.add("expNow", c.i("level") * t.getInt("exp"));
			a.put("dayTaskAdd", Math.min(120, c.i("dayTaskAdd") + t.getInt("add")));
			return copy(d, a, "expNow", "dayTaskAdd", "dayTask");
		}
		case "task_all":
		{
			int id = n(p, "id");
			JSONArray mark = c.arr("dayTaskMark");
			if (id < 1 || id > 3)
				return "参数错误";
			if (mark.getInt(id - 1) == 1)
				return "宝箱已领取";
			if (c.i("dayTaskAdd") < id * 40)
				return "活跃度不足";
			mark.put(id - 1, 1);
			d.put("get", s.give(c, cfg.getJSONArray("box").getString(id - 1), 1));
			return copy(d, a, "item", "dayTaskMark");
		}
		case "c_name":
		{
			String nm = p.get("name");
			if (s.badName(c.sid, nm) != null)
				return s.badName(c.sid, nm);
			if (!c.spend("gem", 300))
				return "钻石不足";
			a.put("name", nm);
			return copy(d, a, "name", "gem");
		}
		case "c_face":
			if (c.i("vipLevel") < 4)
				return "VIP4开放自定义头像";
			if (c.i("face") < 100)
				c.add("face", 100);
			return copy(d, a, "face");
		case "title":
		{
			int id = n(p, "id");
			if (!has(c.arr("titleBag"), id) || byId(cfg.getJSONArray("title"), id) == null)
				return "尚未获得该称号";
			a.put("title", id);
			s.calc(c);
			return copy(d, a, "title", "powAdd", "powPercent", "ability");
		}
		case "fp":
		case "dfp":
			if (c.i(name) != 1)
				return c.i(name) == 2 ? "奖励已领取" : "充值后才能领取";
			s.give(c, cfg.getString(name), 1);
			a.put(name, 2);
			return copy(d, a, "item", "itemMax", name);
		case "exchange":
		{
			String tag = n(p, "type") == 1 ? "energy" : n(p, "type") == 2 ? "money" : null;
			if (tag == null)
				return "参数错误";
			int m = c.obj("goodItems").optInt(tag);
			if (m >= s.vip(c).getInt(tag))
				return "今日兑换次数已用完";
			if (!c.spend("gem", 40 + 2 * m))
				return "钻石不足";
			c.add(tag, tag.equals("energy") ? 50 : 25000);
			c.obj("goodItems").put(tag, m + 1);
			return copy(d, a, "goodItems", "gem", "money", "energy");
		}
		case "pay_day":
			if (c.i("vipItemTimes") != 1)
				return "今日已领取";
			d.put("gitem", s.give(c, spec(s.vip(c).getJSONArray("day")), 1));
			a.put("vipItemTimes", 0);
			c.dayGift = true;
			return copy(d, a, "item", "vipItemTimes");
		case "a_month":
		{
			int type = n(p, "type");
			String card = type == 1 ? "mCard" : type == 2 ? "mCardMin" : null;
			if (card == null)
				return "参数错误";
			if (s.card(c, card) == 0)
				return "尚未购买或已过期";
			if (c.i(card + "L") != 1)
				return "今日已领取";
			c.add("gem", byId(cfg.getJSONArray("goods"), type).getInt("day"));
			a.put(card + "L", 0);
			return copy(d, a, "gem", "mCardL", "mCardMinL");
		}
		case "sign":
		{
			int day = n(p, "day"), today = s.time().getDayOfMonth();
			if (day < 1 || day > today)
				return "还不能签到";
			if (c.arr("sgin").getInt(day - 1) == 1)
				return "今天已签到";
			if (day < today && c.i("vipLevel") < 5)
				return "VIP5开放补签";
			c.arr("sgin").put(day - 1, 1);
			JSONObject g = cfg.getJSONArray("sgin").getJSONObject(day - 1);
			s.give(c, g.getInt("item") + ":" + g.getInt("num"), 1);
			d.put("sign", c.arr("sgin"));
			return copy(d, a, "item");
		}
		case "lb":
		{
			JSONArray lb = ta.getJSONArray("laba");
			int k = lb.getInt(0);
			if (c.arr("item").length() >= c.i("itemMax"))
				return "背包已满";
			if (k <= 5 && now - lb.getInt(1) <= WAIT[k])
				return "抽奖时间还未到";
			if (k > 5 && !c.spend("gem", (k - 5) * 10))
				return "钻石不足";
			int index = s.rnd.nextInt(cfg.getJSONArray("lb").length());
			JSONObject g = cfg.getJSONArray("lb").getJSONObject(index);
			s.give(c, g.getInt("id") + ":" + g.getInt("num"), 1);
			lb.put(0, k + 1).put(1, now);
			d.put("index", index).put("laba", lb);
			return copy(d, a, "gem", "item");
		}
		case "a_tl":
			if (ta.getInt("hi") != 1)
				return ta.getInt("hi") == 2 ? "本次体力已领取" : "现在不是用餐时间";
			c.add("energy", 50);
			c.meal = c.window;
			ta.put("hi", 2);
			d.put("hi", 2);
			return copy(d, a, "energy");
		case "a_seven":
		{
			JSONArray sv = ta.getJSONArray("seven");
			for (int i = 0; i < sv.length(); i++)
				if (sv.getInt(i) == 1)
				{
					d.put("get", s.give(c, spec(cfg.getJSONArray("seven").getJSONArray(i)), 1));
					sv.put(i, 2);
					d.put("seven", sv);
					return copy(d, a, "item");
				}
			return "没有可领取的奖励";
		}
		case "a_bankopen":
			if (c.i("openBank") == 1)
				return "已经投资过了";
			if (c.i("vipLevel") < 2)
				return "VIP2才能投资";
			if (!c.spend("gem", 1000))
				return "钻石不足";
			a.put("openBank", 1);
			return copy(d, a, "gem", "openBank");
		case "a_bank":
		{
			int id = n(p, "id");
			JSONObject b = cfg.getJSONArray("bank").optJSONObject(id);
			JSONArray jj = ta.getJSONArray("jijing");
			if (b == null)
				return "参数错误";
			if (c.i("openBank") != 1)
				return "请先投资";
			if (jj.getInt(id) == 1)
				return "已经领取过了";
			if (c.i("level") < b.getInt("lv"))
				return "等级不足";
			c.add("gem", b.getInt("gem"));
			jj.put(id, 1);
			d.put("jijing", jj);
			return copy(d, a, "gem");
		}
		case "code":
		{
			String k = p.getOrDefault("code", "").trim().toUpperCase();
			if (k.isEmpty() || !cfg.getJSONObject("codes").has(k))
				return "兑换码无效";
			if (!c.done.add("code:" + k))
				return "该兑换码已使用";
			d.put("get", s.give(c, cfg.getJSONObject("codes").getString(k), 1));
			return copy(d, a, "item");
		}
		case "a_pay":
		{
			int id = n(p, "id"), index = n(p, "index");
			JSONObject ac = byId(cfg.getJSONArray("activity"), id), ua = byId(c.arr("activity"), id);
			if (ac == null || ua == null || index < 0 || index >= ua.getJSONArray("get").length())
				return "活动不存在";
			String[] t = ac.getString("item").split("\\|")[index].split(":");
			if (ua.getJSONArray("get").getInt(index) == 1)
				return "奖励已领取";
			if (ua.getInt("cost") < Integer.parseInt(t[2]))
				return "充值金额不足";
			s.give(c, t[0] + ":" + t[1], 1);
			ua.getJSONArray("get").put(index, 1);
			return copy(d, a, "item", "activity");
		}
		case "pay":
			return pay(s, c, d);
		case "shop_card":
			return draw(s, c, n(p, "type"), d);
		case "shop_buy":
			return buy(s, c, n(p, "type"), n(p, "id"), d);
		case "pvp_list":
			return pvpList(s, c, d);
		case "pvp_add":
			if (!c.spend("gem", 50))
				return "钻石不足";
			c.add("pkTimes", 1);
			return copy(d, a, "gem", "pkTimes");
		case "pvp_pk":
		{
			List<Object> l = s.ladder(c.sid);
			int rank = n(p, "rank"), me = l.indexOf(c) + 1, win = n(p, "win");
			if (rank < 1 || rank > l.size() || rank == me)
				return "对手不存在";
			if (!c.spend("pkTimes", 1))
				return "挑战次数不足";
			if (win == 0 && rank < me)
			{
				l.set(me - 1, l.get(rank - 1));
				l.set(rank - 1, c);
				if (rank <= 3)
					s.news(c, " 在竞技场升至第" + rank + "名！");
			}
			task(c, "pk", 1);
			return copy(d, a, "pkTimes", "dayTask");
		}
		}
		return "未知的请求";
	}

	/** mission.php: type 0 a clear with score stars, 1 and 2 sweeps of 1 and 10 (a ticket each). */
	static String mission(GameServer s, Acc c, Map<String, String> p, JSONObject d) throws Exception
	{
		int cid = n(p, "cid"), mid = n(p, "mid"), type = n(p, "type"), score = type > 0 ? 3 : Math.min(3, n(p, "score"));
		int k = type == 2 ? 10 : 1;
		JSONObject m = byId(s.cfg.getJSONArray("missions"), mid);
		if (m == null || m.getInt("chap") != cid || type < 0 || type > 2)
			return "关卡不存在";
		if (c.i("level") < s.cfg.getJSONArray("minfo").getInt(cid))
			return "等级不足";
		if (score < 1)
			return "挑战失败";
		JSONObject chap = chapter(c, cid), e = byId(chap.getJSONArray("data"), mid);
		int t = e == null ? m.getInt("times") : e.getInt("t"), stars = e == null ? 0 : e.getInt("s");
		if (t < k)
			return "挑战次数不足";
		if (c.i("energy") < m.getInt("tl") * k)
			return "体力不足";
		if (type > 0 && stars < 3)
			return "只有三星通过才能进行快速通关";
		if (type > 0 && !take(c, 70, k))
			return "通关券不足";
		if (e == null)
			chap.getJSONArray("data").put(e = o("id", mid));
		e.put("t", t - k).put("s", Math.max(stars, score));
		c.add("energy", -m.getInt("tl") * k);
		c.add("money", 300 * k);
		c.add("expNow", c.i("level") * 12 * k);
		JSONArray got = new JSONArray();
		for (int i = 0; i < k; i++)
		{
			// the first clear gives the whole drop list, later ones roll each entry
			StringBuilder b = new StringBuilder();
			for (String x : m.getString("item").split(","))
				if (!x.isEmpty() && (stars == 0 || s.rnd.nextInt(100) < 35))
					b.append(b.length() > 0 ? "," : "").append(x);
			add(got, s.give(c, b.toString(), 1));
		}
		if (mid == 9 && stars == 0)
			c.add("gem", 80); // the tutorial battle's bonus, which the client also adds
		JSONArray ts = s.cfg.getJSONArray("title");
		for (int i = 0; i < ts.length(); i++)
			if (ts.getJSONObject(i).optInt("mid") == mid && !has(c.arr("titleBag"), ts.getJSONObject(i).getInt("id")))
				c.arr("titleBag").put(ts.getJSONObject(i).getInt("id"));
		task(c, "mission", k);
		d.put("gItem", got).put("mission", new JSONArray().put(chap));
		return copy(d, c.a, "expNow", "money", "energy", "item", "dayTask", "titleBag");
	}

	/** The role's progress block of a chapter, made on first use. */
	static JSONObject chapter(Acc c, int cid) throws JSONException
	{
		JSONObject ch = byId(c.arr("mission"), cid);
		if (ch == null)
			c.arr("mission").put(ch = o("id", cid, "award", 0, "data", new JSONArray()));
		return ch;
	}

	/** equip.php: del 1 takes a worn piece off; else wears a bag piece in oner's slot or the first free one of its part. */
	static String equip(GameServer s, Acc c, String one, String oner, int del, JSONObject d) throws Exception
	{
		JSONObject eq = c.obj("equip");
		JSONArray bag = c.arr("item");
		if (del == 1)
		{
			String slot = wornSlot(c, one);
			if (slot == null)
				return "装备不存在";
			bag.put(eq.remove(slot));
		}
		else
		{
			int bi = bagEquip(c, one);
			if (bi < 0)
				return "装备不存在";
			JSONObject e = bag.getJSONObject(bi);
			int part = s.equipCof(e.getInt("id")).getInt("part");
			String slot = oner.isEmpty() ? null : wornSlot(c, oner);
			if (!oner.isEmpty() && (slot == null || s.equipCof(eq.getJSONObject(slot).getInt("id")).getInt("part") != part))
				return "无法替换该装备";
			if (part < 1 || part > 8)
				return "该物品无法穿戴";
			if (slot == null)
				slot = part >= 7 && eq.has("" + part) && !eq.has(part + "s") ? part + "s" : "" + part;
			bag.remove(bi);
			if (eq.has(slot))
				bag.put(eq.getJSONObject(slot));
			eq.put(slot, e);
		}
		s.calc(c);
		return copy(d, c.a, "item", "equip", "powAdd", "powPercent", "ability");
	}

	/** equip_qh.php: the bag pieces ones are eaten for exp (as MEquipStrengthen.madeExp), for 2 gold per exp. */
	static String strengthen(GameServer s, Acc c, String one, String list, JSONObject d) throws Exception
	{
		JSONObject e = piece(c, one);
		if (e == null)
			return "装备不存在";
		List<String> ones = keys(list, one);
		if (ones.isEmpty() || ones.size() > 8)
			return "您并没有选择要吞噬的装备";
		int exp = 0;
		for (String x : ones)
		{
			if (bagEquip(c, x) < 0)
				return "装备不存在";
			JSONObject f = c.arr("item").getJSONObject(bagEquip(c, x));
			int id = f.getInt("id"), mx = f.getInt("maxExp");
			exp += id > 1004 ? 0 : id > 1000 ? new int[] {200, 400, 600, 1000}[id - 1001]
					: mx > 100 ? mx * 2 : mx * s.equipCof(id).getInt("lv") * 5;
		}
		int cap = MAXLV[e.getInt("sLv") - 1], lv = e.getInt("lv");
		JSONObject cof = s.equipCof(e.getInt("id"));
		if (lv >= cap)
			return "装备已强化至最高等级";
		if (!c.spend("money", exp * 2))
			return "金币不足";
		for (String x : ones)
			c.arr("item").remove(bagEquip(c, x));
		exp += e.getInt("exp");
		while (lv < cap && exp >= maxExp(lv, cof))
			exp -= maxExp(lv++, cof);
		e.put("lv", lv).put("exp", lv >= cap ? 0 : exp).put("maxExp", maxExp(lv, cof));
		task(c, "equip", 1);
		s.calc(c);
		return copy(d, c.a, "money", "item", "equip", "powAdd", "powPercent", "ability", "dayTask");
	}

	/** item.php: uses num of an item (code 400..499: combines fragments, `need` each). */
	static String useItem(GameServer s, Acc c, int id, int num, JSONObject d) throws Exception
	{
		JSONObject f = s.itemCof(id);
		if (f == null || count(c, id) < 1)
			return "物品不存在";
		int code = f.getInt("code"), need = code >= 400 && code < 500 ? f.optInt("need", 1) : 1;
		if (code == 0 || !f.has("use"))
			return "该物品无法使用";
		if (!take(c, id, num * need))
			return need > 1 ? "碎片数量不足" : "物品数量不足";
		String[] keys = {"money", "gem", "energy", "goodwill", "itemMax"}, names = {"金币", "钻石", "体力", "好感", "背包格子"};
		int[] before = new int[keys.length];
		for (int i = 0; i < keys.length; i++)
			before[i] = c.i(keys[i]);
		JSONArray got = s.give(c, f.getString("use"), num);
		StringBuilder msg = new StringBuilder("获得");
		for (int i = 0; i < got.length(); i++)
		{
			JSONObject g = got.getJSONObject(i);
			JSONObject n = g.getInt("type") == 1 ? s.equipCof(g.getInt("id")) : s.itemCof(g.getInt("id"));
			msg.append(' ').append(n.getString("name")).append('×').append(g.getInt("num"));
		}
		for (int i = 0; i < keys.length; i++)
			if (c.i(keys[i]) != before[i])
				msg.append(' ').append(names[i]).append('+').append(c.i(keys[i]) - before[i]);
		d.put("msg", msg.toString());
		return copy(d, c.a, "money", "energy", "gem", "item", "titleBag");
	}

	/** notice.php: 0 takes an offered notice, 1 drops it, 2 finishes it once its time has passed. */
	static String notice(GameServer s, Acc c, int type, int id, JSONObject d) throws Exception
	{
		JSONObject n = byId(s.cfg.getJSONArray("notice"), id);
		JSONArray tasks = c.arr("task");
		if (n == null)
			return "通告不存在";
		int ti = -1;
		for (int i = 0; i < tasks.length(); i++)
			if (tasks.getJSONObject(i).getInt("id") == id)
				ti = i;
		JSONObject loc = byId(c.arr("taskList"), n.getInt("type"));
		if (type == 0)
		{
			if (ti >= 0)
				return "已接下该通告";
			if (!has(loc.getJSONArray("data"), id))
				return "通告已失效";
			if (tasks.length() >= s.vip(c).getInt("task"))
				return "同时进行的通告已满";
			tasks.put(o("id", id, "time", s.now()));
		}
		else if (type == 1 || type == 2)
		{
			if (ti < 0)
				return "没有接下该通告";
			if (type == 2 && s.now() - tasks.getJSONObject(ti).getInt("time") < n.getInt("time"))
				return "通告还未完成";
			tasks.remove(ti);
			if (type == 2)
			{
				c.add("money", n.getInt("money"));
				JSONArray keep = new JSONArray();
				for (int i = 0; i < loc.getJSONArray("data").length(); i++)
					if (loc.getJSONArray("data").getInt(i) != id)
						keep.put(loc.getJSONArray("data").getInt(i));
				loc.put("data", s.notices(n.getInt("type"), keep, new JSONArray().put(id)));
				task(c, "notice", 1);
			}
		}
		else
			return "参数错误";
		return copy(d, c.a, "money", "taskList", "task", "dayTask");
	}

	/** rank.php: 1 by gems, 2 by ability (roles of this server), 3 the arena order. */
	static String rank(GameServer s, Acc c, int type, JSONObject d) throws Exception
	{
		JSONArray r = new JSONArray();
		if (type == 3)
		{
			List<Object> l = s.ladder(c.sid);
			for (int i = 0; i < l.size() && i < 20; i++)
			{
				Object x = l.get(i);
				String[] bot = x instanceof String ? ((String) x).split("_") : null;
				r.put(o("rank", i + 1, "uid", bot != null ? 0 : ((Acc) x).i("uid"), "name", bot != null ? bot[0] : ((Acc) x).a.getString("name"),
						"vipLevel", bot != null ? 0 : ((Acc) x).i("vipLevel"), "type", i + 1));
			}
		}
		else if (type == 1 || type == 2)
		{
			String k = type == 1 ? "gem" : "ability";
			List<Acc> l = new ArrayList<>();
			for (Acc x : s.accs)
				if (x.sid == c.sid)
					l.add(x);
			l.sort((x, y) -> y.a.optInt(k) - x.a.optInt(k));
			for (int i = 0; i < l.size() && i < 20; i++)
				r.put(o("rank", i + 1, "uid", l.get(i).i("uid"), "name", l.get(i).a.getString("name"), "vipLevel", l.get(i).i("vipLevel"),
						k, l.get(i).i(k)));
		}
		else
			return "参数错误";
		d.put("rank", r);
		return null;
	}

	/** pay.php: credits the orders the billing hook reported paid (GameServer.paid). */
	static String pay(GameServer s, Acc c, JSONObject d) throws Exception
	{
		if (c.orders.isEmpty())
			return "暂未查询到新的充值订单";
		JSONObject a = c.a;
		JSONArray goods = s.cfg.getJSONArray("goods"), vips = s.cfg.getJSONArray("vips");
		for (int id : c.orders)
		{
			int i = 0;
			while (goods.getJSONObject(i).getInt("id") != id)
				i++;
			JSONObject g = goods.getJSONObject(i);
			int gem = g.getInt("get");
			if (i >= 2 && c.arr("goodf").getInt(i - 2) == 0)
			{
				gem *= 2; // first purchase of each pack counts double
				c.arr("goodf").put(i - 2, 1);
			}
			c.add("gem", gem);
			c.add("cost", g.getInt("price"));
			if (id == 1 || id == 2)
				a.put(id == 1 ? "mCard" : "mCardMin", s.now()).put(id == 1 ? "mCardL" : "mCardMinL", 1);
			for (int k = 0; k < c.arr("activity").length(); k++)
				c.arr("activity").getJSONObject(k).put("cost", c.arr("activity").getJSONObject(k).getInt("cost") + g.getInt("price"));
			a.put("fp", Math.max(1, a.getInt("fp"))).put("dfp", Math.max(1, a.getInt("dfp")));
		}
		c.orders.clear();
		for (int v = c.i("vipLevel") + 1; v < vips.length(); v++)
			if (c.i("cost") >= vips.getJSONObject(v).getInt("cost"))
			{
				a.put("vipLevel", v);
				s.news(c, " 成为了VIP" + v + "！");
			}
		a.put("vipItemTimes", c.i("vipLevel") > 0 && !c.dayGift ? 1 : 0);
		d.put("mCrad", a.getInt("mCard")).put("mCradMin", a.getInt("mCardMin"));
		return copy(d, a, "vipLevel", "fp", "gem", "cost", "goodf", "vipItemTimes", "mCardL", "mCardMinL", "dfp", "activity");
	}

	/** shop_card.php: 1/2 gold ×1/×10, 3/4 gems ×1/×10, 5 free gold draw, 6 free gem draw. */
	static String draw(GameServer s, Acc c, int type, JSONObject d) throws Exception
	{
		JSONObject a = c.a;
		int now = s.now(), k = type == 2 || type == 4 ? 10 : 1;
		JSONArray mc = c.arr("moneyCard");
		if (type < 1 || type > 6)
			return "参数错误";
		if (c.arr("item").length() + k > c.i("itemMax"))
			return "背包已满";
		if (type == 5)
		{
			if (mc.getInt(0) <= 0 || now - 600 <= mc.getInt(1))
				return "免费抽取时间还未到";
			mc.put(0, mc.getInt(0) - 1).put(1, now);
		}
		else if (type == 6)
		{
			if (now - 144000 <= c.i("gemCard"))
				return "免费抽取时间还未到";
			a.put("gemCard", now);
		}
		else if (!c.spend(type <= 2 ? "money" : "gem", new int[] {0, 10000, 90000, 280, 2520}[type]))
			return type <= 2 ? "金币不足" : "钻石不足";
		JSONArray pool = s.cfg.getJSONObject("draw").getJSONArray(type == 1 || type == 2 || type == 5 ? "gold" : "gem");
		JSONArray got = new JSONArray();
		for (int i = 0; i < k; i++)
		{
			String first = s.cfg.getJSONObject("firstDraw").optString("" + type, null);
			if (first == null || !c.done.add("draw" + type))
			{
				int w = 0, r;
				for (int j = 0; j < pool.length(); j++)
					w += pool.getJSONObject(j).getInt("w");
				r = s.rnd.nextInt(w);
				int j = 0;
				while ((r -= pool.getJSONObject(j).getInt("w")) >= 0)
					j++;
				first = pool.getJSONObject(j).getString("get");
			}
			add(got, s.give(c, first, 1));
		}
		for (int i = 0; i < got.length(); i++)
			if (got.getJSONObject(i).getInt("type") == 1 && s.equipCof(got.getJSONObject(i).getInt("id")).getInt("lv") >= 4
					&& got.getJSONObject(i).getInt("id") < 1000)
				s.news(c, " 在福袋中抽到了" + s.equipCof(got.getJSONObject(i).getInt("id")).getString("name") + "！");
		task(c, "shop", 1);
		d.put("gitem", got);
		return copy(d, a, "money", "gem", "item", "moneyCard", "gemCard", "dayTask");
	}

	/** shop_buy.php: 1 a shop good (price +2 per buy today), 2 a one-time offer, 3 a VIP pack (id = vip id). */
	static String buy(GameServer s, Acc c, int type, int id, JSONObject d) throws Exception
	{
		JSONObject a = c.a, gi = c.obj("goodItems"), vip = s.vip(c);
		if (type == 1 || type == 2)
		{
			JSONObject g = byId(s.cfg.getJSONArray(type == 1 ? "gshop" : "pshop"), id);
			if (g == null)
				return "商品不存在";
			String tag = g.getString("tag");
			int t = gi.optInt(tag), cur = g.getInt("type");
			int cap = type == 2 ? 1 : tag.equals("missiong") ? 10 : vip.has(tag) && !tag.equals("a") ? vip.getInt(tag) : -1;
			if (cap < 0)
				t = 0;
			if (cap >= 0 && t >= cap)
				return type == 2 ? "已购买" : "今日购买次数已用完";
			if (!c.spend(MONEY[cur], g.getInt("price") + (type == 1 ? 2 * t : 0)))
				return SHORT[cur];
			s.give(c, (g.getInt("etype") == 1 ? "e" : "") + g.getInt("eid") + ":" + (tag.equals("mission") && type == 1 ? 5 : 1), 1);
			if (cap >= 0)
				gi.put(tag, t + 1);
		}
		else if (type == 3)
		{
			JSONObject v = byId(s.cfg.getJSONArray("vips"), id);
			int i = 0;
			if (v == null)
				return "商品不存在";
			while (s.cfg.getJSONArray("vips").getJSONObject(i) != v)
				i++;
			if (c.i("vipLevel") < v.getInt("level"))
				return "VIP等级不足";
			if (c.arr("vipShop").getInt(i) == 1)
				return "已购买";
			if (!c.spend("gem", 80 + v.getInt("level") * 70))
				return "钻石不足";
			s.give(c, spec(v.getJSONArray("shop")), 1);
			c.arr("vipShop").put(i, 1);
		}
		else
			return "参数错误";
		task(c, "buy", 1);
		return copy(d, a, "item", "itemMax", "money", "gem", "goodwill", "goodItems", "dayTask", "vipShop");
	}

	/** pvp_list.php: up to 5 entries ranked just above the role (below when it leads), then its own row. */
	static String pvpList(GameServer s, Acc c, JSONObject d) throws Exception
	{
		List<Object> l = s.ladder(c.sid);
		int me = l.indexOf(c), from = Math.max(0, Math.min(me - 5, l.size() - 6));
		JSONArray dr = new JSONArray();
		for (int i = from; i < l.size() && dr.length() < 6; i++)
		{
			Object x = l.get(i);
			if (x == c)
				dr.put(o("mc", i + 1, "type", 2, "actor", ""));
			else if (x instanceof String)
				dr.put(o("mc", i + 1, "type", 1, "actor", "bot_" + x));
			else
				dr.put(o("mc", i + 1, "type", 0, "actor", new JSONObject(((Acc) x).a.toString()).put("mission", new JSONArray())));
		}
		d.put("dr", dr);
		return null;
	}

	// ---------------------------------------------------------------- helpers

	static int n(Map<String, String> p, String k)
	{
		return Integer.parseInt(p.get(k).trim());
	}

	/** Copies actor keys into the reply; returns null (success) for the callers' return. */
	static String copy(JSONObject d, JSONObject a, String... keys) throws JSONException
	{
		for (String k : keys)
			d.put(k, a.get(k));
		return null;
	}

	/** Comma-joined equipment keys, without blanks, repeats and not. */
	static List<String> keys(String list, String not)
	{
		Set<String> r = new LinkedHashSet<>(Arrays.asList(list == null ? new String[0] : list.split(",")));
		r.remove("");
		r.remove(not);
		return new ArrayList<>(r);
	}

	/** A worn or bag piece by key. */
	static JSONObject piece(Acc c, String one) throws JSONException
	{
		String slot = wornSlot(c, one);
		if (slot != null)
			return c.obj("equip").getJSONObject(slot);
		int i = bagEquip(c, one);
		return i < 0 ? null : c.arr("item").getJSONObject(i);
	}

	static void add(JSONArray got, JSONArray more) throws JSONException
	{
		for (int i = 0; i < more.length(); i++)
			merge(got, more.getJSONObject(i).getInt("id"), more.getJSONObject(i).getInt("num"), more.getJSONObject(i).getInt("type"));
	}

	/** Bag order after tidying: items by id, then equipment by rarity (high first) and id. */
	static int order(JSONArray eq, JSONObject x)
	{
		int id = x.optInt("id");
		return x.optInt("type") == 0 ? id : 100000 + (9 - byId(eq, id).optInt("lv")) * 10000 + id;
	}
}
