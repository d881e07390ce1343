/*
 * Plays story levels through RV.StoryCanvas. Tapping (240, 700) advances the text, and private
 * canvas fields such as score and Shake are read with MissionTest's get. start(played) passes
 * played on to player, so a different level opens at the first slot: 1 gives id 2 and 4 gives id
 * 4. choose() and end() advance until a choice or a result window shows.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.root.RV;
import game.scene.SMisSelect;
import game.scene.SStory;
import game.story.PMessage;

import meltera.rt.IVal;

import org.junit.Test;

/**
 * Story levels: "骗子" (id 2, story 101: heart 50, then choice A +250 or B +100) and "练习室" (id 4,
 * story 102: heart 40, then A +80 or B +10, then A +180 or B +20).
 */
public class StoryTest extends MissionTest {
	SStory start(int played) throws Exception {
		player(12, played, 3);
		login();
		openLevel(0, 0);
		d.tap(370, 590);
		assertTrue(d.until(SStory.class, 30));
		return (SStory) IVal.scene;
	}

	/** Taps through the text until a choice shows, then picks choice i (0 top). */
	void choose(int i) {
		// At most 80 taps, 12 frames apart. The 40 frames after them let the choice panel settle
		// before its tap.
		for (int k = 0; k < 80 && !RV.StoryCanvas.pChoice.isW; k++)
			d.tap(240, 700).frames(12);
		// Choices are 75 apart from y 312, so choice 1 is tapped at y 387.
		d.frames(40).tap(240, 312 + 75 * i).frames(5);
	}

	/** Taps through the text until the win or lose window opens. */
	void end(SStory s) {
		for (int k = 0; k < 80 && !s.mWin.rund && !s.mLoseStory.rund; k++)
			d.tap(240, 700).frames(12);
	}

	int score() throws Exception {
		return (int) get(RV.StoryCanvas, "score");
	}

	@Test
	public void choiceAAndItsHeartsWinThreeStars() throws Exception {
		SStory s = start(1);
		d.frames(30);
		assertNotNull(RV.StoryCanvas.pics[0]);
		// typed out: part of the first line is still to come
		assertTrue(RV.StoryCanvas.message.showText.length() > 0);
		int energy = RV.User.energy;
		choose(0);
		// The heart's 50 is counted before the choice; choice A's +250 arrives later, giving the
		// 300 checked below.
		assertEquals(50, score());
		d.tap(240, 700).frames(12);
		assertTrue(RV.StoryCanvas.message.makeText.contains("给你"));
		end(s);
		assertEquals(300, score());
		assertTrue(s.mWin.rund);
		assertEquals(3, ((Object[]) get(s.mWin, "star")).length);
		assertEquals(3, record(2).getInt("s"));
		assertEquals(energy - 5, RV.User.energy);
		d.frames(200).tap(240, 585);
		assertTrue(d.until(SMisSelect.class, 30));
	}

	@Test
	public void aTapBetweenTwoLettersShowsTheRestOfTheLine() throws Exception {
		start(1);
		PMessage m = RV.StoryCanvas.message;
		d.frames(30);
		// right after a letter, so the release falls on the wait before the next one
		for (int i = 0; i < 8 && m.speedTmp != m.speed; i++)
			d.frames(1);
		d.tap(240, 700).frames(5);
		assertEquals("", m.showText);
	}

	@Test
	public void theThunderShakesTheScreenBothWays() throws Exception {
		// 雨中相遇 (story 103): after its first choice, a shake of power 5 for 20 frames
		start(7);
		choose(0);
		// Advances the text two frames at a time until the thunder sets ShakeDuration.
		for (int k = 0; k < 40 && (int) get(RV.StoryCanvas, "ShakeDuration") == 0; k++)
			d.tap(240, 700).frames(2);
		int low = 0;
		for (int i = 0; i < 40; i++) {
			d.frames(1);
			low = Math.min(low, (int) get(RV.StoryCanvas, "Shake"));
		}
		// The lowest Shake over 40 frames must reach -10, so the screen moves to the negative side
		// as well.
		assertTrue(low <= -10);
	}

	@Test
	public void choiceBTakesItsBranchAndUnder100Loses() throws Exception {
		SStory s = start(4);
		choose(1);
		d.tap(240, 700).frames(12);
		assertTrue(RV.StoryCanvas.message.makeText.contains("才刚来就休息"));
		choose(1);
		end(s);
		// 40 + 10 + 20 = 70, under 100, so the lose window opens and no record is made.
		assertEquals(70, score());
		assertTrue(s.mLoseStory.rund);
		assertFalse(s.mWin.rund);
		assertNull(record(4));
		d.tap(240, 400);
		assertTrue(d.until(SMisSelect.class, 30));
	}

	@Test
	public void speedNeedsVip1AndBackLeavesWithoutAResult() throws Exception {
		SStory s = start(1);
		d.frames(30).tap(40, 40).frames(10).tap(330, 510).frames(10);
		d.tap(120, 40).frames(10);
		// Without VIP 1 the button at (120, 40) leaves speed off.
		assertFalse(s.speed);
		// the VIP box's OK is not the cancelled back box's
		d.tap(350, 510).frames(10);
		assertFalse(s.mLoseStory.rund);
		RV.User.vipLevel = 1;
		d.tap(120, 40).frames(10);
		assertTrue(s.speed);
		choose(0);
		d.tap(40, 40).frames(10).tap(150, 510);
		assertTrue(d.until(SMisSelect.class, 30));
		assertFalse(s.mWin.rund);
		assertNull(record(2));
	}

	@Test
	public void aRefusedResultShowsTheLoseWindowOnce() throws Exception {
		SStory s = start(1);
		// The server's energy is set to 0, so the result is refused; the 体力不足 toast must be logged
		// exactly once.
		server().actor(KEY).put("energy", 0);
		choose(0);
		end(s);
		d.frames(30);
		assertTrue(s.mLoseStory.rund);
		int n = 0;
		for (String l : d.log)
			if (l.equals("toast: 体力不足"))
				n++;
		assertEquals(1, n);
		d.tap(240, 400);
		assertTrue(d.until(SMisSelect.class, 30));
	}
}
