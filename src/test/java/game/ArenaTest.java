/*
 * Seeds the server with rivals registered over HTTP and a role, logs in and opens SPVP. The tests
 * then check the rows in RV.pks, buy attempts, fight bots and players, and visit the opponent,
 * rules and ranking screens. Private scene fields are read through field.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.data.DActor;
import game.data.DPK;
import game.root.MBase;
import game.root.RV;
import game.scene.SBattle;
import game.scene.SEquip;
import game.scene.SMain;
import game.scene.SPVP;

import meltera.rt.IVal;

import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;

/** The arena (SPVP, pvp_list.php, pvp_add.php), its battles (SBattle type 2, pvp_pk.php), look, rules and ranking. */
public class ArenaTest extends GameTest {
	/** Another player on server 1, ranked just above the role made after it. */
	JSONObject rival(int level) throws Exception {
		// Opening and closing the stream only sends the registration GET; the reply is ignored.
		new URL(server().configUrl() + "s1/registered.php?sid=1&key=xiaomi90001&name=" + URLEncoder.encode("对手", "UTF-8")
				+ "&face=2&other=").openStream().close();
		server().setLevel("xiaomi90001", level);
		return server().actor("xiaomi90001");
	}

	/** Logs the role in and opens the arena from the main screen. */
	void toArena() throws Exception {
		// Waits up to 600 steps for SMain after tapping at (240,650).
		boot().tap(240, 650);
		assertTrue(d.until(SMain.class, 600));
		d.frames(30).tap(160, 285);
		assertTrue(d.until(SPVP.class, 60));
		d.frames(30);
	}

	/** The row of the given type in the list shown. */
	static DPK row(int type) {
		for (DPK p : RV.pks)
			if (p.type == type)
				return p;
		return null;
	}

	/** Buys an attempt with "+" and the box's OK, and waits for the server's answer. */
	void buy() {
		d.tap(440, 120).frames(10).tap(150, 510);
		// Steps one frame at a time while RV.NoTouch is set, for at most 300 frames, so the test
		// goes on even if it never clears.
		for (int i = 0; i < 300 && RV.NoTouch; i++)
			d.frames(1);
	}

	/** Challenges list row i at battle speed ×6; back on the list when it returns. */
	void challenge(int i) {
		// Rows are 82 px apart from y 225: row 2 is tapped at y 389.
		d.tap(410, 225 + 82 * i);
		assertTrue(d.until(SBattle.class, 30));
		d.frames(250).tap(45, 765);
		assertTrue(d.until(SPVP.class, 1500));
		d.frames(30);
	}

	@Test
	public void theListShowsPlayersBotsAndOwnRowAndSellsAnAttempt() throws Exception {
		rival(24);
		role(20);
		toArena();
		// Six rows: the own row is type 2 at rank 14, the rival type 0 at rank 13, and the first
		// row is type 1.
		assertEquals(6, RV.pks.size());
		assertEquals(14, row(2).mc);
		assertEquals("对手", row(0).name);
		assertEquals(13, row(0).mc);
		assertEquals("郑小美", RV.pks.get(0).name);
		assertEquals(1, RV.pks.get(0).type);
		int gem = RV.User.gem;
		buy();
		assertEquals(6, RV.User.pkTimes);
		// One attempt costs 50 gems.
		assertEquals(gem - 50, RV.User.gem);
	}

	@Test
	public void noChallengeWithoutAttemptsAndNoAttemptWithoutGems() throws Exception {
		role(20).put("pkTimes", 0).put("gem", 10);
		toArena();
		d.tap(410, 225);
		assertTrue(d.toasted("挑战次数不足"));
		buy();
		assertTrue(d.toasted("钻石不足"));
		assertEquals(0, RV.User.pkTimes);
		assertTrue(IVal.scene instanceof SPVP);
	}

	@Test
	public void beatingABotTakesItsRank() throws Exception {
		// Setting pow index 1 to 5000 makes the role win in the first round.
		role(20).getJSONArray("pow").put(1, 5000); // rounds won on the first turn
		toArena();
		int mc = RV.pks.get(0).mc;
		challenge(0);
		assertTrue(d.toasted("挑战成功！"));
		assertEquals(4, RV.User.pkTimes);
		// The own row takes over the rank the bot held before the fight.
		assertEquals(mc, row(2).mc);
	}

	@Test
	public void losingToAPlayerKeepsTheRank() throws Exception {
		// A level-60 rival with pow 50000 makes the role lose, so its rank stays 14.
		rival(60).getJSONArray("pow").put(1, 50000);
		role(20);
		toArena();
		assertEquals(0, RV.pks.get(4).type);
		challenge(4);
		assertTrue(d.toasted("挑战失败"));
		assertEquals(4, RV.User.pkTimes);
		assertEquals(14, row(2).mc);
	}

	@Test
	public void lookAtOpponentsReadTheRulesAndOpenTheRanking() throws Exception {
		rival(24);
		role(20);
		toArena();
		d.tap(320, 553);
		assertTrue(d.until(SEquip.class, 30));
		assertEquals("对手", ((DActor) field(IVal.scene, "actor")).name);
		d.frames(20).tap(40, 35);
		assertTrue(d.until(SPVP.class, 30));
		d.frames(10).tap(320, 225);
		assertTrue(d.until(SEquip.class, 30));
		assertEquals(RV.pks.get(0).name, ((DActor) field(IVal.scene, "actor")).name);
		d.frames(20).tap(40, 35);
		assertTrue(d.until(SPVP.class, 30));
		d.frames(10).tap(75, 120).frames(20);
		assertTrue(((MBase) field(IVal.scene, "mPvpRule")).rund);
		d.tap(442, 137).frames(10);
		assertTrue(!((MBase) field(IVal.scene, "mPvpRule")).rund);
		d.tap(170, 120);
		assertTrue(d.until(SMain.class, 30));
		d.frames(30);
		assertTrue(((MBase) field(IVal.scene, "mRank")).rund);
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField only looks at the runtime class, so a field declared in a superclass
		// throws NoSuchFieldException.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
