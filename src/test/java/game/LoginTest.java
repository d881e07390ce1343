/*
 * Covers the login screen: the announcement window, picking a server from the list, the saved
 * server entry, and logging in an existing role. at reads private fields of game objects. inked
 * scans a bitmap rectangle for any non-transparent pixel, to tell that something was drawn there.
 * chosen returns the server currently selected on SLogin.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import device.Device;

import game.data.DServer;
import game.mini_other.MNotice;
import game.root.RV;
import game.scene.SLogin;
import game.scene.SMain;
import game.scene.SNewGame;

import meltera.rt.ISprite;
import meltera.rt.IVal;

import org.json.JSONObject;
import org.junit.Test;


public class LoginTest extends GameTest {
	/** A field of the game's object, private or not. */
	static Object at(Object o, String name) throws Exception {
		return device.Device.field(o, name);
	}

	/** True when something is drawn in the bitmap's rectangle. */
	static boolean inked(Bitmap b, int x0, int y0, int x1, int y1) {
		// Bounds are half-open, x0..x1−1 and y0..y1−1, so an empty rectangle returns false.
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (b.getPixel(x, y) >>> 24 != 0)
					return true;
		return false;
	}

	DServer chosen() throws Exception {
		return (DServer) at(IVal.scene, "select_server");
	}

	@Test
	public void theAnnouncementShowsItsTextAndCloses() throws Exception {
		// Boots directly rather than through boot(), which would close the announcement this test
		// checks.
		d = Device.boot(server().configUrl(), false);
		assertTrue(d.until(SLogin.class, 400));
		d.frames(2);
		MNotice n = (MNotice) at(IVal.scene, "mNotice");
		assertTrue(n.rund);
		assertTrue(inked(((ISprite) at(n, "draw")).getBitmap(), 0, 0, 200, 20));
		// A drag inside the text and a tap elsewhere must leave the window open; only the close
		// spot closes it.
		d.frames(20).drag(240, 400, 240, 250);
		d.tap(240, 650);
		assertTrue(n.rund);
		d.tap(432, 81);
		assertFalse(n.rund);
	}

	@Test
	public void aServerUnderMaintenanceRefusesLoginAndAnotherTakesIt() throws Exception {
		boot().tap(240, 585).frames(30).tap(150, 370).frames(30);
		assertEquals("梦想三区", chosen().name);
		d.tap(240, 665).frames(10);
		assertTrue(d.toasted("：<很抱歉服务器维护中"));
		// A refused login keeps the scene on SLogin.
		assertTrue(IVal.scene instanceof SLogin);
		d.tap(240, 585).frames(30).tap(350, 315).frames(30);
		assertEquals("星光二区", chosen().name);
		d.tap(240, 665);
		// A new account on the second server goes to new-game creation, and RV.SID records the
		// choice as "2".
		assertTrue(d.until(SNewGame.class, 200));
		assertEquals("2", RV.SID);
	}

	@Test
	public void theLastLoginEntryIsTheSavedServer() throws Exception {
		boot();
		// server_index is set after boot, before the list opens; its last login entry then selects
		// the server with id 2.
		RV.save.server_index = 2;
		d.tap(240, 585).frames(30).tap(240, 200).frames(30);
		assertEquals(2, chosen().id);
	}

	@Test
	public void theServerListSettlesBackAfterADrag() throws Exception {
		boot().tap(240, 585).frames(30).drag(240, 500, 240, 300);
		meltera.rt.IViewport v = (meltera.rt.IViewport) at(at(IVal.scene, "mSelectServer"), "viewport");
		d.frames(20);
		// The list springs back to offset 0 within 20 frames after the drag.
		assertEquals(0, v.oy);
	}

	@Test
	public void loggingInAgainShowsNameLevelAndMoney() throws Exception {
		JSONObject a = role(3);
		boot().tap(240, 650);
		assertTrue(d.until(SMain.class, 300));
		d.frames(5);
		assertEquals(a.getString("name"), RV.User.name);
		assertEquals(3, RV.User.level);
		assertEquals(a.getInt("money"), RV.User.money);
		Bitmap b = ((ISprite) at(IVal.scene, "draw")).getBitmap();
		int y = ((ISprite) at(IVal.scene, "level")).y;
		// The first rectangle is placed relative to the level sprite's y; the other two are fixed
		// screen areas.
		assertTrue(inked(b, 108, y + 45, 200, y + 65));
		assertTrue(inked(b, 1, 48, 28, 62));
		assertTrue(inked(b, 200, 11, 273, 28));
	}
}
