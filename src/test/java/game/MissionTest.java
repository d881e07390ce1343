/*
 * Shared steps for mission tests. player seeds the actor with chapter 1's first n levels won, and
 * login boots and waits for SMain. openLevel taps through to a level's detail panel, and record
 * finds a level's entry in the server's mission data. player must run before login, so the seeded
 * actor is in place when the game logs in.
 */
package game;

import game.scene.SMain;
import game.scene.SMisSelect;


import org.json.JSONArray;
import org.json.JSONObject;

/** Shared steps of the mission tests: a player with some levels played, brought to a level's detail panel. */
public abstract class MissionTest extends GameTest {
	/** Chapter 1's level ids, in play order. */
	static final int[] CHAP1 = {1, 2, 9, 3, 4, 5, 6, 7, 8, 10};

	/** A player at level lv past the tutorial, with the first n levels of chapter 1 won with these stars, on SMain. */
	JSONObject player(int lv, int n, int stars) throws Exception {
		JSONObject a = role(lv);
		JSONArray data = new JSONArray();
		for (int i = 0; i < n; i++)
			data.put(new JSONObject().put("id", CHAP1[i]).put("t", 10).put("s", stars));
		// The whole mission array is replaced by a single chapter, id 0, whose gift is unclaimed.
		a.put("mission", new JSONArray().put(new JSONObject().put("id", 0).put("award", 0).put("data", data)));
		return a;
	}

	void login() {
		boot().tap(240, 650);
		if (!d.until(SMain.class, 600))
			throw new AssertionError("no main screen");
		d.frames(30);
	}

	/** From SMain: the mission screen, then the chapter in row chapRow, then the level in row levelRow (0 = top). */
	void openLevel(int chapRow, int levelRow) {
		d.tap(120, 600);
		if (!d.until(SMisSelect.class, 60))
			throw new AssertionError("no mission select");
		// Rows are 100 pixels apart from y 190, and the 60-frame waits let each list appear before
		// the next tap.
		d.frames(60).tap(200, 190 + 100 * chapRow).frames(60).tap(200, 190 + 100 * levelRow).frames(20);
	}

	/** The server's record {t, s} of a level, or null before its first win. */
	JSONObject record(int mid) throws Exception {
		JSONArray m = server().actor(KEY).getJSONArray("mission");
		// Scans every chapter's data and returns the first entry whose id matches.
		for (int i = 0; i < m.length(); i++)
			for (int j = 0; j < m.getJSONObject(i).getJSONArray("data").length(); j++)
				if (m.getJSONObject(i).getJSONArray("data").getJSONObject(j).getInt("id") == mid)
					return m.getJSONObject(i).getJSONArray("data").getJSONObject(j);
		return null;
	}

	static Object get(Object o, String name) throws Exception {
		return device.Device.field(o, name);
	}
}
