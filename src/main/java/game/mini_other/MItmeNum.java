/*
 * Runs a quantity picker: a slider handle moves across a 213 px track, and its position sets `num`
 * between 1 and `max`. `update` gives priority to close, then the min and max buttons, then OK,
 * and only otherwise runs `move` to follow a drag and recompute `num`. Close sets `num` to 0
 * before disposing; OK disposes and leaves the value the slider last produced.
 */
package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Paint;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;

import game.data.DItemCof;
import game.logic.LItem;
import game.root.MBase;
import game.root.RF;

public class MItmeNum extends MBase {
	ISprite back, mask, numback, pos;
	IButton close, bmin, bmax, ok;
	Bitmap numb;
	int max = 0;
	public int num = 0;
	int tempnum = 0;
	boolean ismove;

	public void init(DItemCof dic, int max) {
		this.max = max;
		num = 0;
		// Set to -1 so the first `move` always differs from `num` and redraws the number.
		tempnum = -1;
		mask = RF.makerMask(999);
		mask.fade(0, 1f, 20);
		back = new ISprite(IBitmap.CBitmap(368, 270));
		back.setXY((480 - back.width) / 2, (800 - back.height) / 2);
		back.setZ(1000);
		back.drawBitmap(RF.loadBitmap("bag/piliang_back.png"), 0, 0, true);
		Paint p = new Paint();
		p.setTextSize(20);
		String s = "使用物品";
		int swidth = IFont.GetWidth(s, p);
		back.drawText(RF.getSColor2() + "\\s[20]" + s, (back.width - swidth) / 2,
				14);
		LItem.drawFor(back, dic.id, 0, 30, 70, 0);
		back.drawText(RF.getSColor2() + "\\s[18]" + dic.name, 100, 75);
		back.drawText(RF.getSColor2() + "\\s[15]" + "当前拥有:" + max, 100, 105);
		back.drawBitmap(RF.loadBitmap("bag/line.png"), 77, 180 - 10, rund);
		back.updateBitmap();
		close = new IButton(RF.loadBitmap("break_a.png"),
				RF.loadBitmap("break_b.png"));
		close.setZ(1001);
		close.setX(370);
		close.setY(back.y + 8);
		bmin = new IButton(RF.loadBitmap("bag/min_0.png"),
				RF.loadBitmap("bag/min_1.png"));
		bmin.setZ(1002);
		bmin.setX(back.x + 28);
		bmin.setY(back.y + 180 - 20);
		bmax = new IButton(RF.loadBitmap("bag/max_0.png"),
				RF.loadBitmap("bag/max_1.png"));
		bmax.setZ(1001);
		bmax.setX(back.x + 297);
		bmax.setY(back.y + 180 - 20);
		ok = new IButton(RF.loadBitmap("bag/ok_0.png"),
				RF.loadBitmap("bag/ok_1.png"));
		ok.setZ(1001);
		ok.setX((480 - ok.width()) / 2);
		ok.setY(back.y + 180 + 40);
		pos = new ISprite(RF.loadBitmap("bag/point.png"));
		pos.x = back.x + 67;
		pos.y = back.y + 164;
		pos.setZ(1010);
		numb = RF.loadBitmap("bag/num_back.png");
		numback = new ISprite(IBitmap.CBitmap(42, 34));
		numback.setZ(1011);
		numback.y = back.y + 136;
		updateNum();
		numback.x = pos.x - 8;
		rund = true;
	}

	/**
	 * Redraws the number badge, centring the value in 37 px using its measured width at size 13.
	 */
	public void updateNum() {
		numback.clearBitmap();
		numback.drawBitmap(numb, 0, 0, false);
		Paint p = new Paint();
		p.setTextSize(13);
		int swidth = IFont.GetWidth(num + "", p);
		numback.drawText("\\c[0,0,0]\\s[13]" + num, (37 - swidth) / 2, 1, 2, IColor.White());
		numback.updateBitmap();
	}

	public boolean update() {
		if (rund) {
			close.update();
			if (close.isClick()) {
				num = 0;
				dispose();
			} else {
				bmin.update();
				if (bmin.isClick()) {
					// The min and max buttons only move the handle to a track end; `num` follows
					// on the next frame's `move`.
					pos.x = back.x + 67;
				} else {
					bmax.update();
					if (bmax.isClick()) {
						pos.x = back.x + 280;
					} else {
						ok.update();
						if (ok.isClick()) {
							dispose();
						} else {
							move();
						}
					}
				}
			}
			return true;
		} else
			return false;
	}

	/**
	 * A drag starts only when a touch goes down on the handle and lasts until touch up. The handle
	 * is clamped to `back.x + 67` to `back.x + 280` and the badge is kept 8 px to its left.
	 */
	public void move() {
		if ((pos.isSelected()) && (IInput.OnTouchDown)) {
			ismove = true;
		}
		if (IInput.OnTouchUp) {
			ismove = false;
		}
		if (ismove) {
			pos.x = IInput.TouchXG();
		}
		if (pos.x < back.x + 67) {
			pos.x = back.x + 67;
		}
		if (pos.x > back.x + 280) {
			pos.x = back.x + 280;
		}
		numback.x = pos.x - 8;
		// The handle's offset over the 213 px track scales to `max`: with `max` 10, an offset of
		// 106 gives 1060 / 213 = 4, and the right end gives exactly 10.
		num = (max * (pos.x - 67 - back.x)) / 213;
		// The left end would give 0, so the lowest value is raised to 1.
		if (num <= 0) {
			num = 1;
		}
		if (num != tempnum) {
			tempnum = num;
			updateNum();
		}

	}

	public void dispose() {
		back.dispose();
		mask.disposeMin();
		close.dispose();
		bmax.dispose();
		bmin.dispose();
		pos.dispose();
		// The badge background bitmap is recycled here as well as the sprites being disposed.
		numb.recycle();
		ok.dispose();
		numb = null;
		numback.dispose();
		rund = false;
	}
}
