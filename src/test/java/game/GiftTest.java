package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.root.RV;
import game.scene.SPay;

import org.junit.Test;

public class GiftTest extends HubTest {
	@Test
	public void firstPurchaseGiftGoesToRechargeWhileUnpaid() throws Exception {
		main(25, "{}");
		d.tap(190, 180).frames(20).tap(260, 630);
		assertTrue(d.until(SPay.class, 60));
		assertEquals(0, server().actor(KEY).getInt("fp"));
	}

	@Test
	public void firstPurchaseGiftIsClaimedOnceBought() throws Exception {
		main(25, "{fp: 1, cost: 6}");
		d.tap(190, 180).frames(20).tap(260, 630);
		assertTrue(toast("成功领取首冲礼包\n背包已扩大至48格", 100));
		assertEquals(48, RV.User.itemMax);
		assertEquals(2, RV.User.fp);
		assertTrue(server().actor(KEY).getJSONArray("item").toString().contains("\"id\":13"));
	}

	@Test
	public void dailyGiftIsClaimedThenSaysItIsTaken() throws Exception {
		main(25, "{dfp: 1}");
		d.tap(360, 75).frames(20).tap(260, 630);
		assertTrue(toast("成功领取每日首冲礼包", 100));
		assertEquals(2, server().actor(KEY).getInt("dfp"));
		d.tap(360, 75).frames(20).tap(260, 630);
		assertTrue(d.toasted("礼包已领取"));
	}
}
