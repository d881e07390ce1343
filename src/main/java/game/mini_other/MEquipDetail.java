/*
 * Shows the detail panel for one equipped item: its name, level and stat lines, and, for pieces of
 * a suit, a scrollable strip of suit members and set bonuses. Buttons unequip the item or open the
 * nested select, strengthen and evolve panels, which take input ahead of this one while they run.
 * After a strengthen or evolve, the panel reloads the equipment by data.one and redraws it. init
 * must run first, and nUpdate is set true when the panel closes through the close button or after
 * unequipping.
 */
package game.mini_other;

import android.graphics.Rect;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DEquip;
import game.data.DEquipCof;
import game.data.DSuit;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SEquip;

import java.util.ArrayList;
import java.util.List;

/**
 * 装备详情
 */

public class MEquipDetail extends MBase {

	ISprite mask, back,draw,drawV;
	IViewport viewport;
	int endPos;
	IButton close,del,exchange,strengthen,evolve;
	String color = "\\c[255,202,127]";
	/**
	 * data is the owned equipment instance, and dataCof is its configuration looked up by id.
	 */
	DEquip data;DEquipCof dataCof;
	LItem mainItem;
	List<LItem> suitItems;
	/**
	 * Count of suit pieces held, set by updateSuit and read by updateDrawSuit to colour the set
	 * bonuses.
	 */
	int ts=0;
	MEquipSelect mEquipSelect;
	MEquipStrengthen mEquipStrengthen;
	MEquipEvolve mEquipEvolve;
	SEquip scene;
	public boolean nUpdate;
	
	public void init(SEquip scene,DEquip equip){
		this.scene = scene;
		data = equip; ts=0;
		dataCof = LItem.findEquipCof(data.id);
			
		mask = RF.makerMask(999);
		mask.fade(0f, 1f, 20);
		
		suitItems = new ArrayList<LItem>();
		close = new IButton(RF.loadBitmap("break_a.png"),
				RF.loadBitmap("break_b.png"));
		// A suit value of "0" means no suit, which gives a shorter background and no viewport.
		// Otherwise the suit strip is a 400x78 viewport over a 400x125 sprite, with endPos passed
		// to the scroll helpers in update.
		if(dataCof.suit.equals("0")){
			back = new ISprite(RF.loadBitmap("equip/edetail_back2.png"));
			close.setY(270);
			mainItem = new LItem(data.id, 1, 60, 350, 1010);
		}else{
			back = new ISprite(RF.loadBitmap("equip/edetail_back.png"));
			close.setY(135);
			mainItem = new LItem(data.id, 1, 60, 225, 1010);
			viewport = new IViewport(40, 393, 400, 78);
			viewport.setZ(1080);
			drawV = new ISprite(IBitmap.CBitmap(400, 125), viewport);
			endPos = 45;
			updateSuit();
		}
		draw = new ISprite(IBitmap.CBitmap(back.width, back.height));
		
		updateDraw();
		
		close.setZ(1002);
		close.setX(400);
		back.setZ(1000);
		back.x = (480-back.width)/2;
		back.y = (800-back.height)/2;
		draw.x = back.x;
		draw.y = back.y;
		draw.setZ(1011);
		
		del = new IButton(RF.loadBitmap("equip/xiexia_0.png"),
				RF.loadBitmap("equip/xiexia_1.png"));
		del.setX(43); del.setY(back.y+back.height-70);
		del.setZ(1021);
		
		exchange = new IButton(RF.loadBitmap("equip/tihuan_0.png"),
				RF.loadBitmap("equip/tihuan_1.png"));
		exchange.setX(143); exchange.setY(back.y+back.height-70);
		exchange.setZ(1022);
		
		strengthen = new IButton(RF.loadBitmap("equip/qianghua_0.png"),
				RF.loadBitmap("equip/qianghua_1.png"));
		strengthen.setX(243); strengthen.setY(back.y+back.height-70);
		strengthen.setZ(1023);
		
		evolve = new IButton(RF.loadBitmap("equip/jinjie_0.png"),
				RF.loadBitmap("equip/jinjie_1.png"));
		evolve.setX(343); evolve.setY(back.y+back.height-70);
		evolve.setZ(1024);
		
		mEquipSelect = new MEquipSelect();
		mEquipStrengthen = new MEquipStrengthen();
		
		mEquipEvolve = new MEquipEvolve();
		
		if(RV.save.teachIndex==23){
			RV.teach.addTask("秋天", "点击\\c[255,0,0]强化\\c[255,202,127]", strengthen);
		}
		if(RV.save.teachIndex==64){
			RV.teach.addTask("秋天", "点击\\c[255,0,0]强化\\c[255,202,127]", strengthen);
		}
		
		rund = true;
	}
	
