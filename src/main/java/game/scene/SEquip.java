/*
 * Shows one actor's equipment: ten slots in two columns of five, eight ability buttons, and a text
 * layer with the name, level, star power and each equipped item's level. Build takes a type and
 * the actor. Type 0 lets slots open popups and returns to SMain on close; any other type returns
 * to SPVP(1). madePart maps a slot index to an equipment key, and updateDraw and updateItems apply
 * the reverse mapping. Input goes first to the select popup, then to the detail popup. When the
 * detail popup sets nUpdate, the stats and text are redrawn. Tutorial steps keyed on
 * RV.save.teachIndex are added during Init and update.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DActor;
import game.data.DEquip;
import game.logic.LItem;
import game.mini_other.MEquipDetail;
import game.mini_other.MEquipSelect;
import game.root.RF;
import game.root.RV;

import java.util.Map;

public class SEquip extends SBase {

	ISprite back;
	IButton close;
	String[] equipStr;
	int[] equipType;
	IButton[] select;
	IButton[] abilityButtons;
	ISprite draw;
	LItem[] items;
	MEquipDetail mEquipDetail;
	MEquipSelect mEquipSelect;
	int type;
	DActor actor;
	ISprite[] point;
	public SEquip(Object... o) {
		super(o);
	}

	@Override
	public void Build(Object... o) {
		super.Build(o);
		// The first argument must be an Integer, because it is unboxed, and the second must be a
		// DActor.
		type = (Integer) o[0];
		actor = (DActor) o[1];
	}

	@Override
	public void Init() {
		equipStr = new String[] { "1", "2", "3", "4", "5", "6", "7", "7s", "8",
				"8s" };
		// equipType runs parallel to equipStr and gives the slot category for each index; "7" and
		// "7s" share category 7, and "8" and "8s" share category 8.
		equipType = new int[] { 1, 2, 3, 4, 5, 6, 7, 7, 8, 8 };
		back = new ISprite(RF.loadBitmap("equip/equip_back.jpg"));
		close = new IButton(RF.loadBitmap("back_0.png"),
				RF.loadBitmap("back_1.png"));
		close.setZ(2);
		close.setX(5);
		close.setY(5);
		select = new IButton[10];
		Bitmap[] selectB = { RF.loadBitmap("equip/select_0.png"),
				RF.loadBitmap("equip/select_1.png"), };
		for (int i = 0; i < select.length; i++) {
			select[i] = new IButton(selectB[0], selectB[1]);
			// Indices 0-4 form the left column and 5-9 the right; y is row*92+97, so i=7 is row 2
			// at y=281.
			if (i > 4) {
				select[i].setX(380);
			} else {
				select[i].setX(35);
			}
			select[i].setY(i % 5 * 92 + 97);
			select[i].setZ(i + 10);
		}
		abilityButtons = new IButton[8];
		Bitmap nlB = RF.loadBitmap("equip/ability_block.png");
		for (int i = 0; i < abilityButtons.length; i++) {
			abilityButtons[i] = new IButton(nlB, nlB, " ", null, false);
			abilityButtons[i].setX((i % 2) * 230 + 35);
			// Two-column ability grid: i=5 lands at x=265, y=2*39+615=693.
			abilityButtons[i].setY((i / 2) * 39 + 615);
			abilityButtons[i].setZ(i + 20);
		}
		updateAb();
		draw = new ISprite(IBitmap.CBitmap(480, 470));
		draw.x = 0;
		draw.y = 95;
		draw.setZ(15);
		updateDraw();
		items = new LItem[10];
		updateItems();
		mEquipDetail = new MEquipDetail();
		mEquipSelect = new MEquipSelect();
		point = new ISprite[10];
		Bitmap bp = RF.loadBitmap("point.png");
		for (int i = 0; i < 10; i++) {
			point[i] = new ISprite(bp);
			// Each hint marker sits 60 px right of and 3 px above its slot, and starts hidden.
			point[i].x = select[i].getX() + 60;
			point[i].y = select[i].getY() - 3;
			point[i].setZ(i + 200);
			point[i].visible = false;
		}
		if(RV.save.teachIndex==18){
			RV.teach.addTask("秋天", "点击这个\\c[255,0,0]“加号”\\c[255,202,127]。", select[2]);
		}
		
		if(RV.save.teachIndex==63){
			// Tutorial step 63 needs an item in slot index 2 (key "3"); without one, the tutorial
			// is reset to 0 and saved.
			if(items[2]==null){
				MainActivity.showMesgBox("由于网络不畅，导致新手引导被迫停止，有任何疑问可以加入我们的qq讨论群："+RV.serverCof.qqqun);
				RV.save.teachIndex=0;
				RV.save.Save();
			}else
			RV.teach.addTask("秋天", "点击你获得的包-金砂砾。", items[2].sprite);
		}
	}

	public void updatePoint() {
		// For type 1 the markers keep their hidden state from Init. Otherwise a marker shows on a
		// slot the user has empty when RF.equipExis returns true for that slot's category.
		if (type != 1) {
			for (int i = 0; i < equipStr.length; i++) {
				DEquip ep = RV.User.equip.get(equipStr[i]);
				if (ep == null) {
					point[i].visible = RF.equipExis(equipType[i]);
				} else {
					point[i].visible = false;
				}
			}
		}
	}

	public void updateDraw() {
		draw.clearBitmap();
		String str = actor.name + "    Lv." + actor.level;
		Paint p = new Paint();
		p.setTextSize(17);
		int w = IFont.GetWidth(str, p);
		// The name line is centred: its width is measured at size 17, matching the \s[17] tag, and
		// x=(480-w)/2.
		draw.drawText("\\c[255,202,127]\\s[17]" + str, (480 - w) / 2, 10, 0, null);

		str = "星实力：" + actor.ability;
		p.setTextSize(16);
		w = IFont.GetWidth(str, p);
		// The star power text is right-aligned to x=340.
		draw.drawText("\\c[255,202,127]\\s[16]" + str, 340 - w, 420, 2, IColor.Black());
		draw.drawBitmap(RF.loadBitmap("title/title" + actor.title + ".png"), 240, 395, true);

		if (actor.equip != null) {
			for (Map.Entry<String, DEquip> e : actor.equip.entrySet()) {
				int i = 0;
				// Reverse of madePart: "1"-"7" map to key-1, "8" is moved from 7 to 8, "7s" maps
				// to 7 and "8s" to 9.
				if (e.getKey().indexOf("s") < 0) {
					// 不带s
					i = Integer.valueOf(e.getKey()) - 1;
					if (i == 7) {
						i = 8;
					}
				} else {
					// 带s
					String s = e.getKey().substring(0, 1);
					int temp = Integer.valueOf(s);
					if (temp == 7) {
						i = 7;
					} else if (temp == 8) {
						i = 9;
					}
				}
				int x = 35;
				if (i > 4) {
					x = 380;
				}
				int y = i % 5 * 92 + 97;
				DEquip ep = e.getValue();
				// An item's level is drawn 25 px above its slot, using the same slot geometry as
				// the buttons.
				draw.drawText(RF.getSColor2() + "\\s[13]等级:" + ep.lv, x + 3, y - 25, 2, IColor.Black());
			}
		}
		draw.updateBitmap();
	}

	public void updateAb() {
		String[] n = { "体能", "气质", "演技", "歌艺", "动感", "口才", "魅力", "学识" };
		for (int i = 0; i < abilityButtons.length; i++) {
			String str = "\\s[14]\\c[255,202,127]";
			str += n[i] + ":" + actor.pow[i];
			if (actor.powAdd[i] > 0) {
				// powAdd is shown divided by 10, and powPercent is shown as a total percentage, so
				// 20 displays as "× 120%".
				str += " \\c[0,255,0](+" + actor.powAdd[i] / 10 + ")";
			}
			if (actor.powPercent[i] > 0) {
				str += " \\c[255,0,234]× " + (actor.powPercent[i] + 100) + "%";
			}
			abilityButtons[i].drawTitle(str, 5, 7);
		}
	}

	public void updateItems() {
		// Existing item sprites are disposed before the array is rebuilt from actor.equip.
		for (LItem l : items) {
			if (l != null)
				l.dispose();
		}
		items = null;
		items = new LItem[10];
		if (actor.equip != null) {
			for (Map.Entry<String, DEquip> e : actor.equip.entrySet()) {
				int i = 0;
				if (e.getKey().indexOf("s") < 0) {
					// 不带s
					i = Integer.valueOf(e.getKey()) - 1;
					if (i == 7) {
						i = 8;
					}
				} else {
					// 带s
					String s = e.getKey().substring(0, 1);
					int temp = Integer.valueOf(s);
					if (temp == 7) {
						i = 7;
					} else if (temp == 8) {
						i = 9;
					}
				}
				int x = 35;
				if (i > 4) {
					x = 380;
				}
				int y = i % 5 * 92 + 97;
				// Each item icon is inset 3 px inside its slot.
				items[i] = new LItem(e.getValue().id, 1, x + 3, y + 3, 100);
			}
		}
	}

	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		if (mEquipSelect.update())
			return;
		if (mEquipDetail.update())
			return;
		// The nUpdate flag is cleared after one refresh, so the redraw happens once per change.
		if (mEquipDetail.nUpdate) {
			updateAb();
			updateDraw();
			mEquipDetail.nUpdate = false;
		}
		updatePoint();
		// Tutorial step 22 also needs an item in slot index 2; without one, the tutorial is reset
		// just as in Init.
		if(RV.save.teachIndex==22){
			RV.teach.addTask("秋天", "好啦，穿上啦~你的\\c[255,0,0]星实力\\c[255,202,127]也因此有所提升呢~");
			if(items[2]==null){
				MainActivity.showMesgBox("由于网络不畅，导致新手引导被迫停止，有任何疑问可以加入我们的qq讨论群："+RV.serverCof.qqqun);
				RV.save.teachIndex=0;
				RV.save.Save();
			}else
				RV.teach.addTask("秋天", "不过我们还要把它变得更加厉害，再次点击刚才背上的包包~", items[2].sprite);
		}
		
		if(RV.save.teachIndex==31){
			RV.teach.addTask("秋天", "点击按钮回到大地图。", close);
		}
		
		// 引导
		if(RV.save.teachIndex==72){
			RV.teach.addTask("秋天", "点击关闭", close);
		}
		close.update();
		if (close.isClick()) {
			dispose();
			if (type == 0)
				IVal.scene = new SMain();
			else
				IVal.scene = new SPVP(1);
			return;
		}
		for (int i = 0; i < select.length; i++) {
			select[i].update();
			// Only type 0 acts on slot clicks. A filled slot opens the detail popup; an empty slot
			// opens selection for category i+1 when i<6, 7 for indices 6-7, or 8 for indices 8-9.
			if (select[i].isClick() && type == 0) {
				DEquip eq = actor.equip.get(madePart(i));
				if (eq != null) {
					mEquipDetail.init(this, eq);
					return;
				} else {
					if (i < 6) {
						// 不带s
						mEquipSelect.init(this, "", i + 1, 0, null);
						return;
					} else {
						if (i == 6 || i == 7) {
							mEquipSelect.init(this, "", 7, 0, null);
							return;
						} else {
							mEquipSelect.init(this, "", 8, 0, null);
							return;
						}
					}
				}
			}
		}
		for (int i = 0; i < abilityButtons.length; i++) {
			abilityButtons[i].update();
			if (abilityButtons[i].isClick()) {
				String title = "";
				String msg = "";
				// The cases follow the same order as the names in updateAb, so index i explains
				// the ability on button i.
				switch (i) {
				case 0:
					title = "体能";
					msg = "在比试中，体能越大，对方表演所需要的“精彩度”就越多";
					break;
				case 1:
					title = "气质";
					msg = "在比试中，每回合一开始增加一定“精彩度”，气质越高，增加越多（不受动感与口才影响）";
					break;
				case 2:
					title = "演技";
					msg = "在比试中，演技越高，就能获得更多的“精彩度”";
					break;
				case 3:
					title = "歌艺";
					msg = "在比试中，每四回合触发一次歌艺技能，歌艺越高，就能获得更多的“精彩度”";
					break;
				case 4:
					title = "动感";
					msg = "在比试中，动感越高，对方获得的“精彩度”就越少";
					break;
				case 5:
					title = "口才";
					msg = "在比试中，口才越高，对方歌艺技能获得的“精彩度”就越少";
					break;
				case 6:
					title = "魅力";
					msg = "在比试中，魅力越高，越容易优先表演";
					break;
				case 7:
					title = "学识";
					msg = "在比试中，学识越高，越容易触发“超常发挥”";
					break;

				default:
					break;
				}
				MainActivity.ShowTips(title, msg);
			}
		}
	}

	// Maps a slot index to its equipment key: 0-5 -> "1"-"6", then "7", "7s", "8", "8s"
	public String madePart(int i) {
		String res;
		if (i < 6) {
			res = (i + 1) + "";
		} else if (i == 6) {
			res = "7";
		} else if (i == 7) {
			res = "7s";
		} else if (i == 8) {
			res = "8";
		} else {
			res = "8s";
		}
		return res;
	}

	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		draw.dispose();
		for (int i = 0; i < abilityButtons.length; i++) {
			abilityButtons[i].dispose();
		}
		// The arrays are set to null after their elements are disposed.
		abilityButtons = null;
		for (int i = 0; i < select.length; i++) {
			select[i].dispose();
		}
		select = null;
		for (int i = 0; i < items.length; i++) {
			if(items[i]!=null)
			items[i].dispose();
		}
		for (int i = 0; i < 10; i++) {
			point[i].dispose();
		}
		point = null;
		items = null;
	}
}
