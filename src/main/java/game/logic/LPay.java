/*
 * Starts a purchase through the MiCommplatform SDK and then confirms it with the game server. pay
 * fills a MiBuyInfo and hands it to miUniPay with paylisten. A result code of 0 queues payEvent on
 * RV.rTask; its SEvent waits five seconds and asks LUser.findPay, and its EEvent reports the
 * outcome from the flag SEvent set, so EEvent depends on SEvent having run first.
 */
package game.logic;

import android.os.Bundle;

import cedong.time.games.mbf2.MainActivity;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import game.data.DPayGoods;
import game.root.RT;
import game.root.RV;

import java.util.Date;
import java.util.Random;

public class LPay {
	MainActivity activity;

	public LPay(MainActivity a) {
		activity = a;
	}

	public void pay(DPayGoods pay) {
		MiBuyInfo miBuyInfo = new MiBuyInfo();
		miBuyInfo.setCpOrderId(makerOrderId());// 订单ID不能重复
		// Session id, user id and goods id are joined by "|" so the order can be tied back to the
		// buyer and the goods.
		miBuyInfo.setCpUserInfo(RV.User.sid + "|" + RV.User.uid + "|" + pay.id);
		miBuyInfo.setAmount(pay.price);
		Bundle mBundle = new Bundle();
		mBundle.putString("balance", RV.User.cost + "");// 账户余额
		mBundle.putString("vip", "vip" + RV.User.vipLevel);	// vip等级
		mBundle.putString("lv", RV.User.level + "");// 用户等级
		mBundle.putString("partyName", "帮会功能未开启");	// 用户所在帮派
		mBundle.putString("roleName", RV.User.name);// 角色名称
		mBundle.putString("roleId", RV.User.uid + "");	// 角色id
		mBundle.putString("serverName", RV.selectServer.name);	// 所在服务器
		miBuyInfo.setExtraInfo(mBundle);
		MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, paylisten);
	}

	/** 生产商品订单号 */
	public static String makerOrderId() {
		String g_orderId = "CD";
		Date d = new Date();
		g_orderId += d.getTime();
		Random r = new Random();
		// The suffix ranges from 1000 to 8999, always four digits, and follows the millisecond
		// time, e.g. CD, then the time, then 4321.
		g_orderId += (r.nextInt(8000) + 1000);
		return g_orderId;
	}

	// 支付回调的事件监听者
	OnPayProcessListener paylisten = new OnPayProcessListener() {
		@Override
		public void finishPayProcess(int code) {
			switch (code) {
			case 0:// 支付成功
				RV.rTask.SetMainEvent(payEvent);
				break;

			// Any non-zero code is ignored, so no server confirmation runs.
			default:
				break;
			}
		}
	};

	RT.Event payEvent = new RT.Event() {
		boolean succeeded;

		@Override
		public boolean SEvent() {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			succeeded = LUser.findPay();
			return false;
		}

		@Override
		public boolean EEvent() {
			if (succeeded) {
				MainActivity.ShowToast("≧▽≦充值成功！");
				RV.isPay = true;
			} else {
				MainActivity.showMesgBox("支付成功，但由于网络问题，游戏并没有找到您的订单T T但是不用担心，灿灿会一直在后台努力的查询订单，一般需要3-5分钟，成功后在游戏中弹出提示，也可以使用充值界面右上角的刷新建手动拉取订单如果长时间没有回应请联系客服QQ:"
						+ RV.serverCof.qq);
				// A missed confirmation is kept as a saved flag rather than dropped.
				RV.save.findPay = true;
				RV.save.Save();
			}
			return false;
		}

	};
}
