/*
 * Builds bag entries as JSON in the actor's item format, so tests can shape the server-side role
 * before enter() boots the client. settle() then blocks on RV.NoTouch, and count() totals stacks
 * in the client's bag for comparison with the server.
 */
package game;

import static org.junit.Assert.assertTrue;

import game.root.RV;
import game.scene.SMain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Helpers for the profile, bag and equipment tests: a role with a chosen bag, and waits for calls. */
public abstract class PlayerKit extends GameTest {
	/** A bag equipment piece (DItem type 1). */
	static JSONObject eq(int id, String one, int lv, int exp, int maxExp) throws JSONException {
		return new JSONObject().put("id", id).put("num", 1).put("type", 1).put("one", one).put("sLv", 1)
				.put("lv", lv).put("exp", exp).put("maxExp", maxExp);
	}

	static JSONObject it(int id, int num) throws JSONException {
		return new JSONObject().put("id", id).put("num", num).put("type", 0);
	}

	/** A level-15 role holding just this bag; its actor, to change more before login. */
	protected JSONObject player(JSONObject... bag) throws Exception {
		// The starting items are replaced by an empty array, so the bag holds exactly the given
		// entries, in order.
		JSONObject a = role(15).put("item", new JSONArray());
		for (JSONObject o : bag)
			a.getJSONArray("item").put(o);
		return a;
	}

	/** Logs in to the main screen and taps the button at x,y, which opens scene. */
	protected void enter(float x, float y, Class<?> scene) {
		boot().tap(240, 650);
		assertTrue(d.until(SMain.class, 600));
		d.frames(30).tap(x, y);
		assertTrue(d.until(scene, 60));
		d.frames(10);
	}

	/** Runs frames until the queued server call has come back. */
	protected void settle() {
		// The leading frames let the tap set RV.NoTouch before the loop checks it; without them
		// the loop could exit before the call starts.
		d.frames(3);
		for (int i = 0; i < 600 && RV.NoTouch; i++)
			d.frames(1);
		d.frames(3);
	}

	/** How many of this item the client's bag holds. */
	static int count(int id) {
		int n = 0;
		for (game.data.DItem i : RV.User.item)
			n += i.type == 0 && i.id == id ? i.num : 0;
		return n;
	}
}
