// PackGen: builds the bundled resource pack and the update pack. Placeholders only.
//
// Writes src/main/assets/pack/resdata.r (plain concatenation of every file) and
// src/main/assets/pack/fmap.b ("CDLIST" index: ver, count, then from/point/length/name per file),
// and stubs/server/update/update_1.r + fmap.b (one replaced picture, index ver one higher).
// The pack holds the five game-data files (missions, dates, SMS, stories, battles, in the binary
// layouts that game.data.DMFrame/DSMS/DStory/DBattle read) and one plain placeholder picture per
// image name the code loads: one solid shape each, colours that tell kinds and states apart, a
// word where the code draws none. Image names: tools/art-list.tsv ({a,b} expands; a row with <x>
// is a template filled from the data below and from stubs/server/config.json).
//
// Run from the repo root:  java -cp <android-all jar> tools/PackGen.java
// (org.json comes from the android-all jar; AWT runs headless.)

import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.regex.*;
import javax.imageio.ImageIO;
import org.json.*;

public class PackGen {
	/**
	 * Both paths are relative to the working directory, and writePacks creates them when they are
	 * absent.
	 */
	static final Path PACK = Path.of("src/main/assets/pack"), UPD = Path.of("stubs/server/update");
	/** The picture the update pack replaces (shown on the start and login screens). */
	static final String UPDATED = "open_game/background.jpg";
	/**
	 * Keyed by picture name in a TreeMap, so pictures are painted and packed in name order; add()
	 * replaces an entry with the same name, while addT() keeps the first one registered.
	 */
	static final Map<String, Pic> pics = new TreeMap<>();
	/**
	 * Template rows from art-list.tsv, keyed by their raw name column such as "icon/<pic>.png".
	 * addT looks them up by that exact string, so its pattern must match the TSV column character
	 * for character, or the row is null and add() fails on it.
	 */
	static final Map<String, String[]> tmpl = new HashMap<>();
	/**
	 * Insertion order is kept (MSms, MStory, MBattle, MFrame, MDate), and writePacks copies this
	 * map first, so the data files come before every picture in resdata.r.
	 */
	static final Map<String, byte[]> data = new LinkedHashMap<>();
	/**
	 * Parsed config.json, or null when the file is absent; find(null, ...) matches neither branch,
	 * so every config lookup then comes back empty and the built-in defaults apply.
	 */
	static Object cfg;

	// ---------------------------------------------------------------- game content
	static final String SHEEL = "星途";
	/**
	 * The index into this array is the chapter column (column 0) of MIS; frame() groups mission
	 * rows by that index.
	 */
	static final String[] CHAPS = { "初遇", "心动" };
	/** chapter, id, name, type (0 SMS, 1 story, 2 battle), typeId, times, energy, reward, who.
	 *  Chapter 0 file order: the tutorial opens rows 1 (SMS), 2 (story) and 3 (battle, data id 9). */
	static final Object[][] MIS = {
		{ 0, 1, "手机奇遇", 0, 1, 10, 5, "2:1", "灿烈" },
		{ 0, 2, "骗子", 1, 101, 10, 5, "1:1", "灿烈" },
		{ 0, 9, "教学比赛", 2, 1, 10, 5, "e1:1,1:1", "米娅" },
		{ 0, 3, "深夜短信", 0, 2, 10, 5, "2:1", "米娅" },
		{ 0, 4, "练习室", 1, 102, 10, 5, "1:1", "米娅" },
		{ 0, 5, "前辈的考验", 2, 2, 10, 5, "2:1", "灿烈" },
		{ 0, 6, "约定", 0, 3, 10, 5, "e1:1", "灿烈" },
		{ 0, 7, "雨中相遇", 1, 103, 10, 5, "1:1,2:1", "灿烈" },
		{ 0, 8, "舞台对决", 2, 3, 10, 5, "2:2", "米娅" },
		{ 0, 10, "命运的开始", 1, 104, 10, 6, "e3:1", "灿烈" },
		{ 1, 11, "再次相遇", 0, 4, 10, 6, "1:2", "米娅" },
		{ 1, 12, "后台风波", 1, 105, 10, 6, "e1:1,2:2", "灿烈" },
		{ 1, 13, "心动对决", 2, 4, 10, 8, "e3:1,1:2", "灿烈" },
	};
	/** id, name, rounds, who, hp (points the player must reach), mp, watk, fatk, wdef, fdef, speed, luck, bg */
	static final Object[][] BAT = {
		{ 1, "教学比赛", 3, "米娅", 100, 5, 10, 20, 0, 0, 1, 1, 1 },
		{ 2, "前辈的考验", 3, "灿烈", 250, 10, 40, 80, 10, 10, 15, 10, 2 },
		{ 3, "舞台对决", 3, "米娅", 400, 20, 60, 120, 15, 15, 25, 15, 3 },
		{ 4, "心动对决", 5, "灿烈", 600, 30, 90, 180, 20, 20, 35, 20, 2 },
	};
	/** Date spots (chapter i = spot i+1, data id 1001+i, story Id 201+i): place, a line of the date. */
	static final String[][] DATES = {
		{ "游乐园", "先坐过山车，还是旋转木马？" }, { "咖啡馆", "这家的拿铁，是我最喜欢的味道。" },
		{ "电影院", "爆米花要焦糖味的，对吧？" }, { "海边", "听，海浪的声音像不像一首歌？" },
		{ "图书馆", "嘘——小声一点，我们一起看这本吧。" }, { "天台", "从这里看下去，整座城市都在发光。" },
		{ "花店", "这束向日葵，和你很像。" }, { "水族馆", "你看那条小鱼，一直跟着我们游。" },
		{ "夜市", "尝尝这个，刚出锅的炒年糕！" }, { "摩天轮", "到最高点的时候，要不要许个愿？" },
		{ "音乐节", "跟着节奏一起跳吧，别害羞！" }, { "星空下", "数到第一百颗星星，我就告诉你一个秘密。" },
	};
	/**
	 * Maps a speaker to the character picture that the generated date stories show in slot 1.
	 */
	static final Map<String, String> CHAR = Map.of("灿烈", "char_canlie.png", "米娅", "char_mia.png");

	/** SMS maps: "# id who name"; "msg wait|text" (contact); "reply text=add|..." (player picks one).
	 *  {name} = player name, {face:X} = this message shows X's face. Badge: best 1, zero 3, else 2. */
	static final String SMS = """
		# 1 灿烈 手机奇遇
		msg 1|你好，是{name}吗？咖啡馆的店员说，我的手机被你捡走了。我是灿烈。
		reply 真的是灿烈本人吗？好激动！=100|你怎么知道我的号码？=50|我不认识你。=0
		msg 2|手机里有很重要的歌词草稿。明天下午三点，能送到星光大厦吗？
		reply 好的，我一定准时到！=100|我考虑一下……=40|凭什么要我跑一趟？=0
		msg 1|谢谢你！到了就说找灿烈，我会下楼接你。
		reply 明天见！=100|嗯。=30|……=0
		# 2 米娅 深夜短信
		msg 3|{name}，睡了吗？今天的教学比赛，你表现得很好哦。
		msg 4|听说下个月公司要选新人出道，你要不要一起报名？
		reply 当然！我们一起加油！=150|我还没准备好……=50|出道和我没关系。=0
		msg 4|那从明天开始，每天早上六点，练习室见！
		reply 一言为定！=150|六点也太早了吧……=40|我起不来。=0
		# 3 灿烈 约定
		msg 2|{name}，今天的考验你表现得不错。
		msg 2|周末有空吗？我知道一家很安静的咖啡馆。
		reply 有空！我很期待！=200|是要谈工作吗？=60|周末我要练习。=10
		msg 2|那就说好了，周六下午两点，不见不散。
		reply 不见不散~=100|好吧。=30
		# 4 米娅 再次相遇
		msg 2|{name}！好消息，我们被选上音乐节的开场表演了！
		reply 太好了！我们一起准备吧！=150|音乐节？我会紧张的……=50|你一个人去吧。=0
		msg 3|不过……听说灿烈前辈也会来看演出哦。
		reply 那我更要好好表现！=100|前辈来不来都一样。=20|……=0
		msg 2|{face:灿烈}我会在台下看着你们。别紧张，{name}。
		reply 谢谢前辈！=50|……=0
		""";

