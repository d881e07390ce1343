/*
 * Runs a slot-style draw on a ring of prize cells, one for each RV.lbs entry, with a highlight
 * block that steps around the ring. init lays out the ring and chooses the draw button's art from
 * RV.User.timesAction.laba. update refreshes the cost or countdown text and starts a draw by
 * queuing event on RV.rTask; a non-negative LActive.laba() result sets eindex and spinning. While
 * spinning, update does no input: it runs a fast lap phase and then a slowing phase that stops on
 * eindex. It then shows the prize with particles and, after a delay, a toast.
 */
package game.mini_main;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.ISprite;

import game.logic.LActive;
import game.logic.LItem;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

/**
 * 拉霸
 */
public class MLb extends MBase {

	ISprite mask;
	ISprite back;
	IButton close;
	IButton button;
	ISprite draw;
	LItem[] items;
	IParticle particle;
	ISprite indexSP;
	Bitmap[] bitmaps;

	boolean spinning; // 旋转状态
	int time[];
	int eindex; // 终点
	int nindex; // 当前状态
	int tindex; // 当前下标
	int wait; // 文字刷新间隔
	/**
	 * Frames to wait after the highlight stops before the prize toast appears; set to 40.
	 */
	int wait2; // 抽到后提示前的等待时间
	int rcount;

	/**
	 * True from the moment the highlight stops until the delayed toast has been shown.
	 */
	boolean showsr;

	RT.Event event = new RT.Event() {
		int index;

		@Override
		public boolean SEvent() {
			index = LActive.laba();
			return false;
		}

		@Override
		public boolean EEvent() {
			// A negative result leaves spinning false, so nothing animates.
			if (index >= 0) {
				eindex = index; // 记录终点
				nindex = 0;
				spinning = true;
			}
			return false;
		}
	};
	LItem show;

	public void init() {
		mask = RF.makerMask(999);
		mask.fade(0f, 1f, 20);
		// 背景
		back = new ISprite(RF.loadBitmap("laba/laba_back.png"));
		back.setZ(1000);
		back.setXY((480 - back.width) / 2, (800 - back.height) / 2);
		// 关闭按钮
		close = new IButton(RF.loadBitmap("dayfp/shouchong_break0.png"),
				RF.loadBitmap("dayfp/shouchong_break1.png"));
		close.setZ(1001);
		close.setX(410);
		close.setY(back.y + 10);
		// 奖品
		items = new LItem[RV.lbs.size()];
		bitmaps = new Bitmap[3];
		bitmaps[0] = RF.loadBitmap("laba/chou_0.png");
		bitmaps[1] = RF.loadBitmap("laba/chou_1.png");
		bitmaps[2] = IBitmap.toGrayscale(bitmaps[0], false);
		// Indexed by timeAction[0]; entry k is the wait required before the next free draw, so the
		// first draw (k = 0) is free once any time has passed.
		time = new int[] { 0, 300, 600, 1200, 3600, 7200 };
		// 抽取
		int[] timeAction = RV.User.timesAction.laba;
		// Past 5 the count is no longer a valid index into time, so those draws are paid and
		// always clickable; at 5 or below the button is grayed until the wait has elapsed.
		if (timeAction[0] > 5) {
			button = new IButton(bitmaps[0], bitmaps[1]);
		} else {
			if (RV.time - timeAction[1] > time[timeAction[0]]) {
				button = new IButton(bitmaps[0], bitmaps[1]);
			} else {
				button = new IButton(bitmaps[2], bitmaps[2]);
			}
		}
		button.setX((480 - button.width()) / 2);
		button.setY(450);
		button.setZ(1200);
		// 时间
		draw = new ISprite(IBitmap.CBitmap(back.width, 25));
		draw.x = back.x;
		draw.y = 500;
		draw.setZ(1300);
		drawText();
		// 道具
		for (int i = 0, x = 65, y = 270, index = 0; i < items.length; i++) {
			if (i < 5) {
				index = i;
				items[i] = new LItem(RV.lbs.get(i).id, 0, x + index * 70, y, 1050 + i);
			} else if (i < 9) {
				index = 4 - i;
				items[i] = new LItem(RV.lbs.get(i).id, 0, x + 280, y - index * 70, 1050 + i);
			} else if (i < 13) {
				index = i - 8;
				items[i] = new LItem(RV.lbs.get(i).id, 0, x + 280 - index * 70, y + 280, 1050 + i);
			} else if (i < 16) {
				index = i + 1 - 13;
				items[i] = new LItem(RV.lbs.get(i).id, 0, x, y + 280 - index * 70, 1050 + i);
			}
			items[i].drawNum(RV.lbs.get(i).num);
		}
		// 选中块
		indexSP = new ISprite(RF.loadBitmap("laba/block.png"));
		indexSP.setZ(1300);
		indexSP.x = items[0].sprite.x - 2;
		indexSP.y = items[0].sprite.y - 2;
		wait = 0;

		particle = new IParticle(
				new Bitmap[] { RF.loadBitmap("light/l1.png"), RF.loadBitmap("light/l2.png"), }, 30, 60,
				1, null);
		particle.setZ(1401);
		rund = true;
	}

