package game;

import static org.junit.Assert.assertEquals;

import game.root.RV;

import org.junit.Test;

public class MainScreenSmokeTest extends GameTest {
	@Test
	public void aPlayerPastTheTutorialReachesTheMainScreen() throws Exception {
		toMain(12);
		assertEquals(12, RV.User.level);
		assertEquals(0, RV.save.teachIndex);
		d.shot("/tmp/main12.png");
	}
}
