package game;

import static org.junit.Assert.assertTrue;

import device.Device;

import game.scene.SLogin;

import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void withNoServerTheLoginScreenSaysTheListFailed() {
		d = Device.boot("http://127.0.0.1:9/", false);
		assertTrue(d.until(SLogin.class, 400));
		d.frames(5).tap(240, 650);
		assertTrue(d.toasted("服务器列表获取失败，请检测网络"));
	}
}