	public void drawText() {
		draw.clearBitmap();
		String c = "\\c[0,255,0]";
		String s = "";
		int tt = 0;
		// 抽取
		int[] timeAction = RV.User.timesAction.laba;
		if (timeAction[0] > 5) {
			tt = timeAction[0] - 5;
			// Paid cost is (count - 5) * 10 diamonds; for example, a count of 7 costs 20.
			s = "花费" + (tt * 10) + "钻石";
		} else {
			if (RV.time - timeAction[1] > time[timeAction[0]]) {
				s = "免费抽取";
			} else {
				// Remaining wait is the threshold minus elapsed time; RF.makerTimeAll formats it
				// for the countdown label.
				tt = (int) (time[timeAction[0]] - (RV.time - timeAction[1]));
				s = RF.makerTimeAll(tt) + "后免费";
			}
		}
		Paint paint = new Paint();
		paint.setTextSize(16f);
		int w = IFont.GetWidth(s, paint);
		// Centers the text horizontally by measuring it with a 16-pixel Paint that matches the
		// \s[16] size tag.
		draw.drawText(c + "\\s[16]" + s, (back.width - w) / 2, 0);
		draw.updateBitmap();
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		// 抽取时效果
		if (spinning) {
			// 第一轮和第二轮分开
			if (nindex == 0) {
				// Phase 0: each step waits 2 frames (3 frames per move), and 64 steps make four
				// full laps of the 16 cells.
				if (rotation(tindex % 16, 2))
					tindex++;
				if (tindex >= 64) {
					tindex = 0; // 恢复初始状态
					nindex = 1; // 开始第二个流程
					return true;
				}
			} else if (nindex == 1) {
				// Phase 1 restarts at cell 0, and tindex is incremented just after the highlight
				// moves onto cell tindex. So tindex - 1 == eindex means the block now sits on
				// items[eindex]; for example, eindex 3 stops once cells 0–3 have been visited.
				if (tindex - 1 == eindex) {
					wait2 = 40;
					showsr = true;
					spinning = false;
					showItem(items[eindex].cofitem.id);
					return true;
				}
				// The per-step delay is tindex*5 frames, so each move is slower than the last.
				if (rotation(tindex % 16, tindex * 5))
					tindex++;
			}
			return true;
		}
		if (showsr) {
			if (wait2 > 0) {
				wait2--;
			} else {
				// 获得提示
				MainActivity.ShowToast("获得" + items[eindex].cofitem.name + " ×" + RV.lbs.get(eindex).num);
				showsr = false;
			}
		}
		// The label is redrawn every 61 frames: wait is reset to 60 and counted down to 0 before
		// the next redraw.
		if (wait <= 0) {
			wait = 60;
			drawText(); // 绘制时间
		} else {
			wait--;
		}
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		button.update();
		if (button.isClick()) {
			// The bag-full check comes first, so no draw is queued when the bag is full.
			if (RV.User.item.size() >= RV.User.itemMax) {
				MainActivity.ShowToast("背包已满");
				return true;
			}
			// 开始抽取
			int[] timeAction = RV.User.timesAction.laba;
			if (timeAction[0] > 5) { // 钻石抽取
				int tt = timeAction[0] - 5;
				int gem = tt * 10;
				// Only the gem balance is checked here; the draw itself is performed by
				// LActive.laba() inside event.
				if (RV.User.gem >= gem) {
					RV.rTask.SetMainEvent(event);
				} else {
					MainActivity.ShowToast("钻石不足");
				}
			} else { // 等待
				if (RV.time - timeAction[1] > time[timeAction[0]]) {
					RV.rTask.SetMainEvent(event);
				} else {
					MainActivity.ShowToast("抽奖时间还未到");
				}
			}
			return true;
		}
		for (int i = 0; i < items.length; i++) {
			items[i].update();
		}
		return true;
	}

	public void showItem(int id) {
		// Only one prize preview exists at a time; the previous one is disposed before the new one
		// is made.
		if (show != null)
			show.dispose();
		show = new LItem(id, 0, 208, 370, 1400);
		// Offsets the particle emitter 12 pixels into the prize sprite.
		particle.x = show.sprite.x + 12;
		particle.y = show.sprite.y + 12;
		particle.radii = 140;
		particle.play();
	}

	// 旋转
	public boolean rotation(int index, int w) {
		if (rotateWait > 0) {
			rotateWait--;
			return false;
		}
		indexSP.x = items[index].sprite.x - 2;
		indexSP.y = items[index].sprite.y - 2;
		rotateWait = w;
		return true;
	}

	int rotateWait;

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		close.dispose();
		button.dispose();
		for (int i = 0; i < items.length; i++)
			items[i].dispose();
		indexSP.dispose();
		items = null;
		// All three bitmaps are recycled here; the grayscale one was created separately from
		// bitmaps[0].
		bitmaps[0].recycle();
		bitmaps[1].recycle();
		bitmaps[2].recycle();
		bitmaps = null;
		draw.dispose();

		if (show != null)
			show.dispose();
		particle.dispose();
		rund = false;
	}

}
