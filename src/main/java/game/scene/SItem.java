/*
 * Shows the player's bag as pages of 36 slots in a 6 by 6 grid, with a detail panel for the picked
 * slot and buttons to close, tidy and use. Init builds all sprites and fills the grid from
 * RV.User.item; update polls input each frame. Close is checked first, then tidy, then use, then
 * the page checks and slots. Using and tidying run as RT.Event objects given to RV.rTask, whose
 * EEvent rebuilds the grid and panel. The fields id, num, select and pageIndex carry state between
 * update and those events.
 */
package game.scene;

import android.graphics.Bitmap;
import android.util.Log;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DItem;
import game.logic.LItem;
import game.logic.LUser;
import game.mini_other.MItmeNum;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SItem extends SBase {

	ISprite back;
	Bitmap[] buttonB;
	IButton cleanUp,use;
	IButton close;
	List<ICheck> page;
	int pageIndex;
	ISprite draw;
	LItem[] items;
	ISprite selt;
	/**
	 * Index into items of the highlighted slot, from 0 to 35 on the current page.
	 */
	int select;
	MItmeNum mItmeNum;
	/**
	 * Config id of the item shown in the panel, or -1 when the shown slot is not type 0.
	 */
	int id;
	/**
	 * Quantity taken from the number picker and passed to LUser.useItem, which is reset to 0 after
	 * each use.
	 */
	int num;

	@Override
	public void Init() {
		back = new ISprite(RF.loadBitmap("bag/bag_back.jpg"));
		
		close = new IButton(RF.loadBitmap("back_0.png"),
				RF.loadBitmap("back_1.png"));
		close.setZ(2);
		close.setX(5);
		close.setY(5);
		
		
		buttonB = new Bitmap[] { RF.loadBitmap("bag/button0.png"),
				RF.loadBitmap("bag/button1.png") };

		cleanUp = new IButton(buttonB[0], buttonB[1], "一键整理", null, false);
		cleanUp.setZ(10);
		cleanUp.setX(12);
		cleanUp.setY(80);

		use = new IButton(buttonB[0], buttonB[1], "使用", null, false);
		use.setZ(11);
		use.setX(350);
		use.setY(700);

		/* 加载八个页码按钮 */

		Bitmap[] bs = new Bitmap[] {
				RF.loadBitmap("bag/num_button1.png"),
				RF.loadBitmap("bag/num_button0.png") };

		page = new ArrayList<ICheck>();
		for (int i = 0; i < 8;i++){
			ICheck c = new ICheck(bs[0], bs[1], (i+1)+"", null, false);
			c.setZ(12+i);
			c.setX(125+i*43);
			c.setY(80);
			
			page.add(c);
			// Every check gets the same list, which keeps growing as later checks are added.
			c.setOtherCheck(page);
		}

		page.get(0).clickBox();
		pageIndex = 0;
		
		// Blank 420 by 200 canvas that updateDraw clears and redraws with the title and text.
		draw = new ISprite(IBitmap.CBitmap(420, 200));
		draw.x = 30;
		draw.y = 600;
		draw.setZ(100);
		
		 selt = new ISprite(RF.loadBitmap("bag/chose.png"));
		 selt.setZ(120);

		items = new LItem[36];
		updateItems();
		updateDraw(items[0]);

		updateSelect(0);
        
		mItmeNum = new MItmeNum();
		
		// At tutorial step 59, if no slot on this page holds config id 32, the tutorial is reset
		// to 0 and saved.
		if (RV.save.teachIndex==59){
			LItem it = findLt(32);
			if (it==null){
				MainActivity.showMesgBox("由于网络不畅，导致新手引导被迫停止，有任何疑问可以加入我们的qq讨论群："+RV.serverCof.qqqun);
				RV.save.teachIndex=0;
				RV.save.Save();
			}else{
				RV.teach.addTask("秋天", "选择我们刚才买到的礼包。",it.sprite);
			}
		}
	
	}
	
	/**
	 * Searches only the 36 slots of the current page and skips slots whose cofitem is null.
	 */
	public LItem findLt(int id){
		for (LItem l:items){
			if (l.cofitem!=null){
				if (l.cofitem.id==id){
					return l;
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
		items = null;
		items = new LItem[36];

		for (int i = 0; i < 36; i++) {
			// Maps a slot to its place in the user's list, e.g. page 2 (pageIndex 1), slot 5 gives
			// index 41.
			int index = i + pageIndex * 36;
			if (index <= RV.User.item.size() - 1) {
				DItem it = RV.User.item.get(index);
				// Column is i%6 and row is i/6, so slot 8 sits at x 175, y 213, with z rising per
				// slot.
				items[i] = new LItem(it.id, it.type, i%6 * 70+35, i / 6 * 73+140, i+50);
				if (it.num > 1)
					items[i].drawNum(it.num);
				Log.e("index", index + "");
				items[i].sprite.tag = it;
			} else if (index > RV.User.itemMax - 1) {
				items[i] = new LItem(-1, 200, i %6* 70+35, i / 6 * 73+140, i+50);
			} else {
				items[i] = new LItem(-1, 100, i %6* 70+35, i / 6 * 73+140, i+50);
			}
		}
	}

	public void updateSelect(int i) {
		// Uses the same formula as the grid so the marker covers the slot.
		selt.x = i%6*70+35;
		selt.y = i/6*73+140;
	}

	public void updateDraw(LItem item) {
		String title="",msg="";
		id = -1;
		if (item.type == 0) {
			title=item.cofitem.name;
			msg=item.cofitem.msg;
			// Inserts the two-character \n markup that drawText reads, after 24 characters.
			if (msg.length()>24){
				StringBuilder sb = new StringBuilder(msg);
				sb.insert(24, "\\n");
				msg = sb.toString();
			}
			id=item.cofitem.id;
			
			// Code 0 hides the button, codes 400 to 499 label it 合成, and other codes label it 使用.
			if (item.cofitem.code == 0 ) {
				use.setVisible(false);
			}else  if (item.cofitem.code>=400&&item.cofitem.code<500){
				use.setVisible(true);
				use.drawTitle("合成");
			}else{
				use.setVisible(true);
				use.drawTitle("使用");
			}


		} 
		else if (item.type == 1) {
			// Equipment slots carry their DItem in sprite.tag, which updateItems sets.
			DItem it= (DItem) item.sprite.tag;
			title=item.cofequip.name;
			title+=" \\s[14](等级:"+it.lv+")";
			if (it.sLv>1){
				title+="  + "+(it.sLv-1);
			}
			msg=item.cofequip.msg+"\\n";
			if (msg.length()>22){
				StringBuilder sb = new StringBuilder(msg);
				sb.insert(22, "\\n");
				msg = sb.toString();
			}
			
			// Labels match positions in cofequip.ary; only stats above zero are listed.
			String[] s=new String[]{"体能","气质","演技","歌艺","动感","口才","魅力","学识"};
			for (int j=0;j<item.cofequip.ary.length;j++){
				if (item.cofequip.ary[j]>0){
					msg+=s[j]+"+"+item.cofequip.ary[j]+"  ";
				}
			}
			use.setVisible(false);
		}else if (item.type==100){
			title="空";
			use.setVisible(false);
		}else if (item.type==200){
			title="未开启";
			msg="获得背包扩展卷，即可解锁更多背包位置";
			use.setVisible(false);
		}
		draw.clearBitmap();

		draw.drawText("\\s[22]"+title, 10, 0);
		draw.drawText("\\s[18]"+msg, 0, 33);
		draw.updateBitmap();
	}

	@Override
	public void update() {
		if (RF.updateTouch()||mItmeNum.update())return;
		
		// A value set by the picker is copied and cleared so the use event is queued once.
		if (mItmeNum.num>0){
			num=mItmeNum.num;
			mItmeNum.num=0;
			RV.rTask.SetMainEvent(event);
		}
		
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new SMain();
		}
		
		
		
		else {
			
			cleanUp.update();
			if (cleanUp.isClick()) {
				RV.rTask.SetMainEvent(clear);
			}else{
				use.update();
				if (use.isClick()) {
					DItem it = LItem.findItem(id, 0, "");
					
					// Opens the picker only for stacks above 1 with a code outside 400 to 499;
					// otherwise it uses the current num.
					if (it.num>1&&
							(items[select].cofitem.code<400||items[select].cofitem.code>=500)){
						mItmeNum.init(items[select].cofitem, it.num);
					}else{
						RV.rTask.SetMainEvent(event);
					}
					
				} else {
					
						for (int i = 0; i < page.size(); i++) {
							page.get(i).update();
							// Switching page rebuilds the grid and moves the selection back to the
							// first slot.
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
							if (l!=null&&l.isClick() != null) {
								updateDraw(l);
								updateSelect(i);
								select = i;
								if (RV.save.teachIndex==60){
									RV.teach.addTask("秋天", "点击\\c[255,0,0]使用\\c[255,202,127]，来拆开它。", use);
								}
							}
						}
					
				}
			}
		}
		
	
			

	}
	
	/* 使用物品 */
	RT.Event event = new RT.Event() {
		boolean succeeded;
		@Override
		public boolean SEvent() {
			// The result is kept so EEvent refreshes the view only after a use that worked.
			succeeded = LUser.useItem(id,num);
			num=0;
			return false;
		}

		@Override
		public boolean EEvent() {
			if (succeeded) {
				updateItems();
				// The grid always has 36 filled slots, so select still points at a valid slot
				// after the rebuild.
				updateDraw(items[select]);
				updateSelect(select);
				if (RV.save.teachIndex==61){
					RV.teach.addTask("秋天", "哇哦~好多夹子~我来告诉你它们是做什么用的吧~");
					RV.teach.addTask("秋天", "点击按钮回到大地图。", close);
				}
			}
			return false;
		}
	};
	
	/* 整理物品 */
	RT.Event clear = new RT.Event() {
		boolean succeeded;
		@Override
		public boolean SEvent() {
			succeeded =LUser.itemClear();
			return false;
		}

		@Override
		public boolean EEvent() {
			if (succeeded) {
				updateItems();
				updateDraw(items[select]);
				updateSelect(select);
				MainActivity.ShowToast("整理完毕");
			}
			return false;
		}
	};
	
	@Override
	public void dispose() {
		use.dispose();
		cleanUp.dispose();
		close.dispose();
		back.dispose();
		draw.dispose();
		for (LItem l : items) {
			if (l != null)
				l.dispose();
		}
		for (ICheck c:page){
			c.dispose();
		}
		selt.dispose();
	}

}
