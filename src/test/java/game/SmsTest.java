/*
 * Plays SMS level 1 through the chat scene's private fields, read with MissionTest's get. reply()
 * waits until the select box is in its type 1 state, then opens the replies and taps one by y. The
 * top reply is at 665 and the others at 716 and 768. end() waits for either result window.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.mini_other.MLoseStory;
import game.mini_other.MWin;
import game.root.RV;
import game.scene.SMisSelect;
import game.scene.SSMS;

import meltera.rt.ISprite;
import meltera.rt.IVal;

import org.junit.Test;

/** The SMS level "手机奇遇" (id 1): three replies of 100/50/0, 100/40/0 and 100/30/0 points. */
public class SmsTest extends MissionTest {
	SSMS start() throws Exception {
		player(12, 0, 0);
		login();
		openLevel(0, 0);
		d.tap(370, 590);
		assertTrue(d.until(SSMS.class, 30));
		return (SSMS) IVal.scene;
	}

	/** Waits for the contact's message and the reply prompt, opens the choices and picks the one at y. */
	void reply(SSMS s, int y) throws Exception {
		// Polls every 10 frames, for at most 600 frames, until the type reads 1.
		for (int i = 0; i < 60 && (int) get(get(s, "select"), "type") != 1; i++)
			d.frames(10);
		d.frames(20).tap(240, 770).frames(30).tap(420, y).frames(90);
	}

	/** Runs frames until the mission's end window opens. */
	void end(SSMS s) throws Exception {
		// Stops as soon as either the win or the lose window runs, after at most 400 frames.
		for (int i = 0; i < 40 && !((MWin) get(s, "mWin")).rund && !((MLoseStory) get(s, "mlose")).rund; i++)
			d.frames(10);
	}

	@Test
	public void bestRepliesFillTheHeartAndWinThreeStars() throws Exception {
		SSMS s = start();
		int energy = RV.User.energy;
		reply(s, 665);
		assertEquals(100, get(s, "scoreNum"));
		// the meter is full at 300 points
		assertEquals(1 / 3f, ((ISprite) get(get(s, "heartBar"), "top2")).opacity, 0.01f);
		assertEquals(2, ((java.util.List<?>) get(s, "talks")).size());
		reply(s, 665);
		reply(s, 665);
		assertEquals(300, get(s, "scoreNum"));
		end(s);
		MWin w = (MWin) get(s, "mWin");
		assertTrue(w.rund);
		assertEquals(3, ((Object[]) get(w, "star")).length);
		assertEquals(3, record(1).getInt("s"));
		// A finished level costs 5 energy.
		assertEquals(energy - 5, RV.User.energy);
		d.frames(200).tap(240, 585);
		assertTrue(d.until(SMisSelect.class, 30));
		assertTrue((boolean) get(IVal.scene, "isMission"));
	}

	@Test
	public void repliesUnder100PointsLose() throws Exception {
		SSMS s = start();
		reply(s, 716);
		reply(s, 768);
		reply(s, 768);
		// 50 + 0 + 0 = 50 points, under the 100 needed, so the level is lost and no record is
		// kept.
		assertEquals(50, get(s, "scoreNum"));
		end(s);
		assertTrue(((MLoseStory) get(s, "mlose")).rund);
		assertNull(record(1));
		d.tap(240, 400);
		assertTrue(d.until(SMisSelect.class, 30));
	}

	@Test
	public void speedNeedsVip1AndBackAsksFirst() throws Exception {
		SSMS s = start();
		d.frames(30).tap(40, 50).frames(10);
		d.tap(330, 510).frames(10);
		// pulling the chat down asks for VIP1; its OK must not count as the back box's
		d.drag(240, 200, 240, 500).frames(30);
		assertFalse((boolean) get(s, "speed"));
		// (350, 510) answers the VIP prompt; the scene must still be s, so the cancelled back
		// dialog did not take that tap.
		d.tap(350, 510).frames(10);
		assertTrue(IVal.scene == s);
		RV.User.vipLevel = 1;
		d.drag(240, 200, 240, 500).frames(30);
		assertTrue(d.toasted("已开启短信加速"));
		d.tap(40, 50).frames(10).tap(150, 510);
		assertTrue(d.until(SMisSelect.class, 30));
		assertNull(record(1));
	}
}
