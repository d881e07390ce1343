/*
 * Tests the equipment scene by tapping its part slots, piece picker, strengthen and evolve panels.
 * Each step is checked against RV.User.equip, the bag and the power totals. Each test builds a
 * player with PlayerKit's eq and it helpers and enters SEquip. It calls settle after each tap
 * sequence that sends a request. field reads private members by reflection, for example the detail
 * window's ts, and IValScene returns the current scene for it.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.root.RV;
import game.scene.SEquip;

import org.json.JSONObject;
import org.junit.Test;

public class EquipTest extends PlayerKit {
	/**
	 * Screen y of the three part slots and of the picker's confirm button, shared by every test so
	 * a layout change is made in one place.
	 */
	static final float PART1 = 129, PART2 = 221, PART3 = 313, PICK = 715;

	@Test
	public void wearsReplacesAndTakesOff() throws Exception {
		player(eq(1, "c", 1, 0, 10), eq(2, "a", 1, 0, 10), eq(2, "b", 1, 0, 10));
		enter(440, 623, SEquip.class);
		// The picker is left on its second piece, then opened for part 1, whose only piece is first.
		d.tap(67, PART2).tap(140, 172).tap(40, 35).tap(67, PART1).tap(380, PICK);
		settle();
		assertEquals("c", RV.User.equip.get("1").one);
		// Wearing piece c in part 1 sets powAdd[0] to 300.
		assertEquals(300, RV.User.powAdd[0]);

		d.tap(67, PART2).tap(140, 172).tap(380, PICK);
		settle();
		assertEquals("b", RV.User.equip.get("2").one);
		// The percent bonus appears only once part 2 is filled as well.
		assertEquals(5, RV.User.powPercent[0]);

		d.tap(67, PART2).tap(190, 622).tap(380, PICK);
		settle();
		assertEquals("a", RV.User.equip.get("2").one);
		// The replaced piece b goes back to the end of the bag list.
		assertEquals("b", RV.User.item.get(RV.User.item.size() - 1).one);

		d.tap(67, PART1).tap(90, 622);
		settle();
		// Once part 1 is empty, powPercent falls to 0 as well, although part 2 still holds a
		// piece.
		assertNull(RV.User.equip.get("1"));
		assertEquals(0, RV.User.powAdd[0]);
		assertEquals(0, RV.User.powPercent[0]);
	}

	@Test
	public void thePickersSecondPageWearsItsOwnFirstPiece() throws Exception {
		// 37 pieces overflow the picker's first page, so its second page holds only the last one,
		// c36.
		JSONObject a = player().put("itemMax", 72);
		for (int i = 0; i < 37; i++)
			a.getJSONArray("item").put(eq(1, "c" + i, 1, 0, 10));
		enter(440, 623, SEquip.class);
		// slot 5 of page 1 is picked, then page 2, whose only piece is in slot 0
		d.tap(67, PART1).tap(420, 172).tap(187, 100).tap(380, PICK);
		settle();
		assertEquals("c36", RV.User.equip.get("1").one);
	}

	@Test
	public void detailLightsSuitBonusesAndTipsName() throws Exception {
		JSONObject a = player();
		a.getJSONObject("equip").put("1", eq(1, "c", 3, 0, 30)).put("2", eq(2, "a", 1, 0, 10));
		enter(440, 623, SEquip.class);
		d.tap(67, PART1);
		Object detail = field(IValScene(), "mEquipDetail");
		// Two worn pieces light two suit bonuses, so ts is 2.
		assertEquals(2, field(detail, "ts"));
		d.tap(422, 157).tap(370, 710);
		assertTrue(d.log.toString().contains("dialog: 口才 | 在比试中，口才越高"));
	}

	@Test
	public void strengthensWithHandPickedOrOneClickFodder() throws Exception {
		JSONObject a = player(eq(1001, "f1", 1, 0, 10), eq(1001, "f2", 1, 0, 10), eq(1001, "f3", 1, 0, 10),
				eq(1001, "f4", 1, 0, 10)).put("money", 1000);
		a.getJSONObject("equip").put("1", eq(1, "top", 20, 0, 200)).put("2", eq(2, "low", 1, 0, 10));
		enter(440, 623, SEquip.class);
		// Part 1's piece is already at level 20, so the strengthen is refused before any fodder is
		// spent.
		d.tap(67, PART1).tap(290, 622).tap(95, 430).tap(70, 172).tap(380, PICK).tap(267, 642);
		assertTrue(d.toasted("装备已强化至最高等级"));
		d.tap(422, 157).tap(422, 157);

		d.tap(67, PART2).tap(290, 622).tap(267, 642);
		assertTrue(d.toasted("您并没有选择要吞噬的装备"));
		d.tap(95, 430).tap(140, 172).tap(380, PICK).tap(267, 642);
		// One fodder piece raises part 2's piece from level 1 to 6. It costs 1000 − 600 = 400 gold
		// and removes f2, so 3 of the 4 fodder pieces stay.
		settle();
		assertEquals(6, RV.User.equip.get("2").lv);
		assertEquals(600, RV.User.money);
		assertEquals(3, RV.User.item.size());
		assertFalse(RV.User.item.stream().anyMatch(i -> "f2".equals(i.one)));

		// The one-click fill picks fodder by itself, but the 600 gold left is not enough, so the
		// bag stays at 3.
		d.tap(390, 642).tap(267, 642);
		assertTrue(d.toasted("金币不足"));
		assertEquals(3, RV.User.item.size());
	}

	@Test
	public void evolvesAGreenPieceAtItsLevelCap() throws Exception {
		JSONObject a = player(it(1, 1), eq(1001, "f1", 1, 0, 10)).put("money", 6400);
		// white fails the green-or-better rule. green at level 19 is strengthened with f1 before
		// it can evolve.
		a.getJSONObject("equip").put("2", eq(2, "white", 20, 0, 200)).put("3", eq(3, "green", 19, 370, 380));
		enter(440, 623, SEquip.class);
		d.tap(67, PART2).tap(390, 622);
		assertTrue(d.toasted("只有绿色及以上装备才可进阶"));
		d.tap(422, 157);

		d.tap(67, PART3).tap(390, 622).tap(240, 627);
		assertTrue(d.toasted("等级未达到进阶要求"));
		d.tap(422, 167).tap(290, 622).tap(390, 642).tap(267, 642);
		settle();
		d.tap(422, 157).tap(390, 622).tap(240, 627);
		settle();
		assertTrue(d.toasted("装备成功进阶"));
		assertEquals(2, RV.User.equip.get("3").sLv);
		// Evolving used up the single item of id 1 and the gold, so a second try is refused.
		assertEquals(0, count(1));
		d.tap(240, 627);
		assertTrue(d.toasted("金币不足"));
	}

	static Object IValScene() {
		return meltera.rt.IVal.scene;
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
