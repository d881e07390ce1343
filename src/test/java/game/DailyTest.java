/*
 * Exercises the main screen's daily features by tapping the UI: the sign-in calendar, the lottery,
 * daily tasks and practice. Each test checks both RV.User on the client and the server's actor
 * JSON. Each test seeds the actor through toMain with a JSON fragment, so limits such as a full
 * bag, zero gems or used draws are in place before boot. Checks that wait on a server reply poll
 * with toast. The others use d.toasted right after the tap.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.logic.LItem;
import game.root.MBase;
import game.root.RV;
import game.scene.SMisSelect;

import meltera.rt.ISprite;

import android.graphics.Bitmap;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;

public class DailyTest extends HubTest {
	/** Taps the sign-in cell of a day of the month. */
	void day(int day) {
		// Cells sit six to a row, 70 pixels apart: day 1 maps to (60, 255), day 7 to (60, 325) and
		// day 8 to (130, 325).
		d.tap(60 + (day - 1) % 6 * 70, 255 + (day - 1) / 6 * 70);
	}

	@Test
	public void signsInTodayOnceAndPastDaysOnlyFromVip5() throws Exception {
		// Today comes from the device clock, so the tapped cell changes with the run's date; the
		// past-day check is skipped on the 1st.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		toMain(25, "{}");
		d.tap(290, 75).frames(25);
		day(today);
		assertTrue(toast("签到成功", 100));
		// The sign array is zero-based, so the day of the month is shifted down by one.
		assertEquals(1, server().actor(KEY).getJSONArray("sgin").getInt(today - 1));
		assertEquals(1, RV.User.sign[today - 1]);
		assertNotNull(((ISprite[]) of("mSign.top"))[today - 1]); // the stamp
		day(today);
		assertTrue(d.toasted("已签到"));
		// A second tap on today is refused by the client, and day 1 stays unsigned because the
		// role has no VIP.
		if (today > 1) {
			day(1);
			assertTrue(d.toasted("VIP5开启补签功能"));
			assertEquals(0, RV.User.sign[0]);
		}
	}

	@Test
	public void lotteryStopsOnThePrizeThenWaitsForTheNextFreeDraw() throws Exception {
		toMain(25, "{}");
		d.tap(435, 145).frames(25).tap(240, 470);
		assertTrue(toast("获得", 1500));
		// eindex is the slot the lottery stopped on; the indicator must sit 2 pixels left of that
		// item's sprite.
		int e = (Integer) of("mLb.eindex");
		LItem prize = ((LItem[]) of("mLb.items"))[e];
		assertEquals(prize.sprite.x - 2, ((ISprite) of("mLb.indexSP")).x);
		assertTrue(d.toasted("获得" + prize.cofitem.name + " ×" + RV.lbs.get(e).num));
		// After one draw the first entry of the server's timesAction.laba is 1.
		assertEquals(1, server().actor(KEY).getJSONObject("timesAction").getJSONArray("laba").getInt(0));
		d.tap(240, 470);
		assertTrue(d.toasted("抽奖时间还未到"));
	}

	@Test
	public void lotteryRefusesAFullBagAndTooFewGems() throws Exception {
		// itemMax 2 makes the bag full, and gem 0 makes the next refusal about gems; laba starting
		// at 7 must stay 7, since neither refused draw reaches the server.
		toMain(25, "{itemMax: 2, gem: 0, timesAction: {seven: [1,0,0,0,0,0,0], jijing: [0,0,0,0,0,0], laba: [7, 0], tl: 0, money: 0, hi: 0}}");
		d.tap(435, 145).frames(25).tap(240, 470);
		assertTrue(d.toasted("背包已满"));
		RV.User.itemMax = 36;
		d.tap(240, 470);
		assertTrue(d.toasted("钻石不足"));
		assertEquals(7, RV.User.timesAction.laba[0]);
	}

	@Test
	public void tasksAreClaimedLevelUpOpenAChestAndLeadToTheirScene() throws Exception {
		// dayTaskAdd 30 plus the task's 15 activity gives 45 and fills chest 1. expNow 2450 plus
		// 125 passes level 25's 2500.
		toMain(25, "{dayTask: {pk: 2}, dayTaskAdd: 30, expNow: 2450}");
		int energyMax = RV.User.energyMax;
		d.tap(40, 180).frames(30).tap(375, 445); // claim 进行2次竞技: +125 exp, +15 activity
		for (int i = 0; i < 60 && !((MBase) of("mTask.mLevelUp")).rund; i++)
			d.frames(5);
		assertEquals(26, RV.User.level); // levelup.php after the task
		// energyMax was read before the claim, so the maximum rose by 3 with the new level.
		assertEquals(energyMax, RV.User.energyMax - 3); // the level-up window's "before" energy
		assertEquals(45, RV.User.dayTaskAdd);
		assertTrue(((MBase) of("mTask.mLevelUp")).rund);
		// Chest 1's reward sprite showing the second box bitmap marks it as ready to open.
		assertSame(((Bitmap[]) of("mTask.boxBitmaps"))[1], ((ISprite[]) of("mTask.rewardSprites"))[0].getBitmap()); // chest 1 ready
		d.frames(60).tap(240, 580).frames(5).tap(180, 180).frames(40); // close the level-up, open chest 1
		assertTrue(((MBase) of("mTask.mGet")).rund);
		assertEquals(1, server().actor(KEY).getJSONArray("dayTaskMark").getInt(0));
		d.tap(240, 600).frames(5).tap(375, 275); // OK, then "go" on 完成3次关卡
		assertTrue(d.until(SMisSelect.class, 60));
	}

	@Test
	public void practiceEndsWithExpAndLevelUpThenBuysTimeAndStartsAgain() throws Exception {
		// study holds a start 600 seconds before the server clock and a length of 1800. Ten
		// minutes at 50 exp each take 2400 to 2900.
		toMain(25, "{gem: 100, expNow: 2400, doStudy: 1, study: [" + (now() - 600) + ", 1800]}");
		d.tap(290, 610).frames(30).tap(240, 670);
		assertTrue(toast("已结束练习", 100));
		JSONObject a = server().actor(KEY);
		// The server actor is checked first; the client's level is then polled, since its reply
		// lands frames later.
		assertEquals(26, a.getInt("level")); // 10 minutes × 50 exp went past 2500
		for (int i = 0; i < 20 && RV.User.level == 25; i++)
			d.frames(5);
		assertEquals(26, RV.User.level);
		assertEquals(a.getInt("expNow"), RV.User.expNow);
		assertTrue(((MBase) of("mPractice.mLevelUp")).rund);
		d.frames(60).tap(240, 580).frames(5).tap(345, 195).frames(5).tap(150, 510);
		assertTrue(toast("增加练习时间30分钟", 100));
		// The 30 extra minutes spend all 100 gems, and the client's study length must match the
		// server's and exceed the original 1800.
		assertEquals(0, RV.User.gem);
		assertEquals(a.getJSONArray("study").getInt(1), RV.User.study[1]);
		assertTrue(RV.User.study[1] > 1800);
		d.tap(240, 670).frames(40);
		assertEquals(1, a.getInt("doStudy"));
	}

	@Test
	public void practiceRefusesWithoutTimeOrGems() throws Exception {
		toMain(25, "{gem: 0, doStudy: 0, study: [0, 0]}");
		d.tap(290, 610).frames(30).tap(240, 670);
		assertTrue(d.toasted("练习时间已用尽"));
		d.tap(345, 195).frames(5).tap(150, 510);
		assertTrue(d.toasted("钻石不足"));
		// Makes sure no success toast followed the gem refusal.
		assertFalse(d.toasted("增加练习时间"));
	}
}
