/*
 * Shows a reward popup: the received items are laid out five per row in a scrollable viewport,
 * with a line of extra text below them. While `RF.move_bar` or `RF.auto_bar` reports scrolling,
 * the OK button and item icons get no update. Opening the popup also advances the tutorial when
 * its step is 13, 15 or 51.
 */
package game.mini_other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DGet;
import game.logic.LItem;
import game.root.MBase;
import game.root.RF;
import game.root.RV;

public class MGet extends MBase {
	IButton ok;
	IViewport viewport;
	ISprite back, mask;
	LItem items[];
	int endPos;
	String other;
	ISprite draw;
	String color = "\\c[255,202,127]";

	public void init(DGet get, String other) {
		mask = RF.makerMask(9999);
		mask.fade(0, 1f, 20);
		back = new ISprite(RF.loadBitmap("huode_back.png"));
		back.setZ(10000);
		back.x = (480 - back.width) / 2;
		back.y = (800 - back.height) / 2;
		viewport = new IViewport(back.x + 26, back.y + 150, 390, 160);
		viewport.setZ(10050);
		items = new LItem[get.list.size()];
		for (int i = 0; i < get.list.size(); i++) {
			DGet.item ge = get.list.get(i);
			// Grid cell for item i: column i % 5 at 75 px spacing, row i / 5 at 85 px, in viewport
			// coordinates.
			items[i] = new LItem(ge.id, ge.type, (i % 5) * 75 + 10, (i / 5) * 85 + 10, i,
					viewport);
			if (ge.num > 0) {
				items[i].drawNum(ge.num);
			}
		}
		// One 85 px row per five items: 12 items give 3 * 85 - 160 = 95. Five items give -75.
		endPos = ((items.length + 4) / 5) * 85 - viewport.height;
		ok = new IButton(RF.loadBitmap("ok_0.png"),
				RF.loadBitmap("ok_1.png"));
		ok.setZ(10001);
		ok.setX((480 - ok.width()) / 2);
		ok.setY(585);
		draw = new ISprite(IBitmap.CBitmap(380, 60));
		draw.x = back.x + 30;
		draw.y = back.y + 330;
		draw.setZ(10002);
		draw.drawText(color + "\\s[16]" + other, 10, 20);
		draw.updateBitmap();
		// Each check only moves one step, so step 13 becomes 14 and the check for 15 does not then
		// fire.
		if (RV.save.teachIndex == 13) {
			RV.save.teachIndex++;
		}
		if (RV.save.teachIndex == 15) {
			RV.save.teachIndex++;
		}
		if (RV.save.teachIndex==51){
			RV.save.teachIndex++;
		}
		rund = true;
	}

	@Override
	public boolean update() {
		if (rund) {
			if (RF.move_bar(viewport, endPos)
					|| RF.auto_bar(viewport, endPos)) {

			} else {
				ok.update();
				if (ok.isClick()) {
					dispose();
				} else {
					for (int i = 0; i < items.length; i++) {
						items[i].update();
					}
				}
			}
			return true;
		} else
			return false;
	}

	/**
	 * Clears `rund` so that `update` returns false from then on.
	 */
	public void dispose() {
		back.dispose();
		ok.dispose();
		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
		}
		items = null;
		viewport.dispose();
		mask.disposeMin();
		draw.dispose();
		rund = false;
	}
}