	/** Story maps: "# Id name"; pic slot file [x y [opacity]]; hide slot; move slot x y frames [opacity];
	 *  say who|text ("-" = no name, {me} = player as speaker); heart value; wait frames; weather t;
	 *  shake power speed frames; flash r,g,b frames; choice A|B then "a ..."/"b ..." lines = branches.
	 *  In text: {p} = player name, {n} = new line. */
	static final String STORY = """
		# 1 序章
		pic 0 bg_street.jpg
		say -|春天的街道，樱花随风飘落。
		say {me}|明天就要去星光娱乐报到了，好紧张……
		say -|路过街角的咖啡馆时，{p}看见一个戴着帽子的男生匆匆离开。
		pic 1 char_canlie.png 90 100 160
		move 1 480 100 30 0
		wait 30
		say -|他坐过的位子上，留下了一部手机。
		say {me}|手机壳里还夹着一张写满歌词的纸条……
		choice 先替失主保管|交给咖啡馆店员
		a say {me}|失主一定很着急，我先收好，等他联系我吧。
		b say 店员|抱歉，我们这里不能代为保管贵重物品。
		b say {me}|那……我只好先带回去了。
		hide 1
		say -|这时的{p}还不知道，这部手机会把自己带向怎样的舞台。
		say -|{p}的星途，从今天开始了。
		# 101 骗子
		pic 0 bg_office.jpg
		say -|第二天下午三点，{p}按照短信里的地址，来到了星光大厦。
		say 前台|找灿烈？每天都有几十个粉丝这么说，请回吧。
		say {me}|可是……我真的是来还手机的。
		heart 50
		pic 1 char_canlie.png 90 100
		say 灿烈|等一下！她是我约的人。
		say 灿烈|谢谢你把手机送来。里面的歌词草稿，对我真的很重要。
		choice 把手机交给他|先确认他的身份
		a say {me}|给你。其实……我一直很喜欢你的歌。
		a say 灿烈|是吗？那我更要好好谢谢你了。
		a heart 250
		b say {me}|请先告诉我，手机的锁屏密码是多少？
		b say 灿烈|0516，是我出道的日子。这下你相信了吧？
		b heart 100
		say 灿烈|听说你是今年的新练习生？{n}以后在公司，说不定还会见面哦。
		hide 1
		say -|原来短信真的是灿烈发来的。{p}的心跳，久久没有平静下来。
		# 102 练习室
		pic 0 bg_practice.jpg
		say -|清晨六点，练习室里已经亮起了灯。
		pic 1 char_mia.png 90 100
		say 米娅|{p}，你来啦！今天我们练新曲的舞蹈吧。
		heart 40
		choice 好，从第一段开始！|我先休息一下……
		a say 米娅|跟着我的节拍，一、二、三、四！
		a heart 80
		b say 米娅|才刚来就休息？这样可赶不上月底的考核哦。
		b heart 10
		say -|音乐响起，镜子里的两个人渐渐跟上了节奏。
		move 1 200 100 20
		say 米娅|对了，灿烈前辈说今天会来看我们练习。
		choice 那我更要好好表现|前辈来不来都一样
		a say {me}|我会拿出最好的状态！
		a heart 180
		b say 米娅|嘴上这么说，脸都红了哦~
		b heart 20
		hide 1
		say -|这一天的练习，一直持续到了深夜。
		# 103 雨中相遇
		pic 0 bg_rain.jpg
		weather 2
		say -|下课时，外面突然下起了大雨。
		say {me}|糟糕，没带伞……
		pic 1 char_canlie.png 300 100 0
		move 1 90 100 30 255
		say 灿烈|{p}？要不要一起走？我的伞够大。
		heart 30
		choice 谢谢前辈！|不用了，我跑回去就好
		a say 灿烈|靠近一点，别淋湿了。
		a heart 150
		b say 灿烈|这么大的雨，会感冒的。……那这把伞给你吧。
		b heart 30
		shake 5 5 20
		say -|一道闪电划过，雷声在头顶炸开。
		choice 下意识抓住他的衣角|假装一点也不害怕
		a say 灿烈|别怕，有我在。
		a heart 120
		b say 灿烈|呵，你还真是逞强。
		b heart 20
		weather 0
		hide 1
		say -|雨停了。天边出现了一道淡淡的彩虹。
		# 104 命运的开始
		pic 0 bg_stage.jpg
		say -|月底考核的日子终于到了。
		say 评委|下一位，练习生{p}。
		flash 255,255,255 20
		say -|聚光灯亮起，台下一片安静。
		heart 50
		choice 唱自己写的歌|跳练习了一个月的舞
		a say -|清澈的歌声在舞台上回荡，评委们纷纷抬起了头。
		a heart 150
		b say -|舞步有一点点乱，但{p}坚持跳完了全程。
		b heart 40
		pic 1 char_canlie.png 90 100
		say 灿烈|{p}，恭喜你通过考核。接下来，就是真正的舞台了。
		choice 我会继续努力的！|这都是运气好
		a heart 100
		b heart 0
		hide 1
		say -|星途，才刚刚开始。
		# 105 后台风波
		pic 0 bg_backstage.jpg
		say -|音乐节开演前，后台一片混乱。
		pic 1 char_mia.png 90 100
		say 米娅|不好了！{p}，你的演出服被人剪坏了！
		heart 40
		choice 先冷静下来想办法|去找是谁干的
		a say {me}|还有半小时，我们自己改一改！
		a heart 110
		b say 米娅|现在不是追究的时候啦！
		b heart 10
		hide 1
		pic 1 char_canlie.png 90 100
		say 灿烈|用我的外套吧，改一改应该合身。
		choice 谢谢你，灿烈|我自己能解决
		a say 灿烈|上台吧，我在侧台看着你。
		a heart 150
		b say 灿烈|……好吧，加油。
		b heart 30
		hide 1
		say -|灯光亮起，{p}穿着改好的外套走上了舞台。
		""";

	/** One date story per spot (Id 201+i); %1$s place, %2$s partner, %3$s picture, %4$s line, %5$s character picture. */
	static final String DATE = """
		# %6$d %1$s
		pic 0 %3$s
		pic 1 %5$s 90 100
		say -|今天和%2$s约在了%1$s。
		say %2$s|%4$s
		heart 30
		choice 和你在一起真开心|我们早点回去吧
		a say %2$s|我也是。下次还一起来吧！
		a heart 120
		b say %2$s|……嗯，好吧。
		b heart 10
		hide 1
		say -|（%1$s的约会结束了。）
		""";

