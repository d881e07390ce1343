/*
 * Drives the main screen's buttons: energy tip, gem exchanges, level-locked features, settings,
 * leaderboards, mailbox and the two purchase gifts. Each test seeds the actor through toMain,
 * taps, and then checks RV's client state. Where a request reaches the server, it also checks the
 * server's actor JSON, so both sides agree. Private windows are reached through of's dotted paths.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import game.data.DRank;
import game.root.RV;
import game.scene.SPay;

import meltera.rt.IAudio;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class MainScreenTest extends HubTest {
	@Test
	public void showsThePlayerAndTellsWhenEnergyComesBack() throws Exception {
		toMain(25, "{expNow: 1250}");
		// expNow 1250 is half of level 25's 2500, and a half-full bar gives the viewport offset
		// −49.
		assertEquals(-49, ((IViewport) of("exp")).oy); // the exp bar half full
		// Only points tagged letter are checked to be visible.
		for (ISprite p : (List<ISprite>) of("points"))
			if (p.tag.equals("letter"))
				assertTrue(p.visible); // the welcome letter
		assertEquals(1, RV.tvs.size()); // the first ticker line is on its way
		d.tap(380, 15);
		assertTrue(d.toasted("当前体力每6分钟恢复一点\n") && d.toasted("后恢复一点体力"));
		// With energy full the tip shows only its first line, without the time to the next point.
		RV.User.energy = RV.User.energyMax;
		d.tap(380, 15);
		assertTrue(d.log.contains("toast: 当前体力每6分钟恢复一点"));
	}

	@Test
	public void exchangesGemsForEnergyAndGold() throws Exception {
		toMain(25, "{gem: 1000}");
		d.tap(455, 18).tap(150, 510);
		// Each exchange costs 40 gems: 1000 to 960 for energy, then 960 to 920 for gold.
		assertTrue(toast("兑换成功", 100));
		assertEquals(110, RV.User.energy);
		assertEquals(960, RV.User.gem);
		d.tap(298, 18).tap(150, 510).frames(40);
		assertEquals(55000, RV.User.money);
		assertEquals(920, RV.User.gem);
		// Gems are zeroed only on the server while the client still shows 920, so the refusal
		// comes back in the server's reply.
		server().actor(KEY).put("gem", 0);
		d.tap(298, 18).tap(150, 510);
		assertTrue(toast("钻石不足", 100));
		assertEquals(55000, RV.User.money);
	}

	@Test
	public void buttonsBelowTheirLevelSayWhenTheyOpen() throws Exception {
		toMain(11, "{}");
		// At level 11 every one of these buttons is below its opening level, and each toast names
		// the feature and the level it opens at.
		d.tap(290, 75).tap(435, 145).tap(40, 180).tap(40, 250).tap(200, 320).tap(250, 470).tap(290, 610).tap(80, 470);
		for (String s : new String[] {"签到功能15", "每日抽奖17", "每日任务24", "活动功能12", "艺人竞技场14", "约会功能16", "练习功能20", "通告功能18"})
			assertTrue(s, d.toasted(s + "级开启"));
		RV.User.level = 16;
		// canNotDate blocks the date scene at level 16, where the level lock would already pass.
		RV.canNotDate = true;
		d.tap(250, 470);
		assertTrue(d.toasted("灿烈正在生你的气呢"));
		assertFalse(d.log.contains("scene: SDate"));
	}

	@Test
	public void settingsSaveTheSwitchesAndOpenTheCommunityPage() throws Exception {
		toMain(11, "{}");
		d.tap(435, 285).frames(20).tap(170, 382).tap(359, 382);
		assertEquals(0, RV.save.music);
		assertEquals(0, RV.save.sound);
		// Reads the persisted preferences file named save with default 1, so a missing key fails
		// the check.
		assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("save", 0).getInt("music", 1));
		assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("save", 0).getInt("sound", 1));
		java.lang.reflect.Field bgm = IAudio.class.getDeclaredField("BGM");
		bgm.setAccessible(true);
		// The background music player's left volume must be 0 once music is switched off.
		assertEquals(0f, shadowOf((MediaPlayer) bgm.get(null)).getLeftVolume(), 0);
		d.tap(240, 475).frames(5);
		assertTrue(d.log.contains("open: http://www.game-community.example"));
	}

	@Test
	public void leaderboardsFillEachTabAndMarkTheOwnRow() throws Exception {
		// A second account is registered so the boards have two entries; its 5000 gems put it
		// above the player in RV.rankC.
		new URL(server().configUrl() + "s1/registered.php?sid=1&key=xiaomi20002&name=" + URLEncoder.encode("对手", "UTF-8") + "&face=1&other=")
				.openStream().close();
		server().actor("xiaomi20002").put("gem", 5000);
		toMain(25, "{}");
		d.tap(435, 215).frames(40);
		assertEquals(2, RV.rankA.size());
		assertEquals(RV.User.ability, RV.rankA.get(0).num);
		d.tap(178, 142).frames(40);
		List<DRank> c = RV.rankC;
		assertTrue(c.get(0).num == 5000 && c.get(1).uid == RV.User.uid);
		ISprite[] rows = (ISprite[]) of("mRank.rows");
		// The player's own row differs in colour at (400, 5) from the other row.
		assertNotEquals(rows[0].getBitmap().getPixel(400, 5), rows[1].getBitmap().getPixel(400, 5));
		d.tap(272, 142).frames(40);
		// One row is made for every entry of rankP, which has more than 10 here.
		assertTrue(RV.rankP.size() > 10);
		assertEquals(RV.rankP.size(), ((ISprite[]) of("mRank.rows")).length);
	}

	@Test
	public void mailboxClaimsALetterThenHasNoneLeft() throws Exception {
		toMain(25, "{}");
		d.tap(110, 175).frames(25).tap(200, 220).frames(25).tap(240, 610);
		assertTrue(toast("信件领取成功", 100));
		assertTrue(RV.letters.isEmpty());
		// The claimed letter puts an item with id 24 into the server's bag.
		assertTrue(server().actor(KEY).getJSONArray("item").toString().contains("\"id\":24"));
		// With no letters left the list viewport is null and a plain draw shows the empty text.
		assertNull(of("mLetter.viewport"));
		assertNotNull(of("mLetter.draw")); // 没有可以阅读的邮件
		assertFalse(((game.root.MBase) of("mLetter.mLetterDetail")).rund);
	}

	@Test
	public void firstPurchaseGiftGoesToRechargeWhileUnpaid() throws Exception {
		toMain(25, "{}");
		d.tap(190, 180).frames(20).tap(260, 630);
		assertTrue(d.until(SPay.class, 60));
		// fp stays 0 on the server, since the tap only opened SPay.
		assertEquals(0, server().actor(KEY).getInt("fp"));
	}

	@Test
	public void firstPurchaseGiftIsClaimedOnceBought() throws Exception {
		// fp 1 with cost 6 marks a first purchase made but not yet claimed; claiming sets fp to 2
		// and the bag to 48.
		toMain(25, "{fp: 1, cost: 6}");
		d.tap(190, 180).frames(20).tap(260, 630);
		assertTrue(toast("成功领取首冲礼包\n背包已扩大至48格", 100));
		assertEquals(48, RV.User.itemMax);
		assertEquals(2, RV.User.fp);
		assertTrue(server().actor(KEY).getJSONArray("item").toString().contains("\"id\":13"));
	}

	@Test
	public void dailyGiftIsClaimedThenSaysItIsTaken() throws Exception {
		toMain(25, "{dfp: 1}");
		d.tap(360, 75).frames(20).tap(260, 630);
		assertTrue(toast("成功领取每日首冲礼包", 100));
		// dfp goes from 1 to 2 once claimed, so the second tap is refused.
		assertEquals(2, server().actor(KEY).getInt("dfp"));
		d.tap(360, 75).frames(20).tap(260, 630);
		assertTrue(d.toasted("礼包已领取"));
	}
}
