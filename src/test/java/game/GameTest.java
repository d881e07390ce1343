/*
 * Base class for all these tests, run under Robolectric. server() starts one GameServer per test
 * on demand, and stopServer stops it afterwards. boot points the device at that server's config
 * URL with the fixed sign-in uid. role registers the account over HTTP and sets its level. toMain
 * merges extra JSON fields into the actor before logging in, so role and any edits to its actor
 * must come before boot.
 */
package game;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import device.Device;

import game.scene.SLogin;
import game.scene.SMain;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import server.GameServer;

/**
 * A test that plays the game on the device stand-in against the game-server stand-in, as a
 * player with the sign-in account uid UID on server 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {
	protected static final long UID = 20001;
	protected static final String KEY = "xiaomi" + UID;
	protected GameServer server;
	protected Device d;

	protected GameServer server() {
		if (server == null) {
			try {
				// Port 0 lets the system pick a free port; the IOException is wrapped so callers
				// need not declare it.
				server = GameServer.start(0);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
		return server;
	}

	/** Starts the game and waits on the login screen, its announcement closed. */
	protected Device boot() {
		// The uid is set before boot so login uses the account registered under KEY.
		MiCommplatform.uid = UID;
		d = Device.boot(server().configUrl(), false);
		if (!d.until(SLogin.class, 400))
			throw new AssertionError("no login screen");
		d.frames(20).tap(240, 675);
		return d;
	}

	/** Makes the role on server 1, as registration would, at the given level. */
	protected JSONObject role(int level) throws Exception {
		// The name is URL-encoded as UTF-8 because it is not ASCII.
		String q = "s1/registered.php?sid=1&key=" + KEY + "&name=" + URLEncoder.encode("测试玩家", "UTF-8") + "&face=1&other=";
		new URL(server().configUrl() + q).openStream().close();
		server().setLevel(KEY, level);
		return server().actor(KEY);
	}

	/** A player past the tutorial (above level 10) whose actor also has the given fields (JSON), on the main screen. */
	protected Device toMain(int level, String fields) throws Exception {
		JSONObject a = role(level), f = new JSONObject(fields);
		for (Iterator<String> k = f.keys(); k.hasNext();) {
			String n = k.next();
			// Each field replaces the actor's value of the same name, overriding what registration
			// set.
			a.put(n, f.get(n));
		}
		boot().tap(240, 650);
		// Fails the test rather than return a device left on another scene.
		if (!d.until(SMain.class, 600))
			throw new AssertionError("no main screen");
		return d.frames(30);
	}

	@After
	public void stopServer() {
		// Only a server that server() actually started is stopped.
		if (server != null)
			server.stop();
	}
}
