/*
 * Drives the real scenes through d and the server object from server(). Each test shifts the
 * server clock so the wanted hour holds, makes a role through toMain, taps the activity button and
 * a tab, then checks toasts, RV.User fields and the actor the server stores.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import device.Device;

import game.root.RV;
import game.scene.SActivity;
import game.scene.SMain;
import game.scene.SPay;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;

import meltera.rt.IVal;
import meltera.rt.IViewport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The pages of SActivity (SMain activity button, level 12+), each tab played as a player does. */
public class ActivityTest extends GameTest {
	/** Sets the server clock to that hour today, then brings a level-12 role (its actor edited by edit) to the page of the tab at x. */
	SActivity open(int hour, int tabX, String edit) throws Exception {
		return open(12, hour, tabX, edit);
	}

	SActivity open(int level, int hour, int tabX, String edit) throws Exception {
		LocalDateTime t = LocalDateTime.now();
		// The offset in seconds from now to half past the given hour today: at 10:05, hour 12
		// gives 2 h 25 min = 8700; an hour already past gives a negative offset.
		server().clock = (int) (t.toLocalDate().atTime(hour, 30).atZone(ZoneId.systemDefault()).toEpochSecond()
				- t.atZone(ZoneId.systemDefault()).toEpochSecond());
		toMain(level, edit).tap(40, 250);
		assertTrue(d.until(SActivity.class, 60));
		// Tabs past x 400 are off the strip, so the strip is dragged 300 px left before tapping;
		// only the tab at 420 needs this.
		if (tabX > 400)
			d.drag(400, 115, 100, 115).frames(30);
		d.tap(tabX, 115).frames(10);
		// The cast assumes the tab tap stays on SActivity.
		return (SActivity) IVal.scene;
	}

	/** The colour the screen shows at x, y. */
	int px(int x, int y) throws Exception {
		// Screenshots through a temp file and reads one ARGB pixel, so tests can compare how rows
		// are drawn.
		File f = File.createTempFile("shot", ".png");
		d.shot(f.getPath());
		int c = javax.imageio.ImageIO.read(f).getRGB(x, y);
		f.delete();
		return c;
	}

	@Test
	public void mealEnergyIsClaimedOnceInItsHours() throws Exception {
		// Hour 12 lies inside the meal hours and hour 16 in the next test outside them, as the
		// test names state.
		open(12, 68, "{}");
		int energy = RV.User.energy;
		d.tap(240, 730).frames(30);
		assertTrue(d.toasted("成功领取50点体力"));
		assertEquals(energy + 50, RV.User.energy);
		assertEquals(2, RV.User.timesAction.hi);
		// Clearing the log makes the next check see only what the second tap produces.
		d.log.clear();
		d.tap(240, 730).frames(30);
		assertFalse(d.toasted(""));
	}

	@Test
	public void mealEnergyOutsideItsHoursSendsNothing() throws Exception {
		open(16, 68, "{}");
		int energy = RV.User.energy;
		d.tap(240, 730).frames(30);
		assertEquals(0, RV.User.timesAction.hi);
		assertFalse(d.toasted(""));
		assertEquals(energy, RV.User.energy);
	}

	@Test
	public void monthCardGemsAreClaimedAndBuyingLeadsToRecharge() throws Exception {
		// The card time is the server's now (local seconds plus the clock offset), with one claim
		// left in mCardL, which drops to 0 after the claim.
		open(12, 148, "{mCard:" + (System.currentTimeMillis() / 1000 + server().clock) + ",mCardL:1}");
		d.tap(110, 650).frames(30);
		assertTrue(d.toasted("钻石领取成功"));
		assertEquals(200, RV.User.gem);
		assertEquals(0, RV.User.mCardL);
		d.log.clear();
		d.tap(110, 650).frames(30);
		assertFalse(d.toasted(""));
		d.tap(360, 650);
		assertTrue(d.until(SPay.class, 60));
	}

	@Test
	public void sevenDayGiftShowsTheRewardWindow() throws Exception {
		SActivity s = open(12, 228, "{}");
		d.tap(414, 415).frames(30);
		assertTrue(s.stop);
		assertEquals(2, RV.User.timesAction.seven[0]);
		// The claim is checked both on the client and in the actor the server stores.
		assertEquals(2, server().actor(KEY).getJSONObject("timesAction").getJSONArray("seven").getInt(0));
		d.tap(240, 610).frames(10);
		assertFalse(s.stop);
	}

