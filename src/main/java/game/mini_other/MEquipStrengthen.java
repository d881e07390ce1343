/*
 * Runs the equipment-strengthening popup, where up to eight bag items are fed into one equipment
 * piece to raise its experience. The string array `ones` and the sprite array `items` share slot
 * indexes 0 to 7: `madeItem` fills a slot from a picker choice, and `select` auto-fills all of
 * them. `madeExp` turns the filled slots into gained experience, and `updateDraw` shows that gain
 * with its gold cost. The strengthen button checks the selection, gold and level cap, then hands
 * `rEvent` to `RV.rTask`. `rEvent` sends the slot ids to `LUser.equipQh` and, on success, reloads
 * the equipment and empties every slot.
 */
package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;

import game.data.DEquip;
import game.data.DEquipCof;
import game.data.DItem;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class MEquipStrengthen extends MBase {
	ISprite back, draw, mask;
	IButton close, select, go;
	String color = "\\c[255,202,127]";
	DEquip data;
	DEquipCof dataCof;
	LItem mainItem, items[];
	IScrollbar exp;
	IButton buttons[];
	String ones[];
	/**
	 * Level caps indexed by `data.sLv - 1`, so `sLv` must be 1 to 10: `sLv` 1 caps at 20, `sLv` 10
	 * at 350.
	 */
	int maxLv[] = { 20, 40, 60, 80, 100, 120, 150, 180, 240, 350 };
	MEquipSelect mEquipSelect;
	int selectIndex;
	IParticle particle;
	/**
	 * Set true after a successful strengthen and reset by `init`.
	 */
	public boolean isqh=false;

	public void init(DEquip data, DEquipCof dataCof) {
		this.isqh=false;
		this.data = data;
		this.dataCof = dataCof;
		ones = new String[8];
		mask = RF.makerMask(1999);
		mask.fade(0, 1f, 20);
		close = new IButton(RF.loadBitmap("break_a.png"),
				RF.loadBitmap("break_b.png"));
		close.setZ(2001);
		close.setX(480 - 80);
		close.setY(135);
		back = new ISprite(RF.loadBitmap("equip/qianghua_back.png"));
		back.setZ(2000);
		back.x = (480 - back.width) / 2;
		back.y = (800 - back.height) / 2;
		draw = new ISprite(IBitmap.CBitmap(back.width, back.height));
		draw.setXY(back.x, back.y);
		draw.setZ(2100);
		mainItem = new LItem(data.id, 1, 232 - 24, 190, 2010);
		exp = new IScrollbar(RF.loadBitmap("equip/bar0.png"),
				RF.loadBitmap("equip/bar1.png"), data.exp, data.maxExp);
		exp.setX(120);
		exp.setY(308);
		exp.setZ(2020);
		buttons = new IButton[8];
		// Eight slot buttons in two rows of four: slot 5 sits at x = 1 * 97 + 60 = 157, y = 1 * 85
		// + 395 = 480.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new IButton(RF.loadBitmap("equip/select_0.png"),
					RF.loadBitmap("equip/select_1.png"));
			buttons[i].setZ(2030 + i);
			buttons[i].setX((i % 4) * 97 + 60);
			buttons[i].setY((i / 4) * 85 + 395);
		}
		go = new IButton(RF.loadBitmap("equip/qianghua_0.png"),
				RF.loadBitmap("equip/qianghua_1.png"));
		go.setZ(2100);
		go.setY(620);
		go.setX(220);
		select = new IButton(RF.loadBitmap("equip/yijian_0.png"),
				RF.loadBitmap("equip/yijian_1.png"));
		select.setZ(2100);
		select.setY(620);
		select.setX(340);
		updateDraw();
		items = new LItem[8];
		mEquipSelect = new MEquipSelect();
		particle = new IParticle(new Bitmap[] { RF.loadBitmap("light/l1.png"),
				RF.loadBitmap("light/l2.png") }, 20, 40, 1, null);
		particle.setZ(2500);
		particle.x = 220;
		particle.y = 212;
		particle.radii = 200;
		rund = true;
	}

	/**
	 * Redraws the text layer from scratch, so it must be called whenever `data` or the slots
	 * change. It shows the level against its cap, current/max experience with the pending gain in
	 * green, and a cost of two gold per gained point.
	 */
	public void updateDraw() {
		draw.clearBitmap();
		String s = "等级:" + data.lv + "/" + maxLv[data.sLv - 1];
		Paint p = new Paint();
		p.setTextSize(14);
		int width = IFont.GetWidth(s, p);
		draw.drawText(color + "\\s[14]" + s, (back.width - width) / 2, 138);
		int exp = madeExp();
		s = data.exp + " / " + data.maxExp;
		width = IFont.GetWidth(s, p);
		draw.drawText(color + "\\s[14]" + s + (exp > 0 ? "   \\c[0,255,0]" + "(+ " + exp + ")" : ""),
				120 - back.x + (this.exp.width() - width) / 2, 190);
		s = "花费:" + exp * 2;
		width = IFont.GetWidth(s, p);
		draw.drawText(color + "\\s[14]" + s, 20, 460);
		// The gold icon sits 25 px past the measured width of the cost text, so it follows the
		// number however long it is.
		draw.drawBitmap(RF.loadBitmap("equip/gold.png"), width + 25, 460, true);
		draw.updateBitmap();
	}

	/**
	 * Counts the filled slots; the strengthen button refuses to run when this is 0.
	 */
	public int getSize() {
		int zl = 0;
		for (int i = 0; i < ones.length; i++) {
			if (ones[i] != null) {
				zl++;
			}
		}
		return zl;
	}

	/**
	 * Sums the experience of each filled slot by scanning the bag for type 1 items with the same
	 * `one`. Ids 1001 to 1004 give fixed amounts (200, 400, 600, 1000); other ids above 1000 give
	 * nothing. Any other item gives `maxExp * 2` when `maxExp` is over 100, else `maxExp * config
	 * lv * 5`. For example, `maxExp` 80 at config level 3 gives 1200, `maxExp` 150 gives 300, and
	 * together with id 1002 the sum is 1900, costing 3800 gold.
	 */
	public int madeExp() {
		int exp = 0;
		for (int i = 0; i < ones.length; i++) {
			if (ones[i] != null) {
				for (int j = 0; j < RV.User.item.size(); j++) {
					DItem item = RV.User.item.get(j);
					if (item.type == 1 && item.one.equals(ones[i])) {
						if (item.id > 1000) {
							if (item.id == 1001) {
								exp += 200;
							} else {
								if (item.id == 1002) {
									exp += 400;
								} else {
									if (item.id == 1003) {
										exp += 600;
									} else {
										if (item.id == 1004) {
											exp += 1000;
										}
									}
								}
							}
						} else {
							DEquipCof dec = LItem.findEquipCof(item.id);
							int a;
							if (item.maxExp > 100) {
								a = item.maxExp * 2;
							} else {
								a = item.maxExp * dec.lv * 5;
							}
							exp += a;
						}
					}
				}
			}
		}
		return exp;
	}

	@Override
	public boolean update() {
		if (rund) {
			// While the item picker is open it takes every frame; once it closes, a non-empty
			// `rOne` is the chosen id for the slot that opened it.
			if (mEquipSelect.update()) {

			} else {
				if (mEquipSelect.rOne.length() > 0) {
					madeItem(selectIndex, mEquipSelect.rOne);
					// Cleared so the same choice is not applied again on the next frame.
					mEquipSelect.rOne = "";
					updateDraw();
				}
				// Tutorial steps keyed by `teachIndex`; the ones at 24 and 26 skip all of this
				// popup's own input for that frame.
				if (RV.save.teachIndex == 24) {
					RV.teach.addTask("秋天", "点击\\c[255,0,0]一键选择\\c[255,202,127]。", select);
				} else {
					if (RV.save.teachIndex == 26) {
						RV.teach.addTask("秋天", "点击\\c[255,0,0]强化\\c[255,202,127]。", go);
					} else {
						if (RV.save.teachIndex == 28) {
							RV.teach.addTask("秋天", "包的等级上升了，可以给你提升更多的星实力了~");
						}
						if (RV.save.teachIndex == 29) {
							RV.teach.addTask("秋天", "点击按钮关闭界面。", close);
						} else {
							if (RV.save.teachIndex == 65) {
								RV.teach.addTask("秋天", "点击\\c[255,0,0]一键选择\\c[255,202,127]。", select);
							}
							exp.update();
							close.update();
							if (close.isClick()) {
								dispose();
							} else {
								go.update();
								if (go.isClick()) {
									// The tutorial step advances on any strengthen press, before
									// the checks below can reject it.
									if (RV.save.teachIndex == 27) {
										RV.save.teachIndex++;
									}
									// Checks run in a fixed order: an empty selection, then gold
									// below twice the gain, then a level already at its cap. Only
									// when all three pass is the server request queued.
									if (getSize() < 1) {
										MainActivity.ShowToast("您并没有选择要吞噬的装备");
									} else {
										if (RV.User.money < madeExp() * 2) {
											MainActivity.ShowToast("金币不足");
										} else {
											if (data.lv >= maxLv[data.sLv - 1]) {
												MainActivity.ShowToast("装备已强化至最高等级");
											} else {
												RV.rTask.SetMainEvent(rEvent);
											}
										}
									}
								} else {
									select.update();
									if (select.isClick()) {
										if (RV.save.teachIndex == 25) {
											RV.save.teachIndex++;
										}
										if (RV.save.teachIndex==66){
											RV.teach.addTask("秋天", "点击\\c[255,0,0]强化\\c[255,202,127]。", go);
										}
										select();
									} else {
										for (int i = 0; i < buttons.length; i++) {
											buttons[i].update();
											if (buttons[i].isClick()) {
												selectIndex = i;
												// Passes the picker a list copy of the current
												// slots, nulls included, together with the slot
												// index remembered in `selectIndex`.
												List<String> ones = new ArrayList<String>();
												for (int j = 0; j < this.ones.length; j++) {
													ones.add(this.ones[j]);
												}
												mEquipSelect.init(null, "", 0, 1, ones);
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
			return true;
		} else
			return false;
	}

	/**
	 * Auto-fills the slots: all eight are emptied, then the bag is scanned in order and each type
	 * 1 item with config level below 4 or id above 1000 takes the next slot until eight are
	 * filled.
	 */
	public void select() {
		ones = new String[8];
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				items[i].dispose();
				items[i] = null;
			}
		}
		int index = 0;
		for (int i = 0; i < RV.User.item.size(); i++) {
			DItem item = RV.User.item.get(i);
			DEquipCof ec = LItem.findEquipCof(item.id);
			if (index > 7) {
				break;
			} else {
				if (item.type == 1 && (ec.lv < 4 || ec.id > 1000)) {
					madeItem(index, item.one);
					index++;
				}
			}
		}
		updateDraw();
	}

	/**
	 * Stores a copy of `one` in the slot and builds its icon 3 px inside the slot button. The id
	 * comes from the first matching type 1 bag item and stays -1 when none matches. An icon
	 * already in the slot is disposed first so that only one sprite per slot remains.
	 */
	public void madeItem(int index, String one) {
		int id = -1;
		ones[index] = new String(one);
		for (int i = 0; i < RV.User.item.size(); i++) {
			DItem item = RV.User.item.get(i);
			if (item.type == 1 && item.one.equals(one)) {
				id = item.id;
				break;
			}
		}
		if (items[index] != null) {
			items[index].dispose();
			items[index] = null;
		}
		items[index] = new LItem(id, 1, (index % 4) * 97 + 60 + 3, (index / 4) * 85
				+ 398, index + 2050);
	}

	// Sends the selected items to the server, then refreshes the view on success
	RT.Event rEvent = new RT.Event() {
		boolean success;

		@Override
		public boolean SEvent() {
			// Joins the filled slots with commas and drops the leading one: slots "a", null, "b"
			// give ",a,b" and then "a,b".
			String us = "";
			for (String u : ones) {
				if (u != null) {
					us += "," + u;
				}
			}
			us = us.substring(1);
			success = LUser.equipQh(data.one, us);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (success) {
				if (RV.save.teachIndex == 67) {
					RV.teach.addTask("秋天", "现在你的包已经有20级了，点击按钮关闭界面。",
							close);
				}
				// The equipment is looked up again by its `one` id so the bar and text show its
				// new level and experience.
				data = LItem.findEquip(data.one);
				for (int i = 0; i < items.length; i++) {
					if (items[i] != null) {
						items[i].dispose();
						items[i] = null;
					}
				}
				exp.setValue(data.exp, data.maxExp);
				ones = new String[8];
				updateDraw();
				particle.play();
				isqh=true;
			}
			return false;
		}
	};

	/**
	 * Also makes `update` return false from the next frame on. `buttons` and `items` are set to
	 * null, so no method that uses them may run after this.
	 */
	public void dispose() {
		back.dispose();
		draw.dispose();
		mainItem.dispose();
		close.dispose();
		mask.disposeMin();
		exp.dispose();
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].dispose();
		}
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				items[i].dispose();
			}
		}
		go.dispose();
		select.dispose();
		particle.dispose();
		buttons = null;
		items = null;
		rund = false;
	}
}