	// ---------------------------------------------------------------- main
	public static void main(String[] args) throws Exception {
		// Set before the first AWT use, so fonts and images work without a display.
		System.setProperty("java.awt.headless", "true");
		Path cp = Path.of("stubs/server/config.json");
		if (Files.exists(cp)) cfg = new JSONObject(Files.readString(cp));
		else System.out.println("note: stubs/server/config.json not found, using the contract ids");
		// Comment rows and blank rows are skipped. The remaining rows split into at most four tab
		// fields (name, size, kind, note), so any tab inside the note stays in it.
		for (String l : Files.readAllLines(Path.of("tools/art-list.tsv"))) {
			if (l.isBlank() || l.startsWith("#")) continue;
			String[] f = l.split("\t", 4);
			// Template rows are only stored here; they produce pictures only when addT fills them
			// from game data or the config. Plain rows expand at once, with -1 meaning no {a,b}
			// group has been seen yet.
			if (f[0].contains("<")) tmpl.put(f[0], f);
			else expand(f[0], f, -1, "", -1, "");
		}
		// buildData registers the data-driven pictures through addT, which needs tmpl already
		// filled by the loop above; writePacks must run last, once every picture is in pics.
		buildData();
		configPics();
		writePacks();
	}

	// ---------------------------------------------------------------- binary writer (IRWFile layout)
	static class Bin {
		/**
		 * Collects the bytes in memory; get() copies them out, so one Bin can be read more than
		 * once.
		 */
		final ByteArrayOutputStream o = new ByteArrayOutputStream();
		/**
		 * Writes v as four bytes, low byte first, because ByteArrayOutputStream.write keeps only
		 * the low 8 bits of each shift; for example 258 becomes 02 01 00 00.
		 */
		Bin i(int v) { for (int k = 0; k < 4; k++) o.write(v >> (8 * k)); return this; }
		/**
		 * The length prefix counts UTF-8 bytes, not chars: each CJK character takes three bytes,
		 * so "星途" is written as length 6 followed by 6 bytes.
		 */
		Bin s(String t) { byte[] b = t.getBytes(StandardCharsets.UTF_8); i(b.length); o.writeBytes(b); return this; }
		/**
		 * Raw bytes with no length prefix; used for the index magic and for appending an already
		 * built event block.
		 */
		Bin b(byte[] b) { o.writeBytes(b); return this; }
		byte[] get() { return o.toByteArray(); }
	}

	// ---------------------------------------------------------------- data files
	static final Set<Integer> smsIds = new TreeSet<>(), storyIds = new TreeSet<>(), battleIds = new TreeSet<>();
	/**
	 * Starts with the three badge levels of the SMS replies; story() adds the level of every heart
	 * event, and each level gets a score_ picture.
	 */
	static final Set<String> scores = new TreeSet<>(List.of("1", "2", "3"));

	/**
	 * The order is required: sms(), story() and the battle loop fill smsIds, storyIds and
	 * battleIds before the mission and date loops check every typeId against them.
	 */
	static void buildData() {
		data.put("data/MSms.mbf", sms());
		// The hand-written stories come first, then one story per date spot built from the DATE
		// template.
		List<String[]> maps = new ArrayList<>(blocks(STORY));
		String[] who = { "灿烈", "米娅" };
		// Partners alternate by spot index; for i = 0 the template yields "# 201 游乐园" with picture
		// date01.jpg.
		for (int i = 0; i < DATES.length; i++)
			maps.addAll(blocks(String.format(DATE, DATES[i][0], who[i % 2], String.format("date%02d.jpg", i + 1),
					DATES[i][1], CHAR.get(who[i % 2]), 201 + i)));
		data.put("data/MStory.bin", story(maps));
		// Battle file: a count, then per row its id, name, rounds and who, followed by the nine
		// ints from hp (column 4) to bg (column 12).
		Bin bt = new Bin().i(BAT.length);
		// Starts at 3 and rises to the most rounds of any battle (5 with this table), so round
		// pictures 1..5 are made.
		int rounds = 3;
		for (Object[] r : BAT) {
			bt.i((int) r[0]).s((String) r[1]).i((int) r[2]).s((String) r[3]);
			for (int k = 4; k < 13; k++) bt.i((int) r[k]);
			battleIds.add((int) r[0]);
			rounds = Math.max(rounds, (int) r[2]);
			// One fight background per distinct bg value; addT skips a name it has already
			// registered.
			addT("mission/fight/fight_bg<bg>.jpg", "" + r[12], "FIGHT BG " + r[12]);
			System.out.printf("battle %d %s rounds %d vs %s hp %d power %d%n", r[0], r[1], r[2], r[3], r[4], pow(r));
		}
		data.put("data/MBattle.mbf", bt.get());
		// One round-number picture per round up to the largest battle's round count.
		for (int r = 1; r <= rounds; r++) addT("mission/fight/<r>.png", "" + r, "" + r);
		// missions: times, energy and reward from the server config where it lists the mission
		Map<Integer, JSONObject> sv = new HashMap<>();
		// Gathers every "missions" array found anywhere in the config; a later object with the
		// same id replaces an earlier one, and an object with no id is filed under 0.
		for (Object o : find("missions")) if (o instanceof JSONArray a) for (int i = 0; i < a.length(); i++) {
			JSONObject m = a.optJSONObject(i);
			if (m != null) sv.put(m.optInt("id"), m);
		}
		Object[][] mis = new Object[MIS.length][];
		for (int i = 0; i < MIS.length; i++) {
			// The shallow clone is enough because each row holds only immutable values, so
			// overriding r[5..7] leaves MIS unchanged.
			Object[] r = mis[i] = MIS[i].clone();
			JSONObject m = sv.get((int) r[1]);
			// The config keys times, tl and item override times, energy and reward; a missing key
			// keeps the table's value.
			if (m != null) { r[5] = m.optInt("times", (int) r[5]); r[6] = m.optInt("tl", (int) r[6]); r[7] = m.optString("item", (String) r[7]); }
			// The type column (0, 1 or 2) selects the SMS, story or battle id set; any other value
			// makes List.get throw.
			Set<Integer> ids = List.of(smsIds, storyIds, battleIds).get((int) r[3]);
			// Fails the build when a mission points at a map that was never written; for example,
			// the row with type 2 and typeId 1 is checked against battleIds.
			if (!ids.contains((int) r[4])) throw new IllegalStateException("mission " + r[1] + " names a missing map " + r[4]);
			// The row array itself is passed as the varargs, so its nine values fill the nine
			// format specifiers in order.
			System.out.printf("mission chap %d id %d %s type %d typeId %d times %d tl %d item %s who %s%n", r);
		}
		// MIS order is the file order within each chapter, because frame() keeps input order.
		data.put("data/MFrame.mbf", frame("MFrame", SHEEL, CHAPS, mis));
		// Chapter pictures are numbered from 0 (m0, m1), while their words count from 1.
		for (int c = 0; c < CHAPS.length; c++) addT("mission/mission_pic/m<i>.png", "" + c, "CHAPTER " + (c + 1));
		String dateItem = "1:1";
		// The last string found under "dateItem" wins; otherwise the default stays.
		for (Object o : find("dateItem")) if (o instanceof String s) dateItem = s;
		Object[][] dates = new Object[DATES.length][];
		String[] spots = new String[DATES.length];
		for (int i = 0; i < DATES.length; i++) {
			spots[i] = DATES[i][0];
			// Each spot is its own chapter, numbered i, with mission id 1001+i, type 1 (story),
			// typeId 201+i, times 1, energy 0 and the shared reward.
			dates[i] = new Object[] { i, 1001 + i, DATES[i][0] + "的回忆", 1, 201 + i, 1, 0, dateItem, who[i % 2] };
			if (!storyIds.contains(201 + i)) throw new IllegalStateException("date story missing");
		}
		data.put("data/MDate.mbf", frame("MDate", "约会", spots, dates));
		// Runs after story(), so every heart level that story() added to scores also gets a
		// picture.
		for (String s : scores) addT("mission/message/score_<L>.png", s, "");
		if (!storyIds.contains(1)) throw new IllegalStateException("story Id 1 (first login) missing");
	}

