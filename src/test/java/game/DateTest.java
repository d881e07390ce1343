/*
 * Covers the date spot screen and a full date. toSpots logs in an existing role and enters SDate.
 * window reads a private MBase field by reflection, and each test then drives the detail window,
 * the story scene and its result. The story is advanced by repeated taps until a result window's
 * rund flag is set, capped at 200 rounds. RV.isDate must be false once back on the spots, after
 * both a won date and a lost one.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.root.MBase;
import game.root.RV;
import game.scene.SDate;
import game.scene.SMain;
import game.scene.SStory;

import meltera.rt.IVal;

import java.lang.reflect.Field;

import org.junit.Test;

/** Date spots (SDate, MDateDetail, MDateRember) and a date (go_date.php, the story, date.php). */
public class DateTest extends GameTest {
	/** The open window held in a field of o. */
	static MBase window(Object o, String field) throws Exception {
		// getDeclaredField finds only fields declared on o's own class, not inherited ones, and
		// the cast fails if the field is not an MBase.
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return (MBase) f.get(o);
	}

	/** Logs the role in and opens the date spots from the main screen. */
	void toSpots() throws Exception {
		boot().tap(240, 650);
		assertTrue(d.until(SMain.class, 600));
		d.frames(30).tap(200, 440);
		assertTrue(d.until(SDate.class, 60));
		d.frames(30);
	}

	@Test
	public void aDateWhoseResultIsLostShowsTheLoseWindowThenTheSpots() throws Exception {
		role(20);
		toSpots();
		d.tap(90, 215).frames(30).tap(240, 630);
		assertTrue(d.until(SStory.class, 60));
		SStory story = (SStory) IVal.scene;
		// Stopping the server mid-story makes the result request fail, which must lead to
		// mLoseStory rather than mWin.
		server().stop(); // the network drops before date.php
		for (int i = 0; i < 200 && !story.mLoseStory.rund; i++)
			d.tap(240, 312).frames(10);
		assertTrue(story.mLoseStory.rund);
		d.tap(240, 400);
		assertTrue(d.until(SDate.class, 60));
		assertTrue(!RV.isDate);
	}

	@Test
	public void spotsLockTheirLevelsAndShowDetailAndDiary() throws Exception {
		role(20);
		toSpots();
		// Both taps hit spots that refuse: one needs level 21, above the role's 20, and the other
		// is not open at all.
		d.tap(390, 380).tap(390, 700);
		assertTrue(d.toasted("21级开放此地点"));
		assertTrue(d.toasted("该地点暂未开放"));
		MBase detail = window(IVal.scene, "mDateDetail");
		assertTrue(!detail.rund);
		d.tap(90, 215).frames(30);
		assertTrue(detail.rund);
		d.tap(120, 250).frames(30);
		MBase diary = window(detail, "mDateRember");
		assertTrue(diary.rund);
		// The same close spot first closes only the diary, leaving detail open, and a second tap
		// then closes detail.
		d.tap(420, 155).frames(10);
		assertTrue(!diary.rund && detail.rund);
		d.tap(420, 155).frames(10);
		assertTrue(!detail.rund);
		d.tap(40, 35);
		assertTrue(d.until(SMain.class, 30));
	}

	@Test
	public void aDateTellsTheStoryThenGrantsGoodwillExpAndADiaryEntry() throws Exception {
		role(20);
		toSpots();
		int exp = RV.User.expNow;
		d.tap(90, 215).frames(30).tap(240, 630);
		assertTrue(d.until(SStory.class, 60));
		// One date use is spent when the story starts, leaving 2.
		assertTrue(d.toasted("已消耗1次约会次数"));
		assertEquals(2, RV.User.dateTimes);
		SStory story = (SStory) IVal.scene;
		for (int i = 0; i < 200 && !story.mWin.rund; i++)
			d.tap(240, 312).frames(10);
		assertTrue(story.mWin.rund);
		assertTrue(RV.User.goodwill > 0);
		assertEquals(server().actor(KEY).getInt("goodwill"), RV.User.goodwill);
		// The exp gain expected for a level-20 role is 20 × 24.
		assertEquals(exp + 20 * 24, RV.User.expNow);
		assertEquals(1001, RV.User.findDate(0).mids[0]);
		d.tap(240, 585);
		assertTrue(d.until(SDate.class, 60));
		assertTrue(!RV.isDate);
	}

	@Test
	public void noDateWithAFullBagOrNoDatesLeft() throws Exception {
		// itemMax 0 makes the bag count as full before any date is tried.
		role(20).put("itemMax", 0);
		toSpots();
		d.tap(90, 215).frames(30).tap(240, 630);
		assertTrue(d.toasted("背包里东西太多了"));
		RV.User.itemMax = 100;
		RV.User.dateTimes = 0;
		d.tap(240, 630);
		assertTrue(d.toasted("约会次数不足"));
		// Neither refusal leaves the spot screen.
		assertTrue(IVal.scene instanceof SDate);
	}
}
