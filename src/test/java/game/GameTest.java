package game;

import device.Device;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.GameServer;

/** A test that plays the game on the device stand-in against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {
	protected GameServer server;
	protected Device d;

	protected Device boot() {
		if (server == null) {
			try {
				server = GameServer.start(0);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
		d = Device.boot(server.configUrl(), false);
		return d;
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}
}
