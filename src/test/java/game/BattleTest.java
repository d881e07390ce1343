/*
 * Plays one battle level end to end through the UI. Each test shapes the player's pow array first,
 * so the outcome is fixed. start opens the level from SMain and waits until the battle scene's
 * index reaches 2. fight switches on the x6 speed and waits for the result window. The checks read
 * private fields of SBattle and its windows through get, then compare the server record from
 * record(9) and the user's energy. Most tests end by tapping back to SMisSelect, so start must
 * come after login.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.mini_other.MLevelUp;
import game.mini_other.MLoseBattle;
import game.mini_other.MWin;
import game.root.RV;
import game.scene.SBattle;
import game.scene.SMisSelect;

import meltera.rt.IVal;

import org.json.JSONArray;
import org.junit.Test;

/** The battle level "教学比赛" (id 9, battle 1: 3 rounds, the player must reach 100 points a round). */
public class BattleTest extends MissionTest {
	/** Starts the battle (third level of chapter 1) and waits for the speed and skip buttons. */
	SBattle start(int row) throws Exception {
		openLevel(0, row);
		d.tap(370, 590);
		assertTrue(d.until(SBattle.class, 30));
		SBattle b = (SBattle) IVal.scene;
		// The wait is capped at 60 × 10 frames; if index never reaches 2 the method still returns
		// and the later taps fail instead.
		for (int i = 0; i < 60 && (int) get(b, "index") < 2; i++)
			d.frames(10);
		return b;
	}

	/** Runs the battle at x6 until its result window is made. */
	void fight(SBattle b) throws Exception {
		d.tap(45, 770);
		// Stops as soon as mLose is non-null, which the tests take as the sign that the result
		// window exists, on a win as well as a loss; capped at 3000 frames.
		for (int i = 0; i < 300 && get(b, "mLose") == null; i++)
			d.frames(10);
	}

	@Test
	public void theStrongerPlayerWinsEveryRoundAndGetsThreeStars() throws Exception {
		// Index 1 of pow set to 200 is the per-turn gain that the comment below traces against the
		// round target of 100.
		player(12, 2, 3).getJSONArray("pow").put(1, 200);
		login();
		SBattle b = start(0);
		// Energy is read after start, so the 5-point drop checked later is what the battle itself
		// costs.
		int energy = RV.User.energy;
		fight(b);
		// the player moves first (speed 130 against 1) and adds about 200 a turn against the target
		// 100, while the opponent adds 5 against 2044: every round goes to the player
		assertEquals(3, get(b, "score"));
		assertEquals(3, ((Object[]) get(get(b, "mWin"), "star")).length);
		assertEquals(3, record(9).getInt("s"));
		assertEquals(energy - 5, RV.User.energy);
		d.frames(200).tap(240, 585);
		assertTrue(d.until(SMisSelect.class, 30));
	}

	@Test
	public void theWeakerPlayerLosesWithoutAServerCall() throws Exception {
		// hp 1: the opponent's first 5 points end each round
		player(12, 2, 3).put("pow", new JSONArray("[1,0,0,0,0,0,0,0]"));
		login();
		SBattle b = start(0);
		fight(b);
		assertEquals(0, get(b, "score"));
		assertTrue(((MLoseBattle) get(b, "mLose")).rund);
		assertNull(get(b, "mWin"));
		// No record for level 9 shows that the loss never reached the server.
		assertNull(record(9));
		d.tap(240, 400);
		assertTrue(d.until(SMisSelect.class, 30));
	}

	@Test
	public void theOpponentsTurnAfterTheSkillIsAPlainHit() throws Exception {
		// 1 point a turn, so the round goes on; the skill bar is full before the first turn:
		// player flat, opponent flat, player skill, opponent plain hit (its bar 25, then 50)
		player(12, 2, 3).put("pow", new JSONArray("[5000,1,1,1,0,0,130,0]"));
		login();
		SBattle b = start(0);
		// mpSelf is set to 100 by reflection right after start, so the skill bar is full before
		// the first turn, as traced in the comment above.
		java.lang.reflect.Field mp = SBattle.class.getDeclaredField("mpSelf");
		mp.setAccessible(true);
		mp.setInt(b, 100);
		d.tap(45, 770);
		// Polls in 5-frame steps until turn 4, the opponent's plain hit, so mpEnemy then shows its
		// two gains of 25.
		for (int i = 0; i < 300 && (int) get(b, "turn") < 4; i++)
			d.frames(5);
		assertEquals(50, get(b, "mpEnemy"));
	}

	@Test
	public void speedAndSkipAreGated() throws Exception {
		player(12, 2, 2);
		login();
		SBattle b = start(0);
		// Level 5 with no VIP makes the speed button refuse; raising vipLevel to 1 alone then
		// unlocks x6.
		RV.User.level = 5;
		d.tap(45, 770);
		assertTrue(d.toasted("等级超过10级，或开启VIP1可使用次功能"));
		RV.User.vipLevel = 1;
		d.tap(45, 770);
		assertEquals(6, get(b, "battleSpeed"));
		// Skip is checked in order: VIP below 3 first, then the level's stars; player(12, 2, 2)
		// gave two stars, so the second toast follows.
		d.tap(440, 50);
		assertTrue(d.toasted("VIP3开启此功能"));
		RV.User.vipLevel = 3;
		d.tap(440, 50);
		assertTrue(d.toasted("三星通关即可跳过战斗"));
	}

	@Test
	public void aWinWithEnoughExpLevelsUp() throws Exception {
		// VIP3 and three stars: skip gives the win at once; 1190 + 144 exp passes level 12's 1200
		player(12, 3, 3).put("vipLevel", 3).put("expNow", 1190);
		login();
		SBattle b = start(1);
		d.tap(440, 50).frames(30);
		MWin w = (MWin) get(b, "mWin");
		assertTrue(w.rund);
		// Waits up to 400 frames, because the win window opens before the user's level changes.
		for (int i = 0; i < 40 && RV.User.level == 12; i++)
			d.frames(10);
		assertEquals(13, RV.User.level);
		assertEquals(13, server().actor(KEY).getInt("level"));
		MLevelUp up = (MLevelUp) get(w, "levelUp");
		assertTrue(up.rund);
		// The first tap closes MLevelUp and the second closes the win window, which leads back to
		// mission select.
		d.frames(100).tap(240, 585);
		assertFalse(up.rund);
		d.frames(10).tap(240, 585);
		assertTrue(d.until(SMisSelect.class, 30));
	}
}
