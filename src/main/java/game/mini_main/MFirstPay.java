/*
 * Builds a modal first-recharge gift window over a fading mask and polls it each frame. init picks
 * the action button's art from RV.User.fp and lays out five reward items with a caption. A click
 * in state 1 queues rEvent on RV.rTask: SEvent stores the LActive.fp() result, and EEvent shows a
 * toast and closes the window only if that result was true. Any other state sets isGoPay and
 * closes, leaving that flag for the caller to read.
 */
package game.mini_main;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;

import game.logic.LActive;
import game.logic.LItem;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

public class MFirstPay extends MBase {

	ISprite mask;
	ISprite back;
	IButton close;
	IButton button;

	ISprite draw;
	LItem[] items;

	RT.Event rEvent = new RT.Event() {
		boolean rewarded;

		@Override
		public boolean SEvent() {
			rewarded = LActive.fp();
			return false;
		}

		@Override
		public boolean EEvent() {
			if (rewarded) {
				// RV.User.itemMax is read here, after LActive.fp() has run in SEvent, so the toast
				// shows whatever value that call left.
				MainActivity.ShowToast("成功领取首冲礼包\n背包已扩大至" + RV.User.itemMax + "格");
				MFirstPay.this.dispose();
			}
			return false;
		}
	};

	public boolean isGoPay;

	public void init() {
		// Reset on each init so a flag from an earlier opening does not carry over.
		isGoPay = false;
		mask = RF.makerMask(999);
		mask.fade(0f, 1f, 20);
		// 背景
		back = new ISprite(RF.loadBitmap("firstpay/shouchong_back.png"));
		back.setZ(1000);
		back.setXY((480 - back.width) / 2, (800 - back.height) / 2);
		// 关闭按钮
		close = new IButton(RF.loadBitmap("firstpay/shouchong_break0.png"),
				RF.loadBitmap("firstpay/shouchong_break1.png"));
		close.setZ(1001);
		close.setX(423);
		close.setY(back.y + 60);
		// 充值按钮
		if (RV.User.fp == 0) {
			button = new IButton(RF.loadBitmap("firstpay/shouchong_0.png"),
					RF.loadBitmap("firstpay/shouchong_1.png"));
		} else {
			button = new IButton(RF.loadBitmap("firstpay/lingqu_0.png"),
					RF.loadBitmap("firstpay/lingqu_1.png"));
		}
		button.setX(240);
		button.setY(610);
		button.setZ(1002);
		// 道具
		items = new LItem[5];
		// Row 0 holds item ids, row 1 counts, and row 2 the second LItem argument; x = i*80+60
		// gives 60, 140, 220, 300 and 380.
		int[][] ids = { { 24, 13, 4, 71, 70 }, { 3, 1, 1, 2, 30 }, { 0, 0, 1, 0, 0 } };
		for (int i = 0; i < items.length; i++) {
			items[i] = new LItem(ids[0][i], ids[2][i], i * 80 + 60, 475, 1050);
			items[i].drawNum(ids[1][i]);
		}
		// 文字
		draw = new ISprite(IBitmap.CBitmap(400, 100));
		draw.drawText("\\s[16]\\c[255,150,0]300钻石   \\c[255,0,234]25000金币  豆蔻之华  背包扩展卷 \\c[77,133,252]   通关卷");
		draw.updateBitmap();
		draw.setZ(1060);
		draw.x = 65;
		draw.y = 540;
		rund = true;
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		button.update();
		if (button.isClick()) {
			if (RV.User.fp == 1) {
				RV.rTask.SetMainEvent(rEvent);
			} else {
				isGoPay = true;
				dispose();
			}
			return true;
		}
		for (int i = 0; i < items.length; i++) {
			items[i].update();
		}
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		close.dispose();
		button.dispose();
		for (int i = 0; i < items.length; i++)
			items[i].dispose();
		items = null;
		draw.dispose();
		rund = false;
	}

}
