/*
 * Tests mission select: chapter locks, the level list and its stars, the 30-star chapter gift, the
 * refusals before a level starts, and quick clears. MissionTest's player seeds chapter 1's played
 * levels and login reaches SMain. Each test then taps through to SMisSelect or a level's
 * MMissionData panel. It edits RV, RV.User or the panel's DMFrame.data directly to trigger each
 * refusal in turn.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import game.data.DMFrame;
import game.logic.LItem;
import game.mini_other.MGet;
import game.mini_other.MMissionData;
import game.root.RV;
import game.scene.SMisSelect;
import game.scene.SSMS;

import java.util.List;

import meltera.rt.IButton;
import meltera.rt.IVal;

import org.junit.Test;

/** Mission select, the chapter gift, a level's detail panel, its start and its quick clears. */
public class MissionSelectTest extends MissionTest {
	@Test
	public void chaptersOpenByLevelAndListTheirLevelsWithStars() throws Exception {
		player(12, 10, 2);
		login();
		// With missionB[1] at 20, chapter 2's tap reports a level requirement of 20; at 10086 it
		// gives the not-open toast instead.
		RV.missionB[1] = 20;
		d.tap(120, 600);
		assertTrue(d.until(SMisSelect.class, 60));
		SMisSelect m = (SMisSelect) IVal.scene;
		// chapter 2 (top row) opens after chapter 1's last level
		d.frames(60).tap(200, 190);
		assertTrue(d.toasted("等级达到20开放本章节"));
		RV.missionB[1] = 10086;
		d.tap(200, 190);
		assertTrue(d.toasted("此章节暂未开放"));
		d.tap(400, 280);
		// Ten levels at two stars give 20, short of the 30 the gift needs.
		assertTrue(d.toasted("在章节内收集30颗星，即可领取通关奖励！"));
		d.tap(200, 290).frames(60);
		assertTrue((boolean) get(m, "isMission"));
		List<?> bars = (List<?>) get(m, "buttonsNow");
		assertEquals(10, bars.size());
		// two stars: the second star's place is drawn, the third's is not
		Bitmap top = (Bitmap) get(((IButton) bars.get(0)).getSprite(), "mBitmap");
		assertNotEquals(top.getPixel(374, 44), top.getPixel(334, 44));
		assertEquals(top.getPixel(294, 44), top.getPixel(334, 44));
	}

	@Test
	public void thirtyStarsClaimTheChapterGift() throws Exception {
		player(12, 10, 3);
		login();
		d.tap(120, 600);
		assertTrue(d.until(SMisSelect.class, 60));
		d.frames(60).tap(400, 280).frames(30);
		assertTrue(((MGet) get(IVal.scene, "mGet")).rund);
		assertEquals(1, server().actor(KEY).getJSONArray("mission").getJSONObject(0).getInt("award"));
		// The client's chapter also records the gift as claimed.
		assertTrue(RV.Frame.findChap(0).isRew);
		// claimed: a second tap asks the server nothing
		d.tap(240, 605).frames(10).tap(400, 280).frames(30);
		// The claimed-gift toast must not appear, since the client refuses without asking the
		// server.
		assertFalse(d.toasted("通关礼包已领取"));
	}

	@Test
	public void startIsRefusedForAFullBagNoEnergyOrNoTries() throws Exception {
		player(12, 0, 0);
		login();
		openLevel(0, 0);
		DMFrame.data data = (DMFrame.data) get(get(IVal.scene, "mMissionData"), "data");
		int max = RV.User.itemMax, energy = RV.User.energy;
		// itemMax equal to the bag's size counts as full.
		RV.User.itemMax = RV.User.item.size();
		d.tap(370, 590);
		assertTrue(d.toasted("背包里东西太多了，清理一下再来挑战关卡吧"));
		RV.User.itemMax = max;
		RV.User.energy = 4;
		d.tap(370, 590);
		assertTrue(d.toasted("体力不足"));
		RV.User.energy = energy;
		// timesNow is the panel's remaining tries: 0 refuses the start, and 10 lets the level
		// start and reach SSMS.
		data.timesNow = 0;
		d.tap(370, 590);
		assertTrue(d.toasted("挑战次数不足"));
		data.timesNow = 10;
		d.tap(370, 590);
		assertTrue(d.until(SSMS.class, 30));
	}

	@Test
	public void quickClearSpendsATicketAndIsRefusedOtherwise() throws Exception {
		// a new role's bag starts with its 5 tickets; 11 here
		player(12, 1, 3).getJSONArray("item").getJSONObject(0).put("num", 11);
		login();
		openLevel(0, 1);
		MMissionData panel = (MMissionData) get(IVal.scene, "mMissionData");
		DMFrame.data data = (DMFrame.data) get(panel, "data");
		d.tap(245, 590).frames(20);
		assertTrue(((MGet) get(panel, "mGet")).rund);
		// One quick clear takes the level's tries from 10 to 9, on the server and on the panel,
		// and ticket id 70 from 11 to 10.
		assertEquals(9, record(1).getInt("t"));
		assertEquals(9, data.timesNow);
		assertEquals(10, LItem.findItem(70, 0, null).num);
		d.frames(30).tap(240, 605).frames(10);
		// Each refusal below is forced by changing one value on the panel's data or the user, and
		// the next tap checks the next rule.
		d.tap(115, 590);
		assertTrue(d.toasted("挑战次数不足"));
		data.score = 2;
		d.tap(245, 590);
		assertTrue(d.toasted("只有三星通过才能进行快速通关"));
		data.score = 3;
		RV.User.energy = 4;
		d.tap(245, 590);
		assertTrue(d.toasted("体力不足"));
		LItem.findItem(70, 0, null).num = 9;
		d.tap(115, 590);
		assertTrue(d.toasted("通关券不足"));
	}
}