	/**
	 * Weighted sum of the eight stat columns 4..11 (hp to luck); bg is left out. Battle 1 sums to
	 * about 122 (60+12+18+14+0+0+10+8), then (int) truncates the float.
	 */
	static int pow(Object[] r) {
		float[] f = { 0.6f, 2.4f, 1.8f, 0.7f, 5f, 3f, 10f, 8f };
		float m = 0;
		for (int k = 0; k < 8; k++) m += (int) r[4 + k] * f[k];
		return (int) m;
	}

	/** DMFrame layout: name, sheels (name, chapters (name, entries)); one sheel here. */
	static byte[] frame(String name, String sheel, String[] chaps, Object[][] rows) {
		Bin b = new Bin().s(name).i(1).s(sheel).i(chaps.length);
		for (int c = 0; c < chaps.length; c++) {
			List<Object[]> l = new ArrayList<>();
			for (Object[] r : rows) if ((int) r[0] == c) l.add(r);
			b.s(chaps[c]).i(l.size());
			for (Object[] r : l)
				b.i((int) r[1]).s((String) r[2]).i((int) r[3]).i((int) r[4]).i((int) r[5]).i((int) r[6]).s((String) r[7]).s((String) r[8]);
		}
		return b.get();
	}

	/**
	 * Turns the script placeholders into backslash codes: {p} becomes \P, {n} becomes \N, {me}
	 * becomes \p and {name} becomes \name, and {face:X} becomes \face[X] through the regex
	 * replacement. "{name}" is untouched by the "{n}" step, because that needs a "}" right after
	 * the n.
	 */
	static String text(String t) {
		return t.replace("{p}", "\\P").replace("{n}", "\\N").replace("{me}", "\\p").replace("{name}", "\\name")
				.replaceAll("\\{face:([^}]*)}", "\\\\face[$1]");
	}

	/** Script blocks: each is {header, body lines...}. */
	static List<String[]> blocks(String src) {
		List<String[]> out = new ArrayList<>();
		// Splits at every line that starts with "# ". The empty piece before the first header is
		// skipped, and each block's element 0 is its header without "# ".
		for (String b : src.strip().split("(?m)^# ")) if (!b.isBlank()) out.add(b.strip().split("\n"));
		return out;
	}

	/** DSMS layout: header, maps (name, id, pId, order, who, events (type, msg, wait, choices (msg, add, level))). */
	static byte[] sms() {
		// Each header splits on spaces into id, who and name. A msg line becomes event type 0 with
		// text, wait and zero choices; a reply line becomes type 1 with empty text, wait 0 and its
		// choices.
		List<String[]> maps = blocks(SMS);
		Bin b = new Bin().s("MSms").i(maps.size());
		for (int m = 0; m < maps.size(); m++) {
			String[] h = maps.get(m)[0].split(" ");
			Bin ev = new Bin();
			int n = 0, best = 0, worst = 0;
			for (int k = 1; k < maps.get(m).length; k++) {
				String l = maps.get(m)[k].strip();
				// Everything after the command word, split on "|"; for msg it is {wait, text}, for
				// reply one "text=add" entry per choice.
				String[] p = l.substring(l.indexOf(' ') + 1).split("\\|");
				// The event count covers both msg and reply lines and is written before the event
				// block.
				n++;
				if (l.startsWith("msg ")) { ev.i(0).s(text(p[1])).i(Integer.parseInt(p[0])).i(0); continue; }
				int max = 0, min = Integer.MAX_VALUE;
				// Finds the largest and smallest add among the choices. For "=100|=50|=0" that is
				// max 100 and min 0, giving badges 1, 2 and 3.
				for (String c : p) { int a = Integer.parseInt(c.split("=")[1]); max = Math.max(max, a); min = Math.min(min, a); }
				ev.i(1).s("").i(0).i(p.length);
				for (String c : p) {
					int a = Integer.parseInt(c.split("=")[1]);
					// The max test comes first, so if every add is 0 all choices get badge 1. For
					// "=200|=60|=10", 200 gets 1 and both 60 and 10 get 2.
					ev.s(text(c.split("=")[0])).i(a).i(a == max ? 1 : a == 0 ? 3 : 2);
				}
				best += max;
				worst += min;
			}
			// Map record: name, id, pId 0, order equal to the block index m, who, event count,
			// then the event bytes built above.
			b.s(h[2]).i(Integer.parseInt(h[0])).i(0).i(m).s(h[1]).i(n).b(ev.get());
			smsIds.add(Integer.parseInt(h[0]));
			System.out.printf("sms %s %s who %s: best path %d, worst path %d%n", h[0], h[2], h[1], best, worst);
		}
		return b.get();
	}

	/** DStory layout: skip, pName, maps ((skip, Name, Id, events ((skip, Code, Indent, Argc, Argv[]))). */
	static byte[] story(List<String[]> maps) {
		// Header: a skipped int 0, the pack name, then the map count.
		Bin b = new Bin().i(0).s("星途物语").i(maps.size());
		for (String[] m : maps) {
			// Split into id and the rest, so a story name may contain spaces.
			String[] h = m[0].split(" ", 2);
			List<Object[]> ev = new ArrayList<>();
			List<Object[]> br = null;
			int[] sum = { 0, 0 }; // best, worst total of hearts
			int[] bs = { 0, 0 };
			// The loop runs one step past the last line with an empty l, so a choice still open at
			// the end of a block is closed too.
			for (int k = 1; k <= m.length; k++) {
				String l = k < m.length ? m[k].strip() : "";
				boolean inB = l.startsWith("a ") || l.startsWith("b ");
				// A choice collects its "a"/"b" lines in br, and the first non-branch line closes
				// it by writing the 108 marker, branch a, another 108 marker, branch b, and a 102
				// end.
				if (br != null && !inB) { // close the open choice: 108 / branch a / 108 / branch b / 102
					ev.add(new Object[] { 108, 0, new String[0], 1 });
					for (Object[] e : br) if (e[1].equals(1)) ev.add(e);
					ev.add(new Object[] { 108, 0, new String[0], 1 });
					for (Object[] e : br) if (e[1].equals(2)) ev.add(e);
					ev.add(new Object[] { 102, 0, new String[0], 0 });
					// Best path adds the larger branch's heart total, worst path the smaller. In
					// story 101, branch a gives 250 and branch b gives 100, so best gains 250 and
					// worst gains 100.
					sum[0] += Math.max(bs[0], bs[1]);
					sum[1] += Math.min(bs[0], bs[1]);
					br = null;
				}
				if (l.isEmpty()) continue;
				// A branch line loses its "a "/"b " prefix and gets indent 1.
				Object[] e = event(inB ? l.substring(2) : l, inB ? 1 : 0);
				// Tag 1 or 2 is only used to sort the buffered events into their branch; it is
				// never written out, since only code, indent and args are.
				if (inB) { e[1] = l.charAt(0) == 'a' ? 1 : 2; br.add(e); }
				else ev.add(e);
				// Heart args are {level, value}; the value feeds the best and worst totals, and
				// the level adds a score picture.
				if ((int) e[0] == 601) {
					int v = Integer.parseInt(((String[]) e[2])[1]);
					if (inB) bs[(int) e[1] - 1] += v;
					else { sum[0] += v; sum[1] += v; }
					scores.add(((String[]) e[2])[0]);
				}
				// A choice opens a new branch buffer and resets both branch totals.
				if ((int) e[0] == 101) { br = new ArrayList<>(); bs[0] = bs[1] = 0; }
				if ((int) e[0] == 400) {
					// Arg 1 is the file: "bg_street.jpg" fills "story/Graphics/<f>.jpg" to give
					// story/Graphics/bg_street.jpg, with the word "BG STREET".
					String f = ((String[]) e[2])[1];
					addT(f.endsWith(".jpg") ? "story/Graphics/<f>.jpg" : "story/Graphics/<f>.png", f.replaceAll("\\.\\w+$", ""), stem(f));
				}
			}
			// Map record: a skipped 0, name, id and event count, then each event as a skipped 0,
			// code, indent, argc and its strings.
			b.i(0).s(h[1]).i(Integer.parseInt(h[0])).i(ev.size());
			for (Object[] e : ev) {
				String[] a = (String[]) e[2];
				b.i(0).i((int) e[0]).i((int) e[3]).i(a.length);
				for (String s : a) b.s(s);
			}
			storyIds.add(Integer.parseInt(h[0]));
			System.out.printf("story %s %s: %d events, hearts best %d, worst %d%n", h[0], h[1], ev.size(), sum[0], sum[1]);
		}
		return b.get();
	}

