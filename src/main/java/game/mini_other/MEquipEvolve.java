/*
 * Runs an equipment-advance popup over the current screen. init builds the mask, background, close
 * and advance buttons, a particle effect and a text layer, then calls updateItems and updateDraw.
 * updateItems builds one icon for each material that RV.evolve lists for the current advance
 * level, and tags it with the owned and required counts. updateDraw paints the level cap, the
 * name, the cost and those tags onto the text layer. When the advance button is clicked, update
 * checks gold and level, then hands rEvent to RV.rTask; on success rEvent reloads the equipment
 * and redraws.
 */
package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.ISprite;

import game.data.DEquip;
import game.data.DEquipCof;
import game.data.DGet;
import game.data.DItem;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

//装备进阶
public class MEquipEvolve extends MBase {
	IButton close;
	ISprite mask, back;
	List<LItem> items;
	DEquip data;
	DEquipCof dataCof;
	LItem mainItem;
	IParticle particle;
	ISprite draw;
	IButton go;
	boolean isJJ;
	String color = "\\c[255,202,127]";
	/**
	 * Level cap for each advance level, read at index sLv - 1: sLv 1 needs level 20 and sLv 10
	 * needs level 350.
	 */
	int[] maxLv = new int[] { 20, 40, 60, 80, 100, 120, 150, 180, 240, 350 };
	public void init(DEquip db, DEquipCof equipCof) {
		data = db;
		dataCof = equipCof;
		isJJ = false;
		//----------------------------------------------------------
		mask = RF.makerMask(1999);
		mask.fade(0, 1, 20);
		//----------------------------------------------------------
		close = new IButton(RF.loadBitmap("break_a.png"), RF
				.loadBitmap("break_b.png"));
		close.setZ(2001);
		close.setX(400);
		close.setY(145);
		//----------------------------------------------------------
		back = new ISprite(RF.loadBitmap("equip/jinjie_back.png"));
		back.setZ(2000);
		// Centers the background on a 480x800 layout.
		back.x = (480 - back.width) / 2;
		back.y = (800 - back.height) / 2;
		//----------------------------------------------------------
		draw = new ISprite(IBitmap.CBitmap(back.width, back.height));
		draw.setXY(back.x, back.y);
		draw.setZ(2100);
		//----------------------------------------------------------
		mainItem = new LItem(db.id, 1, 208, 190, 2010);
		//----------------------------------------------------------
		go = new IButton(RF.loadBitmap("equip/jinjie_0.png"),
				RF.loadBitmap("equip/jinjie_1.png"));
		go.setZ(2100);
		go.setY(605);
		go.setX(192);
		//----------------------------------------------------------
		particle = new IParticle(new Bitmap[] {
				RF.loadBitmap("light/l1.png"),
				RF.loadBitmap("light/l2.png") }, 20, 40, 1, null);
		particle.setZ(2500);
		particle.x = 220;
		particle.y = 212;
		particle.radii = 200;
		//----------------------------------------------------------
		items = new ArrayList<LItem>();
		// The order matters: updateDraw reads the tags that updateItems sets on the material
		// sprites.
		updateItems();
		updateDraw();

		if (RV.save.teachIndex == 69) {

			RV.teach.addTask("秋天",
					"看到刚才我们分解出来的蝴蝶结了吗？点击进阶。", go);
		}
		// Until this flag is set, update returns false and ignores input.
		rund = true;
	}

	public void updateItems() {
		// Disposes the previous material icons first, because this method runs again after each
		// successful advance.
		for (LItem i : items) {
			if (i != null)
				i.dispose();
		}
		items.clear();
		DGet evo = RV.evolve.findLv(data.sLv);
		for (int i = 0; i < evo.list.size(); i++) {
			DGet.item evoItem = evo.list.get(i);

			// Four icons per row, 95 px apart from x 60, with rows 85 px apart from y 365; for
			// example, index 5 lands at x 155, y 450.
			LItem l = new LItem(evoItem.id, 0, i % 4 * 95 + 60, i / 4 * 85
					+ 365, i + 2500);
			// 是否有足够材料
			DItem it = LItem.findItem(evoItem.id, 0, "");
			String colorRed = "\\c[255,0,0]";
			String colorGreen = "\\c[0,255,0]";
			if (it != null) {
				if (it.num >= evoItem.num) {
					l.sprite.tag = colorGreen + LItem.findItem(evoItem.id, 0, "").num + " / "
							+ evoItem.num;
				} else {
					l.sprite.tag = colorRed + LItem.findItem(evoItem.id, 0, "").num + " / "
							+ evoItem.num;
				}
				items.add(l);
			} else {
				l.sprite.tag = colorRed + "0 / " + evoItem.num;
				items.add(l);
			}
		}
	}

