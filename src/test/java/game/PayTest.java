/*
 * Runs the recharge screen with a prepared actor. pay() enters SPay from the main screen, and
 * get() reads private SPay fields by reflection. Credit arrives only when setPaid is given a
 * callback that calls GameServer.paid, or when GameServer.paid is called directly before an order
 * lookup. The @After hook clears that callback, so each test starts unpaid.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import game.root.MBase;
import game.root.RV;
import game.scene.SPay;

import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import org.junit.After;
import org.junit.Test;

import java.util.List;

import server.GameServer;

/** Recharge (SPay): goods and month cards, billing, order lookup, the daily VIP purse and the VIP pages. */
public class PayTest extends GameTest {
	/** A player past the tutorial, the actor holding these values, on the recharge screen. */
	private void pay(String values) throws Exception {
		toMain(12, values).tap(439, 79);
		assertTrue(d.until(SPay.class, 30));
		d.frames(30);
	}

	private Object get(String field) throws Exception {
		java.lang.reflect.Field f = SPay.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(IVal.scene);
	}

	/** The progress bar's value and its end. */
	private String progress() throws Exception {
		IScrollbar bar = (IScrollbar) get("scrollbar");
		java.lang.reflect.Field f = IScrollbar.class.getDeclaredField("max");
		f.setAccessible(true);
		// IScrollbar.max is not public, so it is read by reflection. The result reads like "6/30"
		// for cost 6 toward a threshold of 30.
		return bar.value + "/" + f.get(bar);
	}

	@After
	public void unpaid() {
		MiCommplatform.setPaid(null);
	}

	@Test
	public void goodsGoToBillingWhichAnswersUnpaidAndActiveCardsAreRefused() throws Exception {
		int now = (int) (System.currentTimeMillis() / 1000);
		// mCard one day ago and mCardMin 29 days ago make both month cards count as active, so
		// both buttons refuse with their bought toasts.
		pay("{vipLevel:1,cost:6,mCard:" + (now - 86400) + ",mCardMin:" + (now - 29 * 86400) + "}");
		assertEquals(RV.payGoods.size(), ((Object[]) get("pays")).length);
		assertEquals(1, get("index"));
		assertEquals("6/30", progress());
		d.tap(130, 224).frames(5);
		assertTrue(d.toasted("已购买璀璨卡"));
		d.tap(360, 224).frames(5);
		assertTrue(d.toasted("已购买星光卡"));
		d.log.clear();
		// With no paid callback, the billing tap logs nothing and changes no gems on either side,
		// and no pending order is flagged.
		d.tap(130, 342).frames(60);
		assertTrue(d.log.isEmpty());
		assertEquals(100, RV.User.gem);
		assertEquals(100, server().actor(KEY).getInt("gem"));
		assertFalse(RV.save.findPay);
	}

	@Test
	public void aPaidOrderIsCreditedByTheServer() throws Exception {
		pay("{}");
		// Passes the order's cpUserInfo to the server as paid, so the credit follows the client's
		// real request path.
		MiCommplatform.setPaid(info -> GameServer.paid(info.getCpUserInfo()));
		d.tap(130, 342);
		// Polls up to 600 frames, because the credit needs a server round trip after billing.
		for (int i = 0; i < 600 && !d.toasted("≧▽≦充值成功！"); i++)
			d.frames(1);
		d.frames(5);
		assertTrue(d.toasted("≧▽≦充值成功！"));
		assertEquals(220, RV.User.gem);
		assertEquals(1, RV.User.vipLevel);
		assertEquals(1, RV.User.goodf[0]);
		assertEquals("6/30", progress());
	}

	@Test
	public void orderLookupFetchesAnOrderPaidMeanwhile() throws Exception {
		pay("{}");
		d.tap(453, 28).frames(20);
		assertTrue(d.toasted("暂未查询到新的充值订单"));
		// Pays an order the client never opened, as "sid|uid|4", so only the lookup button can
		// bring it in: 700 gems, VIP 2 and a bar at 30/100.
		assertTrue(GameServer.paid(RV.User.sid + "|" + RV.User.uid + "|4"));
		d.tap(453, 28).frames(20);
		assertTrue(d.toasted("订单查询成功，充值内容已到账"));
		assertEquals(700, RV.User.gem);
		assertEquals(2, RV.User.vipLevel);
		assertEquals("30/100", progress());
	}

	@Test
	public void theDailyVipPurseIsClaimedOnce() throws Exception {
		pay("{vipLevel:1,cost:6,vipItemTimes:1}");
		String bag = server().actor(KEY).getJSONArray("item").toString();
		d.tap(275, 120).frames(20);
		assertTrue(((MBase) get("mGet")).rund);
		assertEquals(0, RV.User.vipItemTimes);
		assertFalse(server().actor(KEY).getJSONArray("item").toString().equals(bag));
		d.tap(240, 610).frames(5).tap(275, 120).frames(20);
		assertFalse(((MBase) get("mGet")).rund);
	}

	@Test
	public void vipPagesSwipeThroughTheLevels() throws Exception {
		pay("{}");
		d.tap(390, 100).frames(30);
		int[] to = {1, 0, RV.vips.size() - 1};
		// A drag from 400 goes left to 100, and one from 100 goes right to 400. After index 1 and
		// then 0, a further right swipe wraps to the last VIP level.
		int[] from = {400, 100, 100};
		for (int i = 0; i < 3; i++) {
			d.drag(from[i], 300, 500 - from[i], 300).frames(40);
			assertEquals(to[i], get("index"));
			assertEquals(RV.vips.get(to[i]).day.list.size(), ((List<?>) get("dayItems")).size());
		}
		// A 100-pixel drag leaves the page where it was.
		d.drag(240, 300, 340, 300).frames(40);
		assertEquals(to[2], get("index"));
		d.tap(390, 100).frames(30);
		assertTrue(((ISprite) get("pointT")).y < 0);
	}
}
