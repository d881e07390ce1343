/*
 * Drives character creation against the test server. The new-game scene is reached from boot, and
 * name() types a candidate and submits it. Each refused name is checked by its toast and by the
 * server still holding no actor for KEY. The second test registers "taken" under another key
 * first, so the client's own request comes back refused.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.scene.SMain;
import game.scene.SNewGame;
import game.scene.SStory;

import meltera.rt.IVal;

import org.junit.Test;

public class NewGameTest extends GameTest {
	void name(String s) {
		d.tap(270, 255).text(s).ok().tap(240, 585);
	}

	@Test
	public void aNewPlayerMakesACharacterAndPlaysThePrologue() throws Exception {
		boot().tap(240, 650);
		assertTrue(d.until(SNewGame.class, 200));
		d.tap(290, 395);
		String rolled = SNewGame.name;
		// Rerolls at most five times. A random pick may repeat the old name, so a single tap could
		// fail the inequality.
		for (int i = 0; i < 5 && rolled.equals(SNewGame.name); i++)
			d.tap(418, 253);
		assertNotEquals(rolled, SNewGame.name);
		name("a@b");
		assertTrue(d.toasted("名字中请不要携带特殊字符咩！"));
		// Eleven characters; the client refuses it before any server call, which the following
		// assertNull confirms.
		name("一二三四五六七八九十一");
		assertTrue(d.toasted("您的姓名太长啦！"));
		assertNull(server().actor(KEY));
		name("小星星");
		assertTrue(d.until(SStory.class, 100));
		assertEquals("小星星", server().actor(KEY).getString("name"));
		assertEquals(3, server().actor(KEY).getInt("face"));
		for (int i = 0; i < 300 && !(IVal.scene instanceof SMain); i++)
			d.tap(240, 312).frames(4);
		assertTrue(IVal.scene instanceof SMain);
	}

	@Test
	public void aNameTakenOnTheServerIsRefusedWithItsMessage() throws Exception {
		new java.net.URL(server().configUrl() + "s1/registered.php?sid=1&key=other&name=taken&face=1&other=").openStream().close();
		boot().tap(240, 650);
		assertTrue(d.until(SNewGame.class, 200));
		name("taken");
		d.frames(5);
		assertTrue(d.toasted("名字已被使用"));
		assertNull(server().actor(KEY));
		assertTrue(IVal.scene instanceof SNewGame);
	}
}