	/** One script line -> {code, branch tag, args, indent}. */
	static Object[] event(String l, int ind) {
		// With no space, rest is "" and p is {""}.
		String cmd = l.split(" ", 2)[0], rest = l.contains(" ") ? l.substring(l.indexOf(' ') + 1) : "";
		String[] p = rest.split(" ");
		String[] a;
		int code;
		switch (cmd) {
		// Show picture: slot, file, 0, x, y, 100, 100, opacity, 0. "pic 1 char_canlie.png 90 100
		// 160" gives {1, char_canlie.png, 0, 90, 100, 100, 100, 160, 0}; x and y default to 0 and
		// opacity to 255.
		case "pic" -> { code = 400; a = new String[] { p[0], p[1], "0", p.length > 2 ? p[2] : "0", p.length > 3 ? p[3] : "0", "100", "100", p.length > 4 ? p[4] : "255", "0" }; }
		case "hide" -> { code = 401; a = new String[] { p[0] }; }
		// Move: slot, empty, 0, x, y, 100, 100, opacity (default 255), 0, then frames last. "move
		// 1 480 100 30 0" ends with opacity 0 and frames 30.
		case "move" -> { code = 402; a = new String[] { p[0], "", "0", p[1], p[2], "100", "100", p.length > 4 ? p[4] : "255", "0", p[3] }; }
		case "say" -> {
			String[] s = rest.split("\\|", 2);
			code = 100;
			// A "-" speaker becomes an empty name; the speaker and the text both go through
			// text(), so {me} turns into the player code.
			a = new String[] { s[0].equals("-") ? "" : text(s[0]), "", text(s[1]), "", "", "0" };
		}
		// Level 1 for 100 and up, 2 for 1..99, and 3 for 0 or less: "heart 50" gives {"2","50"}.
		case "heart" -> { int v = Integer.parseInt(p[0]); code = 601; a = new String[] { v >= 100 ? "1" : v > 0 ? "2" : "3", p[0] }; }
		// wait, weather and flash pass their tokens unchanged; "flash 255,255,255 20" gives
		// {"255,255,255","20"}.
		case "wait" -> { code = 210; a = p; }
		case "weather" -> { code = 301; a = p; }
		// Power, speed, 0, frames.
		case "shake" -> { code = 302; a = new String[] { p[0], p[1], "0", p[2] }; }
		case "flash" -> { code = 303; a = p; }
		// One arg per option, split on "|".
		case "choice" -> { code = 101; a = rest.split("\\|"); }
		default -> throw new IllegalArgumentException("story line: " + l);
		}
		// The branch tag starts at 0; story() sets it for branch lines.
		return new Object[] { code, 0, a, ind };
	}

	// ---------------------------------------------------------------- picture list
	static class Pic {
		/**
		 * kind selects the painting rules, note is the TSV note column and word is the drawn text;
		 * fi/fv and li/lv are the index and value of the first and last {a,b} group.
		 */
		String name, kind, note, word, fv, lv;
		/**
		 * w and h come from the size column; a nonzero shift marks the variant painted for the
		 * update pack.
		 */
		int w, h, fi, li, shift;
	}

	/** Expands {a,b} groups; fi/fv = alternative of the first group, li/lv = of the last one. */
	static void expand(String p, String[] f, int fi, String fv, int li, String lv) {
		// With no group left, the name is final and gets registered.
		int a = p.indexOf('{');
		if (a < 0) { add(p, f, fi, fv, li, lv, null); return; }
		int b = p.indexOf('}', a);
		// The -1 limit keeps empty alternatives, so "{,_2}" yields "" and "_2".
		String[] alt = p.substring(a + 1, b).split(",", -1);
		for (int i = 0; i < alt.length; i++)
			expand(p.substring(0, a) + alt[i] + p.substring(b + 1), f, fi < 0 ? i : fi, fi < 0 ? alt[i] : fv, i, alt[i]);
	}

	static Pic add(String name, String[] f, int fi, String fv, int li, String lv, String word) {
		Pic p = new Pic();
		// The size column is "WxH", with any "=" removed, so "=64x32" gives 64 by 32.
		String[] wh = f[1].replace("=", "").split("x");
		p.name = name; p.w = Integer.parseInt(wh[0]); p.h = Integer.parseInt(wh[1]);
		p.kind = f[2]; p.note = f.length > 3 ? f[3] : ""; p.fi = fi; p.fv = fv; p.li = li; p.lv = lv;
		p.word = word != null ? word : wordOf(p);
		pics.put(name, p);
		return p;
	}

	/** A data-driven picture: fill the template row pat with value v. */
	static void addT(String pat, String v, String word) {
		// Every <...> is replaced by v, so "face/<n>_1.png" with "3" becomes face/3_1.png. A name
		// already registered, whether from the art list or an earlier call, keeps its first row.
		String name = pat.replaceAll("<[^>]*>", v);
		if (!pics.containsKey(name)) add(name, tmpl.get(pat), -1, v, -1, v, word);
	}

	static String stem(String n) {
		// Keeps the last path part, drops the extension and one trailing _0, _1, _a or _b, then
		// turns underscores into spaces and upper-cases: "store/draw_btn_1.png" becomes "DRAW
		// BTN".
		n = n.substring(n.lastIndexOf('/') + 1).replaceAll("\\.\\w+$", "").replaceAll("_(0|1|a|b)$", "");
		return n.replace('_', ' ').toUpperCase();
	}

	static String wordOf(Pic p) {
		// A note that has both "label" and "by code" gets no word.
		if (p.note.contains("label") && p.note.contains("by code")) return "";
		List<String> ws = new ArrayList<>();
		Matcher m = Pattern.compile("\"([^\"]+)\"").matcher(p.note);
		while (m.find()) ws.add(m.group(1));
		// Quoted words in the note are chosen by first-group index, clamped to the list, so -1
		// picks the first. "#" is replaced by fv: the note "A #" "B #" with fi 1 and fv "x" gives
		// "B x".
		if (!ws.isEmpty()) return ws.get(Math.max(0, Math.min(p.fi, ws.size() - 1))).replace("#", p.fv);
		return switch (p.kind) {
		case "btn", "btn1", "tab", "label", "sprite" -> stem(p.name);
		// Icons smaller than 40 on either side get no word.
		case "icon" -> Math.min(p.w, p.h) >= 40 ? stem(p.name) : "";
		// Animation frames are numbered from 1; a name without a group has li -1 and gets "0".
		case "anim" -> "" + (p.li + 1);
		default -> "";
		};
	}

	/** Every value found under key anywhere in the server config. */
	static List<Object> find(String key) {
		List<Object> out = new ArrayList<>();
		find(cfg, key, out);
		return out;
	}

