/*
 * Builds a modal daily first-recharge gift window over a fading mask, then polls it once per
 * frame. init picks the action button's art from RV.User.dfp and lays out three reward items with
 * a caption. On a claimable click, rEvent is queued on RV.rTask: its SEvent stores the
 * LActive.dfp() result and its EEvent shows a toast and closes the window only if that result was
 * true. dispose frees every sprite and clears rund, after which update returns false.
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

public class MDFirstPay extends MBase {

	ISprite mask;
	ISprite back;
	IButton close;
	IButton button;

	ISprite draw;
	LItem[] items;

	RT.Event rEvent = new RT.Event() {
		// Carries the SEvent result over to EEvent, which runs as a separate callback.
		boolean rewarded;

		@Override
		public boolean SEvent() {
			rewarded = LActive.dfp();

			return false;
		}

		@Override
		public boolean EEvent() {
			if (rewarded) {
				MainActivity.ShowToast("成功领取每日首冲礼包");
				MDFirstPay.this.dispose();
			}
			return false;
		}
	};

	public void init() {
		mask = RF.makerMask(999);
		mask.fade(0f, 1f, 20);
		// 背景
		back = new ISprite(RF.loadBitmap("dayfp/dayfp_back.png"));
		back.setZ(1000);
		back.setXY((480 - back.width) / 2, (800 - back.height) / 2);
		// 关闭按钮
		close = new IButton(RF.loadBitmap("dayfp/shouchong_break0.png"),
				RF.loadBitmap("dayfp/shouchong_break1.png"));
		close.setZ(1001);
		close.setX(423);
		close.setY(back.y + 60);
		// 充值按钮
		if (RV.User.dfp == 0) {
			button = new IButton(RF.loadBitmap("dayfp/shouchong_0.png"),
					RF.loadBitmap("dayfp/shouchong_1.png"));
		} else if (RV.User.dfp == 1) {
			button = new IButton(RF.loadBitmap("dayfp/lingqu_0.png"), RF.loadBitmap("dayfp/lingqu_1.png"));
		} else if (RV.User.dfp == 2) {
			button = new IButton(IBitmap.toGrayscale(RF.loadBitmap("dayfp/lingqu_0.png"), true),
					IBitmap.toGrayscale(RF.loadBitmap("dayfp/lingqu_1.png"), true));
		}
		button.setX(240);
		button.setY(610);
		button.setZ(1002);
		// 道具
		items = new LItem[3];
		// Row 0 holds item ids and row 1 their counts; item i is placed at x = i*90+195, giving
		// 195, 285 and 375.
		int[][] ids = { { 24, 3, 70 }, { 1, 2, 50 } };
		for (int i = 0; i < items.length; i++) {
			items[i] = new LItem(ids[0][i], 0, i * 90 + 195, 475, 1050);
			items[i].drawNum(ids[1][i]);
		}
		// 文字
		draw = new ISprite(IBitmap.CBitmap(400, 100));
		draw.drawText("\\s[16]\\c[255,150,0]100钻石       \\c[255,0,234]熔岩蛋糕        \\c[77,133,252]通关卷");
		draw.updateBitmap();
		draw.setZ(1060);
		draw.x = 200;
		draw.y = 540;
		rund = true;
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		close.update();
		// Close is tested before the action button, so a close click returns at once and the
		// button is not updated that frame.
		if (close.isClick()) {
			dispose();
			return true;
		}
		button.update();
		if (button.isClick()) {
			if (RV.User.dfp == 1) {
				RV.rTask.SetMainEvent(rEvent);
			} else if (RV.User.dfp == 2) {
				MainActivity.ShowToast("礼包已领取");
			} else {
				// Sets RV.isShowPay before closing, so code outside this window can react to it.
				RV.isShowPay = true;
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
