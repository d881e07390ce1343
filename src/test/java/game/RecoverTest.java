/*
 * Decomposes equipment in the recycle scene, first hand-picked and then with one click, checking
 * the money and item 1 gained.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.root.RV;
import game.scene.SRecover;

import org.junit.Test;

public class RecoverTest extends PlayerKit {
	@Test
	public void decomposesHandPickedThenOneClickPieces() throws Exception {
		player(eq(1, "a", 1, 0, 10), eq(3, "b", 1, 0, 20), eq(3, "c", 1, 0, 20), eq(4, "d", 1, 0, 40),
				eq(1001, "f", 1, 0, 10));
		enter(440, 550, SRecover.class);
		d.tap(290, 722);
		assertTrue(d.toasted("并没有选择要回收的装备"));

		// The second opening of the picker starts again on its first piece.
		d.tap(240, 195).tap(210, 172).tap(380, 715).tap(65, 315).tap(380, 715).tap(290, 722);
		settle();
		// From 30000, the two picked pieces give 1000 and 500 money and 3 of item 1, leaving piece
		// b at the head of the bag.
		assertEquals(30000 + 1000 + 500, RV.User.money);
		assertEquals(3, count(1));
		assertEquals("b", RV.User.item.get(0).one);

		d.tap(240, 610).tap(400, 722).tap(290, 722);
		settle();
		// One click adds 1000 + 2000 + 200 to 31500 and 2 + 4 more of item 1. Only that item stack
		// is left in the bag.
		assertEquals(31500 + 1000 + 2000 + 200, RV.User.money);
		assertEquals(1, RV.User.item.size());
		assertEquals(3 + 2 + 4, count(1));
	}
}
