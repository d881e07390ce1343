/*
 * Small helpers shared by main-screen tests. toast polls frames until a toast appears, now adds
 * the server's clock offset to system time, and of walks a dotted path of private fields from the
 * current scene.
 */
package game;

import meltera.rt.IVal;

/** Helpers for the main screen's tests: a player set up in the server stand-in, waits, window fields. */
public abstract class HubTest extends GameTest {
	/** Runs frames until the toast shows (at most max frames); true if it did. */
	protected boolean toast(String text, int max) {
		// Checks every 5 frames, so max 100 allows up to 100 frames; the final call reports
		// whether the toast showed at all.
		for (int i = 0; i < max && !d.toasted(text); i += 5)
			d.frames(5);
		return d.toasted(text);
	}

	/** The server clock, in seconds. */
	protected int now() {
		// clock is the server's offset in seconds, added so times match what the server sees.
		return (int) (System.currentTimeMillis() / 1000) + server().clock;
	}

	/** A field of the main screen (path "mTask.rewardSprites" etc.). */
	protected static Object of(String path) throws Exception {
		Object o = IVal.scene;
		for (String name : path.split("\\."))
			o = get(o, name);
		return o;
	}

	static Object get(Object o, String name) throws Exception {
		return device.Device.field(o, name);
	}
}