	@Test
	public void growthFundInvestsThenRefundsALevel() throws Exception {
		// 1500 gems and VIP 2 meet both requirements that growthFundNeedsGemsThenVip2 shows being
		// enforced.
		open(20, 12, 308, "{gem:1500,vipLevel:2}");
		// The pixel checks pin the row markings before any tap: the first two rows are drawn alike
		// and the third differently.
		assertEquals(px(372, 460), px(372, 545));
		assertNotEquals(px(372, 460), px(372, 630));
		d.tap(414, 475).frames(10);
		assertTrue(d.toasted("您还没有投资"));
		d.tap(180, 398).frames(30);
		assertTrue(d.toasted("投资成功"));
		// 1500 − 1000 invested leaves 500; the first refund then adds 300, giving 800.
		assertEquals(500, RV.User.gem);
		d.tap(414, 475).frames(30);
		assertTrue(d.toasted("领取成功！"));
		assertEquals(800, RV.User.gem);
		assertEquals(1, RV.User.timesAction.jijing[0]);
		d.log.clear();
		d.tap(414, 645).frames(30);
		assertFalse(d.toasted(""));
	}

	@Test
	public void growthFundNeedsGemsThenVip2() throws Exception {
		open(12, 308, "{}");
		d.tap(180, 398).frames(10);
		assertTrue(d.toasted("钻石不足"));
		// The gems are raised only on the client, so the VIP rule is what refuses the second try,
		// and the server's openBank stays 0.
		RV.User.gem = 1500;
		d.tap(180, 398).frames(30);
		assertTrue(d.toasted("投资需要VIP2"));
		assertEquals(0, server().actor(KEY).getInt("openBank"));
	}

	@Test
	public void redeemCodeIsTypedClaimedOnceAndAWrongOneRefused() throws Exception {
		SActivity s = open(12, 388, "{}");
		d.tap(240, 522).frames(2).text("newstar").ok();
		d.tap(240, 592).frames(30);
		assertTrue(s.stop);
		assertTrue(RV.User.item.stream().anyMatch(i -> i.id == 13));
		d.tap(240, 610).frames(10).tap(240, 592).frames(30);
		assertTrue(d.toasted("该兑换码已使用"));
		d.tap(240, 522).frames(2).text("NOPE").ok().tap(240, 592).frames(30);
		assertTrue(d.toasted("兑换码无效"));
	}

	@Test
	public void aLongRewardListScrollsToItsLastRow() throws Exception {
		((JSONObject) Device.field(server(), "cfg")).getJSONObject("codes").put("ELEVEN", "1:1,2:1,3:1,13:1,24:1,40:1,70:1,71:1,e1:1,e2:1,e3:1");
		SActivity s = open(12, 388, "{}");
		d.tap(240, 522).frames(2).text("ELEVEN").ok();
		d.tap(240, 592).frames(30);
		// eleven rewards, five a row: the third row sits below the 160 px list
		IViewport list = (IViewport) Device.field(Device.field(Device.field(s, "aNow"), "mGet"), "viewport");
		d.drag(240, 470, 240, 330).frames(20);
		// Three rows of 85 px make 255 px in a 160 px list, so the scroll can go at most 95; the
		// 140 px drag goes further and stops at −95.
		assertEquals(-(3 * 85 - 160), list.oy);
	}

	@Test
	public void rechargeTierIsClaimedWhenReachedAndPayLeadsToRecharge() throws Exception {
		// One recharge tier costing 30, with all four claim flags 0; the claim sets the first flag
		// on the server.
		open(12, 420, "{activity:[{id:1,cost:30,get:[0,0,0,0]}]}");
		assertNotEquals(px(376, 598), px(376, 507));
		d.tap(260, 717).frames(30);
		assertTrue(d.toasted("领取成功！"));
		assertEquals(new JSONArray("[1,0,0,0]").toString(), server().actor(KEY).getJSONArray("activity").getJSONObject(0).getJSONArray("get").toString());
		// The second claim, after the tap at (410,506), is refused for an insufficient recharge.
		d.tap(410, 506).frames(5).tap(260, 717).frames(30);
		assertTrue(d.toasted("充值金额不足"));
		d.tap(405, 385);
		assertTrue(d.until(SPay.class, 60));
	}

	@Test
	public void activitiesOpenAtLevel12() throws Exception {
		// Level 11 is refused with a toast and the scene stays SMain.
		toMain(11, "{}").tap(40, 250).frames(10);
		assertTrue(d.toasted("活动功能12级开启"));
		assertTrue(IVal.scene instanceof SMain);
	}
}
