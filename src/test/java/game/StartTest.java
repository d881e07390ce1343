/*
 * Boots the client through Device.boot with a chosen config URL and checks the start and login
 * scenes. A server that cannot be reached and an empty server list both give the same failure
 * toast. The start scene draws its loading line, and the back key asks before quitting.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import device.Device;

import game.data.DServer;
import game.mini_other.MNotice;
import game.scene.SLogin;
import game.scene.SStart;

import meltera.rt.ISprite;
import meltera.rt.IVal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class StartTest extends GameTest {
	@Test
	public void withNoServerTheLoginScreenSaysTheListFailed() {
		// No server answers at this URL in the test, so the list request fails.
		d = Device.boot("http://127.0.0.1:9/", false);
		assertTrue(d.until(SLogin.class, 400));
		d.frames(5).tap(240, 650);
		assertTrue(d.toasted("服务器列表获取失败，请检测网络"));
	}

	@Test
	public void anEmptyServerListIsAFailedList() throws Exception {
		((JSONObject) Device.field(server(), "cfg")).put("servers", new JSONArray());
		d = Device.boot(server().configUrl(), false);
		assertTrue(d.until(SLogin.class, 400));
		d.frames(5).tap(240, 650);
		assertTrue(d.toasted("服务器列表获取失败，请检测网络"));
	}

	@Test
	public void theStartShowsItsLoadingLineThenTheLoginScreen() throws Exception {
		d = Device.boot(server().configUrl(), false);
		d.frames(2);
		assertTrue(IVal.scene instanceof SStart);
		ISprite line = (ISprite) LoginTest.at(IVal.scene, "draw");
		assertEquals(775, line.y);
		assertTrue(LoginTest.inked(line.getBitmap(), 0, 0, 100, 30));
		assertTrue(d.until(SLogin.class, 400));
		d.frames(2);
		assertEquals("星光一区", ((DServer) LoginTest.at(IVal.scene, "select_server")).name);
		assertTrue(((MNotice) LoginTest.at(IVal.scene, "mNotice")).rund);
	}

	@Test
	public void backAsksBeforeQuittingCancelGoesOnAndOkEnds() throws Exception {
		String asked = "dialog: 提示 | 确定要退出游戏吗？";
		boot().back();
		assertTrue(d.log.contains(asked));
		d.cancel().frames(5);
		assertFalse(d.activity.isFinishing());
		d.back();
		// The second back raises the same dialog again, so it appears twice in the log.
		assertEquals(2, java.util.Collections.frequency(d.log, asked));
		d.ok();
		assertTrue(d.activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
