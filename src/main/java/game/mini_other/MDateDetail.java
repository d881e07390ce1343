/*
 * Shows a dating-chapter detail panel over a mask, with its text drawn once into an off-screen
 * sprite and buttons to close it, open the MDateRember list panel, or start a date. init builds
 * every sprite and must run before update. update passes input first to the nested MDateRember,
 * which blocks the rest of this panel while it runs. Starting a date goes through the start event,
 * whose end step replaces the current scene with a story taken from the chapter.
 */
package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Rect;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IParticle;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DMFrame;
import game.data.DTaskItem;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SDate;
import game.scene.SStory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MDateDetail extends MBase {

	ISprite mask,draw,back;
	IButton close,rember,go;
	IParticle particle;
	DMFrame.Chap chap;
	SDate scene;
	List<LItem> items;
	MDateRember mDateRember;
	
	public void init(SDate scene,DMFrame.Chap chap){
		this.scene = scene;
		this.chap = chap;
		
		mask = RF.makerMask(999);
		mask.fade(0f, 1f, 20);
		
		back = new ISprite(RF.loadBitmap("date/date_back2.png"));
		back.setZ(1001);
		back.setXY((480-back.width)/2, (800-back.height)/2);
		
		close = new IButton(RF.loadBitmap("date/break_0.png"),
					RF.loadBitmap("date/break_1.png"));
		close.setZ(1002);
		close.setX(400);
		close.setY(back.y+15);
		
		rember = new IButton(RF.loadBitmap("date/lovestory_0.png"),
				RF.loadBitmap("date/lovestory_1.png"));
		rember.setX(back.x+30);
		rember.setY(back.y+90);
		rember.setZ(1003);
		
		go = new IButton(RF.loadBitmap("date/godate_0.png"),
				RF.loadBitmap("date/godate_1.png"));
		go.setZ(1004);
		go.setX((480-go.width())/2);
		go.setY(back.y+480);
		
		draw = new ISprite(IBitmap.CBitmap(back.width, back.height));
		draw.x = back.x; draw.y = back.y;
		DTaskItem dat = RV.User.findDate(chap.index);
		// Integer percentage out of 9 entries, e.g. 4 collected ids give 400/9 = 44%.
		int g = dat.mids.length*100/9;
		draw.drawText(RF.getSColor2()+"\\s[14]恋爱日记收集率:"+g+"%", 30, 180);
		draw.drawText(RF.getSColor2()+
				"\\s[16]今日剩余约会次数："+RV.User.dateTimes+"次", 180, 125);
		draw.drawText("\\c[255,0,234]\\s[16]VIP6以上可增加额外约会次数", 180, 150);
		draw.drawText(RF.getSColor2()+"\\s[16]经验值："+RV.User.level*24, 30, 260);
		draw.drawText(RF.getSColor2()+"\\s[16]好感值：1星获得2点；2星获得3点；3星获得5点", 30, 284);
		draw.updateBitmap();
		draw.setZ(1010);
		
		items = new ArrayList<LItem>();
		if(chap!=null){
			DMFrame.data da = chap.list.get(0);
			// Each comma-separated entry reads as id:count and only the id is used; an "e" prefix
			// selects type 1, so "e12:3" gives LItem(12, 1, ...) and "7" gives LItem(7, 0, ...),
			// placed 75 pixels apart from x 50 with rising z.
			if(da.item.length()>0){
				String[] is = da.item.split(",");
				for (int i = 0; i < is.length; i++) {
					String id = is[i].split(":")[0];
					if(id.substring(0,1).equals("e")) {
						int d = Integer.valueOf(id.substring(1));
						items.add(new LItem(d, 1, 50+i*75, 500, 1030+i));
					}else{
						int d = Integer.valueOf(id);
						items.add(new LItem(d, 0, 50+i*75, 500, 1030+i));
					}
				}
			}
		}
		
		mDateRember = new MDateRember();
		
		particle = new IParticle(new Bitmap[]{RF.loadBitmap("bling_small.png")}, 
				5, 30, 0,null); 
		// Sparkles are confined to the rectangle of the rember button.
		particle.rect = new Rect(rember.getX(), rember.getY(),
				rember.getX()+rember.width(), rember.getY()+rember.height());
		particle.setZ(1020);
		
		rund = true;
	}
	
	@Override
	public boolean update() {
		if(!rund) return false;
		
		particle.update();
		
		// While the nested panel runs it takes all input, and this panel's buttons and items stay
		// idle.
		if(mDateRember.update()) return true;
		
		close.update();
		if(close.isClick()){
			dispose();
			return true;
		}
		
		rember.update();
		if(rember.isClick()){
			mDateRember.init(chap);
			return true;
		}
		
		go.update();
		if(go.isClick()){
			// A full bag blocks a date before the remaining date count is checked.
			if(RV.User.item.size()>=RV.User.itemMax){
				MainActivity.ShowToast("背包里东西太多了，背着这么大的包没办法和灿灿约会啊，清理一下再来吧");
			}else{
				if(RV.User.dateTimes>0)
					RV.rTask.SetMainEvent(start);
				else
					MainActivity.ShowToast("约会次数不足");
			}
			return true;
		}else {
			for(LItem item : items){
				item.update();
			}
		}
		
		return true;
	}
	
	/**
	 * SEvent stores whether LUser.goDate succeeded. EEvent acts only on success: it disposes the
	 * scene and this panel, then switches to a story chosen uniformly from chap.list, where
	 * nextInt gives an index from 0 to size minus 1.
	 */
	RT.Event start = new RT.Event() {
		boolean dated;
		@Override
		public boolean SEvent(){
			dated = LUser.goDate();
			return false;
		}
		@Override
		public boolean EEvent(){
			if(dated){
				RV.isDate=true;
				MainActivity.ShowToast("已消耗1次约会次数");
				scene.dispose();
				MDateDetail.this.dispose();
				Random r = new Random();
				int index = r.nextInt(chap.list.size());
				IVal.scene = new SStory(chap.list.get(index));
			}
			return false;
		}
	};

	public void dispose() {
		back.dispose();
		close.dispose();
		mask.disposeMin();
		rember.dispose();
		draw.dispose();
		for (LItem l : items) {
			l.dispose();
		}
		items.clear();
		go.dispose();
		particle.dispose();
		rund = false;
	}

}
