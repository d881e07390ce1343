/*
 * Shows a paged bag picker for type-1 items. In part mode (type 0) only items whose equipment
 * config matches the given part are listed; otherwise items whose unique key appears in ones are
 * excluded. init builds that filtered list, then the UI, and fills page 0. updateItems fills the
 * 36 slots of the current page, updateDraw shows details of one slot, and updateSelect moves the
 * cursor. In type 0 the action button queues equipEvent, which equips the item and refreshes the
 * owning SEquip scene; in type 1 it stores the chosen key in rOne and closes. Tutorial steps 19 to
 * 21 restrict which input is handled.
 */
package game.mini_other;

import android.graphics.Bitmap;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.ISprite;

import game.data.DEquipCof;
import game.data.DItem;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SEquip;

import java.util.ArrayList;
import java.util.List;

// 选择装备
public class MEquipSelect extends MBase {
	IButton close, user;
	ISprite back;
	LItem[] items;
	List<DItem> bagItems;
	ISprite draw;
	List<ICheck> page;
	int pageIndex;
	ISprite selt;
	String one, oneR;
	/**
	 * Unique key picked in type 1 mode; it stays empty when the user closes or picks an empty
	 * slot.
	 */
	public String rOne = "";
	/**
	 * Set only after equipEvent reports success.
	 */
	public boolean isDrop;
	/**
	 * Slot index 0..35 within the current page, not a bag index; the bag index is select +
	 * pageIndex * 36.
	 */
	int select;
	int type;
	SEquip scene;
	public void init(SEquip scene, String oneR, int part, int type,
			List<String> ones) {
		this.scene = scene;
		this.oneR = oneR;
		this.type = type;
		isDrop = false;
		rOne = "";
		select = 0;

		bagItems = new ArrayList<DItem>();
		for (int i = 0; i < RV.User.item.size(); i++) {
			DItem it = RV.User.item.get(i);
			// Items without an equipment config are skipped in part mode. In the other mode, null
			// entries in ones are ignored, and a null ones keeps every type-1 item.
			if (it.type == 1) {
				if (type == 0) {
					DEquipCof c = LItem.findEquipCof(it.id);
					if (c != null)
						if (c.part == part) {

							bagItems.add(it);
						}
				} else {
					if (ones != null) {
						boolean isAdd = true;
						for (int j = 0; j < ones.size(); j++) {
							if (ones.get(j) != null) {
								if (it.one.equals(ones.get(j))) {
									isAdd = false;
									break;
								}
							}
						}
						if (isAdd)
							bagItems.add(it);
					} else {
						bagItems.add(it);
					}
				}
			}
		}
		// ----------------------------------------------------------
		back = new ISprite(RF.loadBitmap("bag/bag_back.jpg"));
		back.setZ(3000);
		// ----------------------------------------------------------
		Bitmap[] bm = new Bitmap[] { RF.loadBitmap("back_0.png"),
				RF.loadBitmap("back_1.png") };
		close = new IButton(bm[0], bm[1]);
		close.setZ(3002);
		close.setX(5);
		close.setY(5);
		// ----------------------------------------------------------
		bm = new Bitmap[] { RF.loadBitmap("bag/button0.png"),
				RF.loadBitmap("bag/button1.png") };
		user = new IButton(bm[0], bm[1], type == 0 ? "装备" : "选择", null, false);
		user.setZ(3011);
		user.setX(350);
		user.setY(700);
		// ----------------------------------------------------------
		bm = new Bitmap[] { RF.loadBitmap("bag/num_button1.png"),
				RF.loadBitmap("bag/num_button0.png") };
		page = new ArrayList<ICheck>();
		// Eight page tabs 43 px apart, so at most 8 * 36 = 288 bag entries can be reached.
		for (int i = 0; i < 8; i++) {
			ICheck c = new ICheck(bm[0], bm[1], (i + 1) + "", null, false);
			c.setZ(3012 + i);
			c.setX(125 + i * 43);
			c.setY(80);
			page.add(c);
			c.setOtherCheck(page);
		}
		page.get(0).clickBox();
		pageIndex = 0;
		// ----------------------------------------------------------
		draw = new ISprite(IBitmap.CBitmap(420, 200));
		draw.x = 30;
		draw.y = 600;
		draw.setZ(3100);
		// ----------------------------------------------------------
		selt = new ISprite(RF.loadBitmap("bag/chose.png"));
		selt.setZ(3120);
		// ----------------------------------------------------------
		items = new LItem[36];
		updateItems();
		// Slot 0 always exists after updateItems, so showing it first is valid even for an empty
		// bag.
		updateDraw(items[0]);
		updateSelect(0);
		rund = true;
	}

	/**
	 * Searches only the current page and returns the first slot whose equipment config id matches,
	 * or null.
	 */
	public LItem findLitem(int id) {
		for (LItem i : items) {
			if (i.cofequip != null) {
				if (i.cofequip.id == id) {
					return i;
				}
			}
		}
		return null;
	}

	public void updateItems() {

		for (LItem l : items) {
			if (l != null)
				l.dispose();
		}
		for (int i = 0; i < 36; i++) {
			// For example, page 1 slot 5 maps to bag index 41.
			int bagIndex = i + pageIndex * 36;
			if (bagIndex <= bagItems.size() - 1) {
				DItem it = bagItems.get(bagIndex);

				// Six slots per row, 70 px apart from x 35, with rows 73 px apart from y 140; slot
				// 7 sits at x 105, y 213. updateSelect uses the same layout.
				items[i] = new LItem(it.id, it.type, i % 6 * 70 + 35, i / 6
						* 73 + 140, i + 3050);
				if (it.num > 1)
					items[i].drawNum(it.num);
				// Stores the bag entry on the sprite so updateDraw can read its level and advance
				// level.
				items[i].sprite.tag = it;
			} else {
				// Slots past the bag contents are marked locked (200) when beyond itemMax, and
				// empty (100) otherwise. For example, with itemMax 40, page 1 slot 4 maps to index
				// 40, which is greater than 39, so it is locked.
				if (bagIndex > RV.User.itemMax - 1) {
					items[i] = new LItem(-1, 200, i % 6 * 70 + 35, i / 6 * 73
							+ 140, i + 3050);
				} else {
					items[i] = new LItem(-1, 100, i % 6 * 70 + 35, i / 6 * 73
							+ 140, i + 3050);
				}
			}
		}
	}

