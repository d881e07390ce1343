/*
 * Builds 64-pixel-square icon sprites for bag entries and looks up configuration and owned-item
 * data held in RV. init picks the look by type: 0 is an ordinary item found in RV.itemCofs, 1 is
 * equipment found in RV.equipCofs, and 100 and 200 draw fixed bag images. An item or equipment
 * icon is a level background with the icon image drawn over it. drawFor paints the same layers
 * onto a caller's sprite at an offset instead of making a new one. update and isClick react to a
 * touch released on the selected sprite, and dispose releases the sprite.
 */
package game.logic;

import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DEquip;
import game.data.DEquipCof;
import game.data.DItem;
import game.data.DItemCof;
import game.data.DSuit;
import game.root.RF;
import game.root.RV;

import java.util.Map;

public class LItem {

	/**
	 * Set only when init runs with type 1; update reads it for the equipment tip.
	 */
	public DEquipCof cofequip;
	/**
	 * Set by init for a found type 0 item and read by update for that item's tip.
	 */
	public DItemCof cofitem;
	/**
	 * Decides which lookup init uses and which config update shows in its tip.
	 */
	public int type;
	public ISprite sprite;

	public LItem(int code, int type, int x, int y, int z) {
		init(code, type, x, y, z, null);
	}

	public LItem(int code, int type, int x, int y, int z, IViewport select) {
		init(code, type, x, y, z, select);
	}

	public void init(int code, int type, int x, int y, int z, IViewport select) {
		this.type = type;
		DItemCof cofi = null;
		DEquipCof cofe = null;
		// An unknown code leaves the config null, so nothing is drawn and, on a new LItem, sprite
		// stays null; type values other than 0, 1, 100 and 200 also build nothing.
		if (type == 0) {
			cofi = findItemCof(code);
		} else if (type == 1) {
			cofequip = cofe = findEquipCof(code);
		}
		// 空包特殊处理
		else if (type == 100) {
			sprite = new ISprite(IBitmap.CBitmap(64, 64), select);
			sprite.drawBitmap(RF.loadBitmap("bag/kongbao.png"), 0, 0, true);
		}
		// 锁特殊处理
		else if (type == 200) {
			sprite = new ISprite(IBitmap.CBitmap(64, 64), select);
			sprite.drawBitmap(RF.loadBitmap("bag/lock.png"), 0, 0, true);
		}
		// 通常物品，等级背景
		if (cofi != null) {
			sprite = new ISprite(IBitmap.CBitmap(64, 64), select);
			sprite.drawBitmap(RF.loadBitmap(cofi.lv + "_back.jpg"), 0, 0, true);
			sprite.drawBitmap(RF.loadBitmap("icon/" + cofi.pic + ".png"), 0, 0, true);
			// 碎片特殊处理，添加碎片图标
			if (cofi.code == 400 || cofi.code == 401) {
				sprite.drawBitmap(RF.loadBitmap("bag/suipian.png"), 0, 0, true);
			}
			sprite.updateBitmap();
			cofitem = cofi;
		}
		// 装备，等级背景
		if (cofe != null) {
			sprite = new ISprite(IBitmap.CBitmap(64, 64), select);
			sprite.drawBitmap(RF.loadBitmap(cofe.lv + "_back.jpg"), 0, 0, true);
			sprite.drawBitmap(RF.loadBitmap("icon/" + cofe.pic + ".png"), 0, 0, true);
			sprite.updateBitmap();
			cofitem = cofi;
		}
		// Position and depth are applied only when one of the branches built a sprite.
		if (sprite != null) {
			sprite.setXY(x, y);
			sprite.setZ(z);
		}
	}

	/**
	 * Right-aligns the count so its measured end falls at x 60: if "X12" measures 24 pixels at
	 * size 16, drawing starts at x 36, 45 pixels down.
	 */
	public void drawNum(int num) {
		if (sprite != null) {
			Paint p = new Paint();
			p.setTextSize(16);
			String fontstr = "X" + num;
			int width = IFont.GetWidth(fontstr, p);
			sprite.drawText("\\c[74,19,41]\\s[16]" + fontstr, 60 - width, 45, 2, new IColor("255,251,137"));
			sprite.updateBitmap();
		}
	}

