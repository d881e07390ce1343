/*
 * Plays the new-player tutorial as a user would. follow() reads the current step from RV.teach's
 * dotitem and taps, drags or replies at its hand pointer. When no step is shown it falls back to
 * play(), which moves through missions, result windows and mission selection. Private fields are
 * read through Device.field, and a missing window field counts as closed. Both tests end by
 * checking that touches work freely on the main screen.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.data.DSMS;
import game.root.MBase;
import game.root.RV;
import game.scene.SBattle;
import game.scene.SMain;
import game.scene.SMisSelect;
import game.scene.SSMS;
import game.scene.SShop;
import game.scene.SStory;

import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The tutorial (LTeach, RV.save.teachIndex 1..73), followed by its pointer as a new player would. */
public class TutorialTest extends GameTest {
	static Object get(Object o, String name) throws Exception {
		return device.Device.field(o, name);
	}

	static boolean open(String window) throws Exception {
		try {
			Object w = get(IVal.scene, window);
			// A field that exists but holds null also counts as closed.
			return w != null && ((MBase) w).rund;
		} catch (NoSuchFieldException e) {
			return false;
		}
	}

	void tap(IButton b) {
		d.tap(b.getX() + b.width() / 2, b.getY() + b.height() / 2);
	}

	/** What the player does where no pointer is shown: plays the mission, fast where it may, and closes its result. */
	boolean play() throws Exception {
		Object s = IVal.scene;
		if (open("mWin"))
			d.tap(240, 585);
		else if (open("mGet"))
			d.tap(240, 610);
		else if (open("mMissionData"))
			d.tap(370, 590);
		else if (s instanceof SStory && !RV.isFMission && !(Boolean) get(s, "speed"))
			tap((IButton) get(s, "skip"));
		else if (s instanceof SStory)
			d.tap(240, 312);
		else if (s instanceof SBattle && get(s, "speed") != null && !(Boolean) get(s, "isSpeed"))
			tap((IButton) get(s, "speed"));
		else if (s instanceof SMisSelect)
			d.tap(240, 185);
		else if (s instanceof SSMS && !(Boolean) get(s, "speed"))
			d.drag(240, 200, 240, 500);
		else if (s instanceof SSMS)
			return reply();
		else
			return false;
		return true;
	}

	/** In a text mission: opens the replies, or taps the one that pleases most. */
	boolean reply() throws Exception {
		Object sel = get(IVal.scene, "select");
		int type = (Integer) get(sel, "type");
		if (type == 1)
			d.tap(240, 760);
		else if (type == 2) {
			IButton best = null;
			// Keeps the reply with the largest DIf.add; on a tie the earlier button stays.
			for (IButton b : (List<IButton>) get(sel, "list"))
				if (best == null || ((DSMS.DIf) b.tag).add > ((DSMS.DIf) best.tag).add)
					best = b;
			IViewport v = (IViewport) get(sel, "viewport");
			// Button positions are inside the viewport, so the viewport's place and its offsets ox
			// and oy are added to reach screen coordinates.
			d.tap(v.x + v.ox + best.getX() + best.width() / 2, v.y + v.oy + best.getY() + best.height() / 2);
		} else
			return false;
		return true;
	}

	/** Follows the tutorial's pointer (the hand on each step's target) until teachIndex is 0. */
	void follow() throws Exception {
		// idle counts frames without progress and resets on every acted step, so a stalled
		// tutorial ends the loop after 3000 idle frames.
		for (int idle = 0; RV.save.teachIndex != 0 && idle < 3000; idle++) {
			Object step = get(RV.teach, "dotitem");
			if (step == null) {
				d.frames(1);
				// play() is tried on every tenth idle frame, which gives the last tap time to take
				// effect.
				if (idle % 10 == 9 && play())
					idle = 0;
				continue;
			}
			d.frames(8);
			// Waits out a pending server call, for at most 300 frames, before acting on the step.
			for (int i = 0; RV.NoTouch && i < 300; i++)
				d.frames(1);
			int type = (Integer) get(step, "type");
			ISprite hand = (ISprite) get(RV.teach, "hand");
			if (type == 0)
				d.tap(240, 400);
			else if (type == 4)
				d.drag(240, 200, 240, 500);
			else if (!(get(step, "p") instanceof IViewport && reply()))
				d.tap(hand.x, hand.y);
			idle = 0;
		}
		assertEquals(0, RV.save.teachIndex);
	}

	/** Back on the main screen, a touch goes where it is made: the store opens. */
	void freeTouches() throws Exception {
		d.frames(30);
		if (!(IVal.scene instanceof SMain))
			d.tap(40, 35).until(SMain.class, 200);
		assertTrue(d.frames(30).tap(440, 415).until(SShop.class, 200));
	}

	@Test
	public void aNewPlayerFollowsTheTutorialToItsEnd() throws Exception {
		boot().tap(240, 650);
		d.frames(60).tap(240, 585).until(SStory.class, 300);
		// a VIP 2 player, whose stories, texts and battles can run fast
		server().actor(KEY).put("vipLevel", 2);
		// Both sides are set, so the client and the server's later answers agree on VIP 2.
		RV.User.vipLevel = 2;
		for (int i = 0; i < 300 && !(IVal.scene instanceof SMain); i++)
			if (!play())
				d.frames(10);
		assertTrue(d.until(SMain.class, 300));
		assertEquals(1, RV.save.teachIndex);
		// while a step is shown, a touch elsewhere (the store) does nothing
		d.frames(30).tap(440, 415).frames(30);
		assertTrue(IVal.scene instanceof SMain);
		assertEquals(1, RV.save.teachIndex);
		follow();
		// the drawn bag (equipment 3) is worn, strengthened to 20 and evolved once
		JSONObject bag = server().actor(KEY).getJSONObject("equip").getJSONObject("3");
		assertEquals(3, bag.getInt("id"));
		assertEquals(20, bag.getInt("lv"));
		assertEquals(2, bag.getInt("sLv"));
		freeTouches();
	}

	@Test
	public void aMissingItemStopsTheTutorial() throws Exception {
		role(1);
		boot();
		// a player who left the tutorial before opening the bag, with no limited offer (item 32) bought
		RV.save.teachIndex = 58;
		d.tap(240, 650).until(SMain.class, 600);
		follow();
		assertTrue(String.valueOf(d.log), d.log.contains("dialog: 提示 | 由于网络不畅，导致新手引导被迫停止，有任何疑问可以加入我们的qq讨论群：800003"));
		d.ok();
		freeTouches();
	}
}