	/**
	 * 更新套装
	 */
	public void updateSuit() {
		if(dataCof.suit.equals("0")) return;
		ts = 0;
		DSuit suit = LItem.findSuit(Integer.valueOf(dataCof.suit));
		
		for (int i = 0; i < suit.equips.length; i++) {
			int id = suit.equips[i];
			LItem ll = new LItem(id, 1, i*75+60, 488, 1050);
			DEquipCof dd = LItem.findEquipCof(id);
			// Standard parts count when found. Accessories use the number held: 2 always counts
			// and 0 darkens the icon, while 1 counts at positions 0, 2 and 4, and positions 2 and
			// 4 are also darkened.
			if(dd.part<6){							//判断是标准装备还是饰品
				if(LItem.findEquip(id)!=null)
					ts++;
				else
					ll.sprite.drawRect(new Rect(0, 0, 64,64), new IColor(0, 0, 0, 125));
			}else{
				int num = LItem.findEquipNum(id);
				if(num==2) ts++;
				if(num==0)
					ll.sprite.drawRect(new Rect(0, 0, 64,64), new IColor(0, 0, 0, 125));
				if(i==0&&num==1) ts++;
				if(i==2&&num==1){
					ll.sprite.drawRect(new Rect(0, 0, 64,64), new IColor(0, 0, 0, 125));
					ts++;
				}
				if(i==4&&num==1){
					ll.sprite.drawRect(new Rect(0, 0, 64,64), new IColor(0, 0, 0, 125));
					ts++;
				}
			}
			updateDrawSuit(suit);
			
			suitItems.add(ll);
		}
	}

	public void updateDrawSuit(DSuit suit) {
		drawV.clearBitmap();
		String[] c = new String[]{"\\c[0,255,0]","\\c[125,125,125]"};
		String[] z = new String[]{"两","三","四","五"};
		String[] n = new String[]{"体能","气质","演技","歌艺","动感","口才","魅力","学识"};
		// Rows are the two- to five-piece bonuses, and a row is green only when ts reaches its
		// piece count; e.g. ts 3 lights the two- and three-piece rows (3>1, 3>2) but not the
		// four-piece row (3>3). Each positive stat in a row is placed 125 pixels further right.
		for(int i=0;i<4;i++){
			int[] shuj = null;
			if(i==0) shuj = suit.t2;
			else if(i==1) shuj = suit.t3;
			else if(i==2) shuj = suit.t4;
			else if(i==3) shuj = suit.t5;
			int index=0;
			drawV.drawText(color+"\\s[14]装备"+z[i]+"件", 30,i*25);
			for(int j=0;j<shuj.length;j++){
				if(shuj[j]>0){
					drawV.drawText((ts>i+1?c[0]:c[1])+"\\s[14]"+n[j]+"+"+shuj[j]+"%", (index*125+120), i*25);
					index++;
				}
			}
		}
		drawV.updateBitmap();
	}