	/**
	 * Returns the DItemCof for type 0, the DEquipCof for type 1, or null for other types or an
	 * unknown code, so callers get the config without a second lookup.
	 */
	public static Object drawFor(ISprite sprite, int code, int type, int dx, int dy, int num) {
		DItemCof cofi = null;
		DEquipCof cofe = null;
		Object tmp = null;
		if (type == 0) {
			cofi = findItemCof(code);
			tmp = cofi;
		} else if (type == 1) {
			cofe = findEquipCof(code);
		}
		// 空包特殊处理
		else if (type == 100) {
			sprite.drawBitmap(RF.loadBitmap("bag/kongbao.png"), dx, dy, true);
		}
		// 锁特殊处理
		else if (type == 200) {
			sprite.drawBitmap(RF.loadBitmap("bag/lock.png"), dx, dy, true);
		}
		// 通常物品，等级背景
		if (tmp != null) {
			sprite.drawBitmap(RF.loadBitmap(cofi.lv + "_back.jpg"), dx, dy, true);
			sprite.drawBitmap(RF.loadBitmap("icon/" + cofi.pic + ".png"), dx, dy, true);
			// 碎片特殊处理，添加碎片图标
			if (cofi.code == 400 || cofi.code == 401) {
				sprite.drawBitmap(RF.loadBitmap("bag/suipian.png"), dx, dy, true);
			}
			sprite.updateBitmap();
		}
		// 装备，等级背景
		if (cofe != null) {
			sprite.drawBitmap(RF.loadBitmap(cofe.lv + "_back.jpg"), dx, dy, true);
			sprite.drawBitmap(RF.loadBitmap("icon/" + cofe.pic + ".png"), dx, dy, true);
			sprite.updateBitmap();
		}
		// A count of zero or less draws no number; otherwise it is placed as in drawNum, relative
		// to the tile at dx, dy.
		if (num > 0) {
			Paint p = new Paint();
			p.setTextSize(16);
			String fontstr = "X" + num;
			int width = IFont.GetWidth(fontstr, p);
			sprite.drawText("\\c[74,19,41]\\s[16]" + fontstr, dx + 60 - width, dy + 45, 2, new IColor("255,251,137"));
			sprite.updateBitmap();
		}
		if (tmp == null) {
			if (cofe != null) {
				tmp = cofe;
			} else {
				tmp = null;
			}
		}
		return tmp;
	}

	/**
	 * 查找一个套装
	 */
	public static DSuit findSuit(int code) {
		DSuit tmp = null;
		for (DSuit su : RV.suits) {
			if (su.id == code) {
				tmp = su;
				break;
			}
		}
		return tmp;
	}

	/**
	 * 查找自己的物品
	 */
	public static DItem findItem(int code, int type, String oneCode) {
		DItem tmp = null;
		for (int j = 0; j < RV.User.item.size(); j++) {
			DItem dit = RV.User.item.get(j);
			// Type 0 matches on id only; type 1 also needs the one string to match; any other type
			// never matches and yields null. The first match in list order wins.
			if (type == 0 ? (dit.id == code) : (type == 1 ? (dit.id == code && dit.one.equals(oneCode)) : false)) {
				tmp = dit;
				break;
			}
		}
		return tmp;
	}

	/**
	 * 查找自己的装备数量
	 */
	public static int findEquipNum(int code) {
		// Counts every owned equipment entry with this config id, since several entries in the map
		// can share one id.
		int num = 0;
		for (Map.Entry<String, DEquip> ei : RV.User.equip.entrySet()) {
			DEquip deq = ei.getValue();
			if (deq.id == code) {
				num++;
			}
		}
		return num;
	}

	/**
	 * 查找自己的装备
	 */
	public static DEquip findEquip(int code) {
		DEquip tmp = null;
		// Returns whichever matching entry the map yields first, so with duplicate ids the choice
		// follows the map's iteration order.
		for (Map.Entry<String, DEquip> ei : RV.User.equip.entrySet()) {
			DEquip deq = ei.getValue();
			if (deq.id == code) {
				tmp = deq;
				break;
			}
		}
		return tmp;
	}

	/**
	 * 查找自己的装备
	 */
	public static DEquip findEquip(String code) {
		DEquip tmp = null;
		for (Map.Entry<String, DEquip> ei : RV.User.equip.entrySet()) {
			DEquip deq = ei.getValue();
			if (deq.one.equals(code)) {
				tmp = deq;
				break;
			}
		}
		return tmp;
	}

	/**
	 * 查找游戏中的普通物品
	 */
	public static DItemCof findItemCof(int code) {
		// Linear scan where the first entry with the id wins; null means no config, which init and
		// drawFor treat as nothing to draw.
		DItemCof tmp = null;
		for (DItemCof dit : RV.itemCofs) {
			if (dit.id == code) {
				tmp = dit;
				break;
			}
		}
		return tmp;
	}

	/**
	 * 查找游戏中的装备
	 */
	public static DEquipCof findEquipCof(int code) {
		DEquipCof tmp = null;
		for (DEquipCof dit : RV.equipCofs) {
			if (dit.id == code) {
				tmp = dit;
				break;
			}
		}
		return tmp;
	}

	
	public void update() {
		if (sprite != null) {
			// Only a touch released on the selected sprite shows a tip; types 100 and 200 show
			// none.
			if (sprite.isSelected() && IInput.OnTouchUp) {
				if (type == 0) {
					MainActivity.ShowTips(cofitem.name, cofitem.msg);
				} else if (type == 1) {
					MainActivity.ShowTips(cofequip.name, cofequip.msg);
				}
			}
		}
	}

	/**
	 * Returns this under the same condition update uses, letting a caller find which item was
	 * tapped this frame.
	 */
	public LItem isClick() {
		return (sprite != null && sprite.isSelected() && IInput.OnTouchUp) ? this : null;
	}

	public void dispose() {
		if (sprite != null) {
			sprite.dispose();
		}
	}
}
