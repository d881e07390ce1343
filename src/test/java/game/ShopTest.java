/*
 * Opens the shop through toMain with a prepared actor and a tab chosen by its x position. Each
 * purchase is checked against RV.User, the server actor and the toast log. draw() taps a lucky-bag
 * button and expects the private mGet reward window to open and then close again.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.root.MBase;
import game.root.RV;
import game.scene.SPay;
import game.scene.SShop;

import meltera.rt.IVal;

import org.junit.Test;

/** The shop's four tabs (lucky bags, limited offers, regular goods, VIP packs) and its recharge button. */
public class ShopTest extends GameTest {
	/** A player past the tutorial, the actor holding these values, in the shop on the given tab. */
	private void shop(String values, int tab) throws Exception {
		toMain(12, values).tap(330, 330);
		assertTrue(d.until(SShop.class, 60));
		// Tabs sit 112 apart from x 70, so tab 3 is tapped at x 406.
		d.frames(10).tap(70 + tab * 112, 152).frames(10);
	}

	private boolean rewardShown() throws Exception {
		java.lang.reflect.Field f = SShop.class.getDeclaredField("mGet");
		f.setAccessible(true);
		return ((MBase) f.get(IVal.scene)).rund;
	}

	/** Draws with the button at x, y; the reward window shows what was drawn and is closed. */
	private void draw(int x, int y) throws Exception {
		d.tap(x, y).frames(20);
		assertTrue(rewardShown());
		d.tap(240, 610).frames(5);
		assertFalse(rewardShown());
	}

	@Test
	public void luckyBagsDrawFreeWhenDueThenForGoldOrGems() throws Exception {
		shop("{money:100000,gem:3000}", 0);
		int bag = RV.User.item.size();
		draw(160, 417);
		// The first gold draw is free: money stays 100000 and moneyCard[0] becomes 4. The next
		// gold draw costs 90000, leaving 10000.
		assertEquals(4, RV.User.moneyCard[0]);
		assertEquals(100000, RV.User.money);
		draw(340, 417);
		assertEquals(10000, RV.User.money);
		draw(160, 717);
		assertTrue(RV.User.gemCard > 0);
		// The gem side works the same way: the first draw keeps 3000 gems, and the second costs
		// 2520, leaving 480.
		assertEquals(3000, RV.User.gem);
		draw(340, 717);
		assertEquals(480, RV.User.gem);
		assertTrue(RV.User.item.size() > bag);
		// All four draws count toward the server's daily shop task.
		assertEquals(4, server().actor(KEY).getJSONObject("dayTask").getInt("shop"));
	}

	@Test
	public void drawsShortOfGoldOrGemsAreRefused() throws Exception {
		// These card values leave no draw free, so each button must be refused: for gold on the
		// first two and for gems on the other two.
		shop("{money:9000,gem:200,moneyCard:[0,0],gemCard:2000000000}", 0);
		int[][] at = {{160, 417}, {340, 417}, {160, 717}, {340, 717}};
		for (int i = 0; i < 4; i++) {
			d.log.clear();
			d.tap(at[i][0], at[i][1]).frames(5);
			assertTrue(d.toasted(i < 2 ? "金币不足" : "钻石不足"));
		}
		assertFalse(rewardShown());
		assertEquals(9000, server().actor(KEY).getInt("money"));
		assertEquals(200, server().actor(KEY).getInt("gem"));
	}

	@Test
	public void aLimitedOfferSellsOnce() throws Exception {
		shop("{}", 1);
		// With teachIndex at 20 the offer is refused; at 0 it sells, and only once.
		RV.save.teachIndex = 20;
		d.tap(382, 232).frames(20);
		assertTrue(d.toasted("通关第八关后可以购买"));
		RV.save.teachIndex = 0;
		d.tap(382, 232).frames(20);
		assertTrue(d.toasted("购买成功"));
		assertEquals(27000, RV.User.money);
		d.tap(382, 232).frames(20);
		assertTrue(d.toasted("已购买"));
		assertEquals(27000, server().actor(KEY).getInt("money"));
	}

	@Test
	public void regularGoodsCostMoreEachBuyUpToTheDailyCap() throws Exception {
		shop("{gem:300,goodwill:50,vipLevel:1}", 2);
		d.tap(382, 242).frames(40);
		// This good costs 20 and then 22 gems. After two buys getGT("mission") reads 2, and a
		// third buy is refused.
		assertEquals(280, RV.User.gem);
		d.tap(382, 242).frames(40);
		assertEquals(258, RV.User.gem);
		assertEquals(2, RV.User.getGT("mission"));
		d.tap(382, 242).frames(40);
		assertTrue(d.toasted("今日购买次数已用完"));
		assertEquals(258, RV.User.gem);
		d.tap(382, 351).frames(40);
		assertEquals(28000, RV.User.money);
		d.tap(382, 678).frames(40);
		assertEquals(20, RV.User.goodwill);
	}

	@Test
	public void vipPacksNeedTheLevelAndTheGems() throws Exception {
		shop("{gem:200}", 3);
		d.tap(382, 355).frames(5);
		assertTrue(d.toasted("充值至1即可购买"));
		d.tap(382, 468).frames(5);
		assertTrue(d.toasted("钻石不足"));
		d.tap(382, 242).frames(20);
		assertTrue(d.toasted("购买成功"));
		// The pack at y 242 takes 80 of the 200 gems and is recorded in vipShop[0]. The other two
		// are refused, one for the VIP level and one for gems.
		assertEquals(120, RV.User.gem);
		assertEquals(1, RV.User.vipShop[0]);
	}

	@Test
	public void theRechargeButtonLeadsToThePayScreen() throws Exception {
		shop("{}", 0);
		d.tap(422, 100);
		assertTrue(d.until(SPay.class, 30));
	}
}