	/**
	 * 更新绘制
	 */
	public void updateDraw(){
		draw.clearBitmap();
		
		draw.drawText(color+"\\s[20]"+dataCof.name
				+(data.sLv>1?" + "+(data.sLv-1):""), 110, 100);
		draw.drawText(color+"\\s[15]等级:"+data.lv, 40, 168);			
		
		
		String[] names = new String[]{"体能","气质","演技","歌艺","动感","口才","魅力","学识"};
		
		// Rows follow the stat order of names, and columns are picked by dataCof.lv, which must
		// lie in 1..5.
		int[][] xs = new int[][]{
				new int[]{100,400,700,1100,1300},
				new int[]{10,20,30,60,80},
				new int[]{40,80,140,240,300},
				new int[]{80,120,200,320,400},
				new int[]{20,40,80,120,180},
				new int[]{40,60,100,160,200},
				new int[]{20,40,60,80,100},
				new int[]{40,80,120,160,200}
		};
		int[] xs2 = new int[]{1,3,6,10,15};
			
		int index=0;
		for(int i=0;i<dataCof.ary.length;i++){
			if(dataCof.ary[i]>0){
				String str = color+"\\s[16]"+names[i]+"+"+dataCof.ary[i];
				// Each level above 1 adds the coefficient: coefficient 100 at lv 3 gives 200/10 = 20.
				if(data.lv>1) str+=" \\c[0,255,0](+"+xs[i][dataCof.lv-1]*(data.lv-1)/10+")";
				// Multiplier is xs2[dataCof.lv-1] per strengthen level above 1, plus 100; e.g.
				// dataCof.lv 3 and sLv 4 give 6*3+100 = 118%.
				if(data.sLv>1) str+=" \\c[255,0,234]×"+(xs2[dataCof.lv-1]*(data.sLv-1)+100)+"%";
				draw.drawText(str, (110), (index)*20+125);
				index++;
			}
		}
		
		draw.updateBitmap();
	}
	
	@Override
	public boolean update() {
		if(!rund) return false;
		
		// Nested panels take input first, in this order, and a running one blocks scrolling and
		// every button below.
		if(mEquipSelect.update()) return true;
		if(mEquipStrengthen.update()) return true;
		if(mEquipEvolve.update()) return true;
		
		if(viewport!=null){
			if(RF.move_bar(viewport,endPos)) return true;
			if(RF.auto_bar(viewport,endPos)) return true;
		}
		
		if(RV.save.teachIndex==30)
			RV.teach.addTask("秋天", "点击按钮关闭界面。", close);
		if(RV.save.teachIndex==68){
			RV.teach.addTask("秋天", "点击\\c[255,0,0]进阶\\c[255,202,127]。", evolve);
		}
		
		if(RV.save.teachIndex==71)
			RV.teach.addTask("秋天", "点击关闭", close);
		
		// Exchanging the equipment closes this panel once the select panel reports isDrop.
		if(mEquipSelect.isDrop){
			dispose();
			return true;
		}
		
		// Flags are cleared here so the reload and redraw happen once per strengthen or evolve.
		if(mEquipStrengthen.isqh||mEquipEvolve.isJJ){
			data = LItem.findEquip(data.one);
			updateDraw();
			mEquipStrengthen.isqh=false;
			mEquipEvolve.isJJ = false;
		}
		
		close.update();
		if(close.isClick()){
			dispose();
			nUpdate = true;
			return true;
		}
		
		del.update();
		if(del.isClick()){
			// The unequip runs as a main event, and update goes on to the other buttons in this
			// frame.
			RV.rTask.SetMainEvent(delEvent);
		}
		
		exchange.update();
		if(exchange.isClick()){
			mEquipSelect.init(scene,data.one, dataCof.part,0,null);
			return true;
		}
		
		strengthen.update();
		if(strengthen.isClick()){
			mEquipStrengthen.init(data,dataCof);
			return true;
		}
		
		evolve.update();
		if(evolve.isClick()){
			// Evolution needs a configuration level above 1; otherwise only a toast is shown.
			if(dataCof.lv>1)
				mEquipEvolve.init(data,dataCof);
			else{
				MainActivity.ShowToast("只有绿色及以上装备才可进阶");
			}
		}
		
		return true;
	}

	/**
	 * SEvent calls LUser.equip with an empty string. EEvent calls the scene's updateItems,
	 * updateAb and updateDraw before closing this panel.
	 */
	RT.Event delEvent = new RT.Event() {
		@Override
		public boolean SEvent() {
			LUser.equip(data.one, "", 1);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			scene.updateItems();
			scene.updateAb();
			scene.updateDraw();
			MEquipDetail.this.dispose(); nUpdate = true;
			return false;
		}
	};
	
	public void dispose() {
		close.dispose();
		back.dispose();
		draw.dispose();
		mask.disposeMin();
		mainItem.dispose();
		del.dispose();
		exchange.dispose();
		strengthen.dispose();
		evolve.dispose();
		for (LItem l : suitItems) {
			l.dispose();
		}
		if(drawV!=null) drawV.dispose();
		if(viewport!=null) viewport.dispose();
		suitItems.clear();
		
		rund = false;
	}

}
