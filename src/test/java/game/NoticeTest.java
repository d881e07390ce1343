/*
 * Exercises notice venues against the test server. toVenue logs in, opens the first venue and
 * keeps the private detail window, so tests can check whether it runs. act taps and then waits
 * while RV.NoTouch stays set during a server call, so each assertion sees the answer. touch
 * bypasses the harness tap so a finger can stay down across frames.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import game.data.DNotice;
import game.root.MBase;
import game.root.RF;
import game.root.RV;
import game.scene.SMain;
import game.scene.SNotice;

import meltera.rt.IVal;

import java.lang.reflect.Field;

import org.junit.Test;

/** Notices (SNotice, MNoticeDetail): venues, take, cancel, complete (notice.php), refresh (notice_update.php). */
public class NoticeTest extends GameTest {
	MBase detail;

	/** Logs the role in and opens the first venue's notices. */
	void toVenue() throws Exception {
		boot().tap(240, 650);
		assertTrue(d.until(SMain.class, 600));
		d.frames(30).tap(40, 440);
		assertTrue(d.until(SNotice.class, 60));
		d.frames(30).tap(120, 220).frames(30);
		// mNoticeDetail is private to SNotice, so it is read from the live scene by reflection;
		// rund shows the venue's window opened.
		Field f = SNotice.class.getDeclaredField("mNoticeDetail");
		f.setAccessible(true);
		detail = (MBase) f.get(IVal.scene);
		assertTrue(detail.rund);
	}

	/** Presses or releases a finger on the action button (take, cancel or complete). */
	void touch(int action) {
		long t = SystemClock.uptimeMillis();
		// MotionEvent takes screen pixels, so the layout position is scaled by IVal.SZoom before
		// it is dispatched to the content view's first child.
		MotionEvent e = MotionEvent.obtain(t, t, action, 390 * IVal.SZoom, 600 * IVal.SZoom, 0);
		((ViewGroup) d.activity.findViewById(android.R.id.content)).getChildAt(0).dispatchTouchEvent(e);
	}

	/** Taps and waits for the server's answer. */
	void act(int x, int y) {
		d.tap(x, y);
		// The wait is capped at 300 frames, so a call that never returns fails an assertion
		// instead of hanging; the two extra frames let the reply be applied.
		for (int i = 0; i < 300 && RV.NoTouch; i++)
			d.frames(1);
		d.frames(2);
	}

	@Test
	public void venuesLockAndANoticeIsTakenCancelledAndPaidWhenDone() throws Exception {
		role(20);
		toVenue();
		DNotice n = RF.FindNotice(RV.User.findTask(0).mids[0]);
		// The same button takes, cancels and then takes again, depending on the notice's state, so
		// the task list goes from one to zero to one entry.
		act(390, 600);
		assertEquals(n.id, RV.User.task.get(0).id);
		act(390, 600);
		assertEquals(0, RV.User.task.size());
		act(390, 600);
		assertEquals(1, server().actor(KEY).getJSONArray("task").length());
		// Both clocks move forward by the notice's duration, so client and server agree it has
		// finished before the completion tap.
		server().clock += n.time;
		RV.time += n.time;
		int money = RV.User.money;
		d.frames(70);
		act(390, 600);
		assertEquals(0, RV.User.task.size());
		assertEquals(money + n.money, RV.User.money);
		assertEquals(RV.User.money, server().actor(KEY).getInt("money"));
		d.tap(422, 177).frames(10).tap(350, 430);
		assertTrue(!detail.rund);
		assertTrue(d.toasted("21级开放此地点"));
		d.tap(40, 35);
		assertTrue(d.until(SMain.class, 30));
	}

	@Test
	public void aSlowTapTakesANoticeOnlyOnce() throws Exception {
		role(20);
		toVenue();
		touch(MotionEvent.ACTION_DOWN);
		d.frames(60);
		touch(MotionEvent.ACTION_UP);
		d.frames(60);
		assertEquals(1, RV.User.task.size());
		assertEquals(1, server().actor(KEY).getJSONArray("task").length());
	}

	@Test
	public void noMoreNoticesThanTheVipLevelRuns() throws Exception {
		role(20);
		toVenue();
		act(390, 600);
		// A second notice is taken here, and another at (375, 280), so the third act meets the
		// limit of two running notices.
		d.tap(240, 280);
		act(390, 600);
		d.tap(375, 280);
		act(390, 600);
		assertTrue(d.toasted("同时进行的通告已满"));
		assertEquals(2, RV.User.task.size());
	}

	@Test
	public void offersRefreshFreeFirstThenForGems() throws Exception {
		role(20).put("gem", 30);
		toVenue();
		int[] first = RV.User.findTask(0).mids.clone();
		// The first refresh keeps all 30 gems, the second costs 20 and leaves 10, and the third is
		// refused with the server still at 10.
		act(285, 600);
		assertTrue(d.toasted("刷新成功"));
		assertEquals(30, RV.User.gem);
		assertTrue(!java.util.Arrays.equals(first, RV.User.findTask(0).mids));
		act(285, 600);
		assertEquals(10, RV.User.gem);
		assertEquals(2, RV.User.taskUpdate);
		act(285, 600);
		assertTrue(d.toasted("钻石不足"));
		assertEquals(10, server().actor(KEY).getInt("gem"));
	}
}