	public void updateSelect(int i) {
		selt.x = i % 6 * 70 + 35;
		selt.y = i / 6 * 73 + 140;
	}

	public void updateDraw(LItem i) {
		String title = "";
		String msg = "";
		if (i.type == 1) {
			DItem it = (DItem) i.sprite.tag;
			title = i.cofequip.name;
			title += " \\s[14](等级:" + it.lv + ")";
			if (it.sLv > 1)
				title += "  + " + (it.sLv - 1);
			msg = i.cofequip.msg + "\\n";
			// Inserts a single line-break code at character 22; the count includes escape codes
			// and the trailing break already added.
			if (msg.length() > 22) {
				StringBuilder sb = new StringBuilder(msg);
				sb.insert(22, "\\n");
				msg = sb.toString();
			}
			String[] abName = new String[] { "体能", "气质", "演技", "歌艺", "动感", "口才",
					"魅力", "学识" };
			// Bonus array positions follow the order of the eight names above; only positive
			// bonuses are listed.
			for (int i1 = 0; i1 < i.cofequip.ary.length; i1++) {
				if (i.cofequip.ary[i1] > 0) {
					msg += abName[i1] + "+" + i.cofequip.ary[i1] + "  ";
				}
			}
			// The action button is shown only for real items and hidden for empty or locked slots.
			user.setVisible(true);
		} else if (i.type == 100) {
			title = "空";
			user.setVisible(false);
		} else if (i.type == 200) {
			title = "未开启";
			msg = "获得背包扩展卷，即可解锁更多背包位置";
			user.setVisible(false);
		}
		draw.clearBitmap();
		draw.drawText("\\s[22]" + title, 10, 0);
		draw.drawText("\\s[18]" + msg, 0, 33);
		draw.updateBitmap();

	}

	RT.Event equipEvent = new RT.Event() {
		boolean success;

		@Override
		public boolean SEvent() {
			success = LUser.equip(one, oneR, 0);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (success) {
				dispose();
				isDrop = true;
				scene.updateItems();
				scene.updateAb();
				scene.updateDraw();
			}
			return false;
		}

	};

	@Override
	public boolean update() {
		if (!rund)
			return false;
		else {
			// A touch consumed by RF stops this frame's handling.
			if (RF.updateTouch())
				return true;
			close.update();
			if (close.isClick()) {
				dispose();
				return true;
			}
			// At tutorial step 19 the tutorial item (config id 3) must be on the current page. If
			// it is missing, a message is shown and the tutorial is reset and saved. Either way,
			// no other input is handled.
			if (RV.save.teachIndex == 19) {
				LItem it = findLitem(3);
				if (it == null) {
					MainActivity.showMesgBox("由于网络不畅，导致新手引导被迫停止，有任何疑问可以加入我们的qq讨论群："
							+ RV.serverCof.qqqun);
					RV.save.teachIndex = 0;
					RV.save.Save();
				} else {
					RV.teach.addTask("秋天", "点击我们刚刚得到的这个包包~", it.sprite);
				}
				return true;
			}
			
			// At step 21 this branch only re-adds the guidance task pointing at the action button.
			if (RV.save.teachIndex != 21) {
				user.update();
				if (user.isClick()) {
					if (type == 0) {
						// An empty or locked slot leaves one empty and queues nothing.
						LItem i = items[select];
						one = "";
						if (i.type == 1) {
							DItem dItem = bagItems.get(select + pageIndex * 36);
							one = dItem.one;

							RV.rTask.SetMainEvent(equipEvent);
						}

					} else if (type == 1) {
						LItem i = items[select];
						one = "";
						if (i.type == 1) {
							DItem dItem = bagItems.get(select + pageIndex * 36);
							rOne = dItem.one;
						}
						// Closes even when the slot is empty, leaving rOne empty.
						dispose();
					}
				}

				for (int i = 0; i < page.size(); i++) {
					page.get(i).update();
					// Switching tabs refills the slots and resets the selection and details to
					// slot 0.
					if (page.get(i).mouseOn) {
						pageIndex = i;
						select = 0;
						updateItems();
						updateDraw(items[0]);
						updateSelect(0);
					}
				}
				for (int i = 0; i < items.length; i++) {
					LItem l = items[i];
					if (l != null)
						if (l.isClick() != null) {

							
							// Tapping the tutorial item at step 20 advances the tutorial to step
							// 21.
							if (RV.save.teachIndex == 20 && l == findLitem(3)) {
								RV.save.teachIndex++;
							}
							updateDraw(l);
							updateSelect(i);
							select = i;

						}
				}
				return true;
			} else {
				RV.teach.addTask("秋天", "点击\\c[255,0,0]“装备”\\c[255,202,127]把它穿在你身上。", user);
				return true;
			}

		}

	}

	public void dispose() {
		user.dispose();
		close.dispose();
		back.dispose();
		draw.dispose();
		for (LItem l : items) {
			if (l != null)
				l.dispose();
		}
		for (ICheck c : page) {
			c.dispose();
		}
		selt.dispose();
		rund = false;
	}
}