	/**
	 * A matching value is both collected and searched further, so a key nested under the same key
	 * is found twice. The order follows JSONObject key iteration.
	 */
	static void find(Object o, String key, List<Object> out) {
		if (o instanceof JSONObject j) {
			for (Iterator<String> it = j.keys(); it.hasNext();) {
				String k = it.next();
				if (k.equals(key)) out.add(j.opt(k));
				find(j.opt(k), key, out);
			}
		} else if (o instanceof JSONArray a) for (int i = 0; i < a.length(); i++) find(a.opt(i), key, out);
	}

	/** Objects in arrays under key that carry field. */
	static List<JSONObject> rows(String key, String field) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : find(key)) if (o instanceof JSONArray a) for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.optJSONObject(i);
			if (j != null && j.has(field)) out.add(j);
		}
		return out;
	}

	/** Names built from the server config (defaults = the contract ids when it is missing). */
	static void configPics() {
		// Rarity levels start as 1..5 and grow by any lv found on an item or equip row, which
		// defaults to 1.
		Set<String> lv = new TreeSet<>(List.of("1", "2", "3", "4", "5")), icon = new TreeSet<>(), goods = new TreeSet<>(), ad = new TreeSet<>(), title = new TreeSet<>();
		Set<Integer> face = new TreeSet<>();
		for (String k : List.of("item", "equip")) for (JSONObject j : rows(k, "pic")) { icon.add(j.optString("pic")); lv.add("" + j.optInt("lv", 1)); }
		for (JSONObject j : rows("goods", "pic")) goods.add(j.optString("pic"));
		for (JSONObject j : rows("notice", "level")) ad.add("" + j.optInt("level"));
		for (JSONObject j : rows("title", "id")) title.add("" + j.optInt("id"));
		// Every value inside every "face" object, read as an int.
		for (Object o : find("face")) if (o instanceof JSONObject j) for (Iterator<String> it = j.keys(); it.hasNext();) face.add(j.optInt(it.next()));
		int vips = 0;
		// The longest "vips" array sets the count of VIP pictures, which are numbered 0..count-1,
		// with at least vip0.
		for (Object o : find("vips")) if (o instanceof JSONArray a) vips = Math.max(vips, a.length());
		// Each default applies only when the config supplied nothing for that set.
		if (icon.isEmpty()) icon.addAll(List.of("1", "2", "32", "e1", "e3"));
		if (goods.isEmpty()) goods.addAll(List.of("goods1.png", "goods2.png"));
		if (ad.isEmpty()) ad.addAll(List.of("1", "2", "3", "4", "5"));
		if (title.isEmpty()) title.add("1");
		if (face.isEmpty()) face.addAll(List.of(1, 2));
		for (String s : lv) addT("<lv>_back.jpg", s, "LV " + s);
		for (String s : icon) addT("icon/<pic>.png", s, s.toUpperCase());
		for (String s : goods) addT("pay/<pic>", s, stem(s));
		for (String s : ad) addT("work/ad<L>.png", s, "AD " + s);
		for (String s : title) addT("title/title<id>.png", s, "TITLE " + s);
		for (int n : face) { addT("face/<n>_1.png", "" + n, "" + n); addT("face/<n>_2.png", "" + n, "" + n); }
		for (int v = 0; v < Math.max(vips, 1); v++) addT("vip/vip<L>.png", "" + v, "VIP " + v);
		System.out.printf("from config: faces %s, vip 0..%d, titles %s, icons %d, goods %s, ad %s, rarity %s%n",
				face, Math.max(vips, 1) - 1, title, icon.size(), goods, ad, lv);
	}

	// ---------------------------------------------------------------- placeholder pictures
	static final Set<String> LIGHT = Set.of("main/top_bar.png", "main/level_bar.png", "main/mine_back.png",
			"mission/fight/namebar.png", "mission/fight/open_minebg.png", "mission/fight/open_otherbg.png", "messageBox.png",
			"mission/win_back.png", "mission/mission_detail.png", "mission/ability_back.png", "level_up.png",
			"mission/story/story_bar.png", "mission/story/name_bar.png", "mission/story/choice_bar0.png",
			"mission/story/choice_bar1.png", "new_game/back.jpg");

	/**
	 * The alpha channel is honoured only when the top byte is nonzero; a value such as 0x00123456
	 * becomes fully opaque.
	 */
	static Color c(int argb) { return new Color(argb, (argb >>> 24) != 0); }

	static Color hue(String s, float sat, float bri) {
		// The low 16 bits of the name's hash pick the hue in [0,1), so a name always gets the same
		// colour.
		return Color.getHSBColor((s.hashCode() & 0xffff) / 65536f, sat, bri);
	}

	static BufferedImage paint(Pic p) {
		String n = p.name, k = p.kind, t = p.word, lv = p.lv;
		// li is clamped to 0 for indexing colour tables; alt is true only for odd last-group
		// indexes, since -1 % 2 is -1.
		int w = p.w, h = p.h, li = Math.max(p.li, 0);
		boolean alt = p.li % 2 == 1, jpg = n.endsWith(".jpg");
		// JPEG pictures get an RGB image with no alpha, so the JPEG encoder is given an image it
		// can write.
		BufferedImage im = new BufferedImage(w, h, jpg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = im.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The corner arc is a quarter of the shorter side; the rounded rectangle is the default
		// shape.
		float r = Math.min(w, h) / 4f;
		Shape full = new Rectangle2D.Float(0, 0, w, h), round = new RoundRectangle2D.Float(0, 0, w, h, r, r),
				oval = new Ellipse2D.Float(0, 0, w, h), s = round;
		Color col = c(0xFF546E7A);
		// No branch sets ts, so the word is always fitted to its box.
		float ts = 0; // text size cap; 0 = fit
		boolean small = false; // word small at the bottom
		switch (k) {
		case "bg" -> {
			s = full;
			col = n.equals("new_game/back.jpg") ? c(0xFFD7CCC8) : n.equals("mission/message/mission.jpg") ? c(0xFF78909C)
					: hue(n, .45f, .35f);
			// The update variant rotates the hue by 0.3 with fixed saturation and brightness and
			// says "UPDATED 1", so the replaced background is plain to see.
			if (p.shift != 0) col = Color.getHSBColor(Color.RGBtoHSB(col.getRed(), col.getGreen(), col.getBlue(), null)[0] + .3f, .7f, .55f);
			t = p.shift != 0 ? "UPDATED " + p.shift : stem(n);
			small = true;
		}
		case "panel" -> {
			// Pictures in LIGHT are a near-opaque cream; other panels are a dark brown with alpha
			// 0xEB.
			col = LIGHT.contains(n) ? c(0xF0F3E5C8) : c(0xEB6D4C41);
			// The gacha cards lie over their draw buttons: the band at the bottom stays clear.
			if (n.matches("store/\\w+_back\\.png")) s = new RoundRectangle2D.Float(0, 0, w, 195, r, r);
			// The level bar lies over the face and the exp fill: only the level number's disc is drawn.
			if (n.equals("main/level_bar.png")) s = new Ellipse2D.Float(0, 0, 28, 28);
			if (n.startsWith("information/title_bar")) col = c(n.contains("bar2") ? 0xFF616161 : 0xFFF9A825);
		}
		case "btn" -> {
			// The palette is chosen by the word, then a last-group value starting with "n", then
			// LIGHT; odd alternatives take the darker second shade.
			int[] pal = t.equals("X") ? new int[] { 0xFFE53935, 0xFF8E0000 } : t.equals("CLAIM") ? new int[] { 0xFFFBC02D, 0xFFB28704 }
					: lv.startsWith("n") ? new int[] { 0xFFFB8C00, 0xFFBF360C } : LIGHT.contains(n) ? new int[] { 0xFFF3E5C8, 0xFFBCAAA4 }
					: new int[] { 0xFF43A047, 0xFF1B5E20 };
			col = c(pal[alt ? 1 : 0]);
		}
		case "btn1" -> col = c(n.contains("yilingqu") || n.contains("abuy") || n.contains("wancheng_0") || n.contains("libao2") ? 0xFF9E9E9E
				: n.contains("nolingqu") ? 0xFF5C6BC0 : n.contains("libao1") ? 0xFFFFB300 : n.contains("go_0") ? 0xFF1E88E5
				: n.contains("mission_pic") ? hue(n, .5f, .55f).getRGB() : 0xFF546E7A);
		// Tabs whose last group is 1 or 2 are yellow; a numbar tab with 0 is green.
		case "tab" -> col = c(lv.equals("1") || lv.equals("2") ? 0xFFF9A825 : n.contains("numbar") && lv.equals("0") ? 0xFF81C784 : 0xFF757575);
		case "bar" -> {
			s = n.contains("heart_bar") ? oval : full;
			// Heart bars index three colours by last-group index; other two-state bars use li 0
			// for the empty look.
			col = c(n.contains("heart_bar") ? new int[] { 0xFF9E9E9E, 0xFFE91E63, 0xFFFF80AB }[li]
					: n.contains("talking_bar") ? (li == 0 ? 0xFFFFCA28 : 0xFF90A4AE)
					: n.contains("score_bar") ? (li == 0 ? 0xFFCFD8DC : 0xFFEF5350)
					: n.contains("magic_bar") ? (li == 0 ? 0xFF37474F : 0xFF1E88E5)
					: n.equals("main/top_bar.png") ? 0xE6ECEFF1 : n.equals("main/tv_bar.png") ? 0xC8263238
					: n.equals("main/mine_middle2.png") ? 0xFF66BB6A : n.equals("date/date_bar.png") ? 0xFF5D4037
					: p.li < 0 ? 0xFF455A64 : li == 0 ? 0xFF37474F : 0xFFE53935);
		}
		case "frame" -> {
			g.setColor(c(n.contains("block_choice") ? 0xFFFF4081 : n.contains("chose") ? 0xFF00E5FF : 0xFFFFEB3B));
			// Only an outline is drawn, inset by half the stroke so it stays inside the image. s
			// is null, so nothing gets filled.
			float sw = n.contains("loop") ? 24 : 4;
			g.setStroke(new BasicStroke(sw));
			g.draw(n.contains("loop") ? new Ellipse2D.Float(sw / 2, sw / 2, w - sw, h - sw)
					: new Rectangle2D.Float(sw / 2, sw / 2, w - sw, h - sw));
			s = null;
		}
		case "overlay" -> {
			if (n.contains("pay_sp") || n.contains("pay_double") || n.contains("suipian")) {
				Path2D tri = new Path2D.Float();
				// Fragments mark the lower right corner; the pay markers mark the upper left.
				if (n.contains("suipian")) { tri.moveTo(w, h / 2f); tri.lineTo(w, h); tri.lineTo(w / 2f, h); }
				else { tri.moveTo(0, 0); tri.lineTo(w, 0); tri.lineTo(0, h); }
				s = tri;
				col = c(n.contains("suipian") ? 0xFFAB47BC : 0xFFD32F2F);
				t = n.contains("double") ? "x2" : n.contains("pay_sp") ? "SP" : "";
			} else if (n.contains("sign")) {
				s = oval;
				col = c(lv.equals("1") ? 0xA043A047 : 0xA0E53935);
				t = lv.equals("1") ? "OK" : "MISS";
			} else {
				s = full;
				col = c(n.contains("lock") ? 0x90000000 : n.contains("redline") ? 0xFFE53935 : 0x40FFFFFF);
				t = n.contains("lock") ? "LOCK" : n.contains("vsp_text") ? "VIP" : "";
			}
		}
		case "icon", "badge" -> {
			// An elongated icon, with one side more than 1.5 times the other, becomes a rounded
			// rectangle; any other icon becomes an oval.
			s = w > h * 1.5 || h > w * 1.5 ? round : oval;
			// The score level is read from the name: "score_2" gives lv "2", drawn blue with a
			// heart; level 0 shows "?".
			if (n.contains("score_")) lv = n.replaceAll(".*score_(\\d+).*", "$1");
			col = c(iconColour(n, lv, li));
			if (n.contains("score_")) t = lv.equals("0") ? "?" : lv.equals("1") || lv.equals("2") ? "\u2665" : "X";
			if (n.contains("setting/")) t = n.contains("open") ? "ON" : "OFF";
			if (n.contains("rank/no")) t = lv;
			if (n.contains("server_list/null")) s = null;
			if (n.contains("mission_message")) t = "SMS"; else if (n.contains("mission_story")) t = "STORY"; else if (n.contains("mission_fight")) t = "FIGHT";
			// Badges are always red, whatever iconColour returned.
			if (k.equals("badge")) col = c(0xFFF44336);
		}
		case "particle" -> {
			s = n.contains("rain") || n.contains("/g") ? full : oval;
			col = c(n.contains("rain") ? 0xC0B3E5FC : n.contains("/g") ? 0xFFFFF59D : n.contains("practice/m") ? hue(n, .5f, 1f).getRGB() : 0xFFFFF9C4);
		}
		case "face" -> {
			s = n.endsWith("_2.png") ? oval : full;
			col = c(n.contains("404") ? 0xFFBDBDBD : n.contains("face/face") ? 0xFF42A5F5 : 0xFFFF7043);
			t = n.contains("404") ? "404" : n.replaceAll(".*face/(face)?(\\d+)_\\d\\.png", "$2");
		}
		case "slotbg" -> {
			s = full;
			col = c(n.contains("kongbao") ? 0xFF424242 : n.contains("lock") ? 0xFF212121
					: new int[] { 0xFF9E9E9E, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA, 0xFFFB8C00 }[Math.floorMod(lv.hashCode() - '1', 5)]);
			t = n.contains("lock") ? "LOCK" : "";
		}
		case "tile" -> {
			s = full;
			// Last index 8 gets the first shade, indexes 0, 2, 5 and 7 the third, and the rest the
			// second.
			boolean corner = li == 0 || li == 2 || li == 5 || li == 7;
			int[] pal = n.contains("talk1") ? new int[] { 0xFFFAFAFA, 0xFFEEEEEE, 0xFFE0E0E0 } : new int[] { 0xFFC8E6C9, 0xFFB9DDBB, 0xFFA5D6A7 };
			col = c(pal[li == 8 ? 0 : corner ? 2 : 1]);
		}
		case "digits" -> {
			g.setColor(c(0xFFFFD54F));
			// Ten equal cells hold the digits 0..9 left to right, each in a cell w/10 wide.
			for (int d = 0; d < 10; d++) text(g, "" + d, d * w / 10, 0, w / 10, h, h * 0.9f);
			s = null;
			t = "";
		}
		// Server list text uses its first-group index: 0 green, 1 red, 2 grey.
		case "label" -> col = c(n.contains("title/") ? 0xFF7E57C2 : n.contains("server_list/text") ? new int[] { 0xFF43A047, 0xFFE53935, 0xFF757575 }[Math.max(p.fi, 0)] : 0xFF00897B);
		case "sprite" -> col = n.contains("char_") || n.contains("/ad") || n.contains("pay/") ? hue(n, .45f, .7f) : n.contains("atk2") || n.matches(".*skill_[34].*") ? c(0xFFC62828)
				: n.contains("purse_open") ? c(0xFFFFC107) : c(0xFF5C6BC0);
		case "anim" -> col = hue(n, .6f, .8f);
		case "spinner" -> { s = new Arc2D.Float(0, 0, w, h, 30, 300, Arc2D.PIE); col = c(0xFF42A5F5); }
		case "deco" -> { s = n.contains("cloud") ? oval : full; col = c(n.contains("cloud") ? 0xB4FFFFFF : 0x80FFFFFF); }
		default -> throw new IllegalArgumentException(k + " " + n);
		}
		// A null shape (frame, digits, server_list/null) draws no fill.
		if (s != null) { g.setColor(col); g.fill(s); }
		if (t != null && !t.isEmpty()) {
			// Brightness uses the 299/587/114 luma weights; a bright, mostly opaque fill gets dark
			// text, anything else white.
			boolean bright = (col.getRed() * 299 + col.getGreen() * 587 + col.getBlue() * 114) / 1000 > 150 && col.getAlpha() > 120;
			g.setColor(small ? c(bright ? 0x80000000 : 0x90FFFFFF) : bright ? c(0xFF212121) : Color.WHITE);
			// A small word is a 16-point caption in the band from h-40 to h-10.
			if (small) text(g, t, 0, h - 40, w, 30, 16);
			else text(g, t, 2, 1, w - 4, h - 2, ts);
		}
		g.dispose();
		return im;
	}

	static int iconColour(String n, String lv, int li) {
		if (n.contains("box_")) return lv.equals("2") ? 0xFFFFD600 : 0xFF8E24AA;
		if (n.contains("setting/")) return n.contains("open") ? 0xFF43A047 : 0xFF757575;
		if (n.contains("/light")) return lv.equals("1") ? 0xFFFFEB3B : 0xFF616161;
		if (n.contains("dian_")) return lv.equals("1") ? 0xFFFFFFFF : 0xFF9E9E9E;
		if (n.contains("zuan")) return 0xFF26C6DA;
		if (n.contains("jinbi") || n.contains("gold") || n.contains("star")) return 0xFFFFC107;
		if (n.contains("haogandu")) return 0xFFF06292;
		if (n.contains("rank/no")) return new int[] { 0xFFFFD700, 0xFFC0C0C0, 0xFFCD7F32 }[li];
		if (n.contains("score_")) return lv.equals("1") ? 0xFFE53935 : lv.equals("2") ? 0xFF1E88E5 : lv.equals("0") ? 0xFF9E9E9E : 0xFF424242;
		if (n.contains("vip/")) return 0xFFFFB300;
		if (n.contains("icon/")) return hue(n, .55f, .8f).getRGB();
		if (n.contains("mission_message")) return 0xFF1E88E5;
		if (n.contains("mission_story")) return 0xFFD81B60;
		if (n.contains("mission_fight")) return 0xFFE53935;
		return 0xFF8E24AA;
	}

	/** Draws t centred in the box, shrinking the font until it fits. */
	static void text(Graphics2D g, String t, int x, int y, int w, int h, float cap) {
		// The starting size is the cap, or else 60% of the box height up to 40; a 30-high box
		// starts at 18.
		float size = cap > 0 ? cap : Math.min(h * 0.6f, 40);
		Font f;
		FontMetrics fm;
		do {
			f = new Font("DejaVu Sans", Font.BOLD, Math.round(size));
			// canDisplayUpTo returns -1 only when every char can be drawn, so any missing glyph
			// switches to the logical SansSerif font.
			if (f.canDisplayUpTo(t) >= 0) f = new Font(Font.SANS_SERIF, Font.BOLD, Math.round(size)); // Chinese words (needs a CJK font)
			fm = g.getFontMetrics(f);
			// The size drops after measuring, so the font kept is the one last measured; the loop
			// stops once the text fits or the size falls to 6.
			size--;
		} while ((fm.stringWidth(t) > w || fm.getAscent() > h) && size > 6);
		g.setFont(f);
		// Centres horizontally, and vertically by placing the baseline at y + (h + ascent -
		// descent) / 2.
		g.drawString(t, x + (w - fm.stringWidth(t)) / 2, y + (h + fm.getAscent() - fm.getDescent()) / 2);
	}

	static byte[] encode(BufferedImage im, String name) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// ImageIO.write returns false when no writer handles the format, and that is turned into
		// an error.
		if (!ImageIO.write(im, name.endsWith(".jpg") ? "jpg" : "png", o)) throw new IOException("no writer for " + name);
		return o.toByteArray();
	}

	// ---------------------------------------------------------------- packs
	static int readVer(Path p) {
		try {
			byte[] b = Files.readAllBytes(p);
			// The version is the little-endian int at bytes 6..9 after "CDLIST"; bytes 03 00 00 00
			// give 3. A missing, short or foreign file gives 0.
			if (b.length >= 10 && new String(b, 0, 6, StandardCharsets.US_ASCII).equals("CDLIST"))
				return (b[6] & 255) | (b[7] & 255) << 8 | (b[8] & 255) << 16 | (b[9] & 255) << 24;
		} catch (IOException e) {
		}
		return 0;
	}

	static void writePacks() throws IOException {
		Files.createDirectories(PACK);
		Files.createDirectories(UPD);
		// above every index written before (bundled or update), so a device holding an older
		// update index takes the new bundled one
		int ver = Math.max(readVer(PACK.resolve("fmap.b")), readVer(UPD.resolve("fmap.b"))) + 1;
		Map<String, byte[]> files = new LinkedHashMap<>(data);
		// Data files come first, then pictures in name order; each offset is that entry's position
		// in the blob.
		for (Pic p : pics.values()) files.put(p.name, encode(paint(p), p.name));
		Pic up = pics.get(UPDATED);
		up.shift = 1;
		byte[] upd = encode(paint(up), UPDATED);
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		// Index: the magic, version and file count, then per entry from, point, length and name;
		// from 0 means resdata.r.
		Bin map = new Bin().b("CDLIST".getBytes(StandardCharsets.US_ASCII)).i(ver).i(files.size());
		Bin umap = new Bin().b("CDLIST".getBytes(StandardCharsets.US_ASCII)).i(ver + 1).i(files.size());
		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			// at is the blob size before this file is appended, which is its offset.
			int at = blob.size(), len = e.getValue().length;
			blob.writeBytes(e.getValue());
			map.i(0).i(at).i(len).s(e.getKey());
			// The update index copies every entry except UPDATED, which points at from 1
			// (update_1.r), offset 0, with the new length, so both indexes list the same file
			// count.
			if (e.getKey().equals(UPDATED)) umap.i(1).i(0).i(upd.length).s(UPDATED);
			else umap.i(0).i(at).i(len).s(e.getKey());
		}
		Files.write(PACK.resolve("resdata.r"), blob.toByteArray());
		Files.write(PACK.resolve("fmap.b"), map.get());
		Files.write(UPD.resolve("update_1.r"), upd);
		Files.write(UPD.resolve("fmap.b"), umap.get());
		int imgBytes = 0;
		// Counts only the picture bytes; the data files are left out of this total.
		for (Pic p : pics.values()) imgBytes += files.get(p.name).length;
		System.out.printf("pack ver %d: %d files (%d images %d bytes, %d data files), resdata.r %d bytes, fmap.b %d bytes%n",
				ver, files.size(), pics.size(), imgBytes, data.size(), blob.size(), map.get().length);
		System.out.printf("update ver %d: update_1.r %d bytes (%s, from=1), fmap.b %d bytes%n", ver + 1, upd.length, UPDATED, umap.get().length);
	}
}