	public void updateDraw() {
		draw.clearBitmap();
		
	
		
		int width;
		
		// The red color code is added only when the current level is below the cap for this sLv.
		String dy = "等级:" + data.lv + " / " + maxLv[data.sLv - 1];
		
		Paint p = new Paint();
		p.setTextSize(14);
		width = IFont.GetWidth(dy, p);
		draw.drawText(color + "\\s[14]" + (data.lv >= maxLv[data.sLv - 1] ? "" : "\\c[255,0,0]") + dy,
				(back.width - width) / 2, 160);
		
		
		// Shows the name with "+n", where n = sLv - 1, so sLv 1 shows the bare name.
		dy = dataCof.name + (data.sLv > 1 ? " +" + (data.sLv - 1) : "");
		p.setTextSize(18);
		width = IFont.GetWidth(dy, p);
		draw.drawText(color + "\\s[18]" + dy, (back.width - width) / 2,
				66 + 66);

		String exp = data.exp + " / " + data.maxExp;
		p.setTextSize(14);
		width = IFont.GetWidth(exp, p);

		// Cost is sLv squared times 6000, so sLv 3 costs 54000; update checks the same formula
		// against the user's money. The gold icon is placed 5 px past the measured width of this
		// text.
		dy = "花费:" + data.sLv * data.sLv * 6000;
		width = IFont.GetWidth(dy, p);
		draw.drawText(color + "\\s[14]" + dy, 20, 435);
		draw.drawBitmap(RF.loadBitmap("equip/gold.png"), 25 + width,
				435, true);
		for (LItem i1 : items) {
			if (i1 != null) {
				ISprite sp = i1.sprite;
				width = IFont.GetWidth(sp.tag.toString(), p);
				// Centers each tag in a 64 px cell shifted 10 px right. It converts screen y to
				// text-layer y by subtracting draw.y, then places the text 65 px below the icon
				// top.
				draw.drawText("\\s[14]" + sp.tag, sp.x + 10+(64 - width) / 2, sp.y - draw.y + 65);
			}
		}
		draw.updateBitmap();
	}
	/**
	 * Runs in two phases through RV.rTask: SEvent performs the advance and stores the result, and
	 * EEvent acts on it.
	 */
	RT.Event rEvent = new RT.Event() {
		boolean success;

		@Override
		public boolean SEvent() {
			success = LUser.equipjj(data.one);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (success) {
				if (RV.save.teachIndex == 70) {
					RV.teach.addTask("秋天",
							"好啦~现在你的金砂砾包成功升了一阶，我们赶快回去参加比赛吧~", close);
				}

				particle.play();
				// Re-fetches the equipment by its unique key, so the new sLv sets the next
				// material list, cap and cost.
				data = LItem.findEquip(data.one);
				updateItems();

				updateDraw();
				isJJ = true;
				MainActivity.ShowToast("装备成功进阶");

			}
			return false;
		}

	};

	@Override
	public boolean update() {
		if (!rund) {
			return false;
		} else {
			close.update();
			// Closing disposes everything and returns at once, so nothing below touches the
			// disposed objects.
			if (close.isClick()) {
				dispose();
				return true;
			}
			go.update();
			if (go.isClick()) {
				// 是否装备等级足够，金币足够。
				
				if(RV.User.money<data.sLv*data.sLv*6000){
					MainActivity.ShowToast("金币不足");
				}
				else if(data.lv<maxLv[data.sLv-1]){
					MainActivity.ShowToast("等级未达到进阶要求");
				}
				else {
					RV.rTask.SetMainEvent(rEvent);
				}
				
				return true;
			}
			for (LItem i : items) {
				if (i != null) {
					i.update();

				}
			}

			return true;
		}
	}

	public void dispose() {
		back.dispose();
		draw.dispose();

		mainItem.dispose();

		close.dispose();

		mask.disposeMin();

		go.dispose();

		particle.dispose();

		for (LItem i : items) {
			if (i != null) {
				i.dispose();
			}
		}
		items.clear();
		// Clearing rund makes later update calls return false.
		rund = false;
	}
}
