/*
 * Fills the player's bag before SItem opens from (440,696), then drives combining, using a stack,
 * moving to page 2 and sorting. After each action settle() runs, and the test checks item counts,
 * money, energy or the order of RV.User.item.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.root.RV;
import game.scene.SItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class BagTest extends PlayerKit {
	/** Page 1: 金币袋 x3, 碎片 x12, 34 pieces; page 2: one more piece, 巧克力 x7. */
	@Test
	public void usesCombinesAndSortsAcrossPages() throws Exception {
		JSONArray bag = player().put("itemMax", 72).getJSONArray("item");
		bag.put(it(13, 3)).put(it(40, 12));
		// The two item stacks and 34 of these 35 pieces fill page 1's 36 slots, and the last piece
		// spills onto page 2.
		for (int i = 0; i < 35; i++)
			bag.put(eq(1001, "f" + i, 1, 0, 10));
		bag.put(it(2, 7));
		enter(440, 696, SItem.class);

		d.tap(140, 172).tap(380, 715);
		settle();
		assertTrue(d.toasted("获得 豆蔻之华×1"));
		// Combining takes 10 of the 12 fragments, leaving 2.
		assertEquals(2, count(40));

		d.tap(70, 172).tap(380, 715).frames(5).tap(375, 445).tap(240, 505);
		settle();
		assertEquals(0, count(13));
		// The starting 30000 plus 25000 for each of the three bags, 105000 in all.
		assertEquals(30000 + 3 * 25000, RV.User.money);

		// Slot 5 of page 1 is picked, then page 2 shows 巧克力 in slot 0 and nothing in slot 5.
		d.tap(420, 172).tap(187, 100).tap(380, 715).frames(5).tap(240, 505);
		settle();
		assertEquals(6, count(2));
		// One chocolate of seven is used, leaving 6, and energy reads 70.
		assertEquals(70, RV.User.energy);

		d.tap(66, 100);
		settle();
		assertTrue(d.toasted("整理完毕"));
		// After sorting, id 2 comes first and id 40 second.
		assertEquals(2, RV.User.item.get(0).id);
		assertEquals(40, RV.User.item.get(1).id);
	}
}
