/*
 * Shows a leaderboard panel with three tabs, each bound to one cached list: RV.rankA, RV.rankC or
 * RV.rankP. Choosing a tab sets oType and calls loadRank. loadRank redraws at once from a
 * non-empty cached list, or else queues an event that fetches that list with LUser.readRank and
 * redraws on success. updateRank rebuilds one row sprite per entry inside a scrolling viewport and
 * sets endPos, the scroll limit. update handles dragging and inertial scrolling before the close
 * button and tabs.
 */
package game.mini_main;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DRank;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class MRank extends MBase{
	
	ISprite back;
	ISprite draw;
	IButton close;
	List<ICheck> checks;
	IViewport viewport;
	ISprite[] rows;
	int endPos;
	int oType = 0;//排行榜类型：1对应rankC，2对应rankA，3对应rankP
	ISprite mask;
	
	/**
	 * 初始化排行榜
	 */
	public void init(){
		mask = RF.makerMask(999);
		mask.fade(0, 1, 20);
		
		back = new ISprite(RF.loadBitmap("rank/rank_back.png"));
		back.setZ(1000);
		back.setXY((480-back.width)/2,(800-back.height)/2);
		
		close = new IButton(RF.loadBitmap("rank/break_0.png"),RF.loadBitmap("rank/break_1.png"));
		close.setZ(1001);
		close.setX(410);
		close.setY(back.y+10);
		
		checks = new ArrayList<ICheck>();
		for(int i=0;i<3;i++){
			// Tab 0 starts selected, and all checks share the same list, so they act as one group.
			// Tabs 0, 1 and 2 map to oType 2, 1 and 3.
			ICheck c = new ICheck(RF.loadBitmap("rank/rank"+(i+1)+"_1.png"),RF.loadBitmap("rank/rank"+(i+1)+"_0.png"),"",null,i==0);
			c.setZ(i+1002);
			c.setX(back.x+18+i*95);
			c.setY(back.y+75);
			checks.add(c);
			c.setOtherCheck(checks);
		}
		
		draw = new ISprite(IBitmap.CBitmap(back.width, 30));
		draw.setZ(1030);
		draw.x = back.x;
		draw.y = back.y+110;
		
		// The viewport starts 147 px below the panel top and leaves 185 px of the panel height for
		// the header and border.
		viewport = new IViewport(back.x,back.y+147,back.width,back.height-185);
		viewport.setZ(1020);
		
		// The initial oType of 2 matches tab 0, which starts selected.
		oType = 2;
		loadRank();
		rund = true;
	}
	
	/**
	 * 加载排行榜
	 */
	public void loadRank(){
		// Each load scrolls back to the top.
		viewport.oy = 0;
		switch(oType){
		case 1:
			if(RV.rankC!=null&&RV.rankC.size()>0){
				updateRank();
				break;
			}
			RV.rTask.SetMainEvent(event);
			break;
		case 2:
			if(RV.rankA!=null&&RV.rankA.size()>0){
				updateRank();
				break;
			}
			RV.rTask.SetMainEvent(event);
			break;
		case 3:
			if(RV.rankP!=null&&RV.rankP.size()>0){
				updateRank();
				break;
			}
			RV.rTask.SetMainEvent(event);
			break;
		}
	}
	
	/**
	 * SEvent reads oType when it runs, so it fetches whichever list is selected at that moment.
	 */
	RT.Event event = new RT.Event() {
		
		boolean succeeded;
		
		public boolean SEvent() {
			this.succeeded = LUser.readRank(oType);
			return false;
		}
		
		public boolean EEvent() {
			if(this.succeeded){
				updateRank();
			}
			return false;
		}
	};
	
	/**
	 * 刷新排行榜
	 */
	public void updateRank(){
		List<DRank> ranks = null;
		if(oType==1)
			ranks = RV.rankC;
		else if(oType==2)
			ranks = RV.rankA;
		else if(oType==3)
			ranks = RV.rankP;
		// Old rows are disposed before rebuilding, so switching tabs does not stack sprites in the
		// viewport.
		if(rows!=null){
			for(int i=0;i<rows.length;i++){
				rows[i].dispose();
				rows[i] = null;
			}
			rows = null;
		}
		// When oType matches no list, ranks stays null; the old rows are cleared and the header is
		// left as it was.
		if(ranks!=null){
			
			draw.clearBitmap();
			draw.drawText(RF.getSColor2()+"\\s[16]名次",30,0);
			draw.drawText(RF.getSColor2()+"\\s[16]昵称",160,0);
			if(oType==1)
				draw.drawText(RF.getSColor2()+"\\s[16]钻石",320,0);
			else if(oType==2)
				draw.drawText(RF.getSColor2()+"\\s[16]星实力",320,0);
			draw.updateBitmap();
			
			Bitmap bb1 = RF.loadBitmap("rank/rank_bar1.png");
			Bitmap bb2 = RF.loadBitmap("rank/rank_bar2.png");
			rows = new ISprite[ranks.size()];
			for(int i=0;i<rows.length;i++){
				ISprite s = new ISprite(IBitmap.CBitmap(bb1.getWidth(), bb1.getHeight()),viewport);
				DRank r = ranks.get(i);
				// The current user's row uses the second bar image.
				if(r.uid==RV.User.uid)
					s.drawBitmap(bb2, 0, 0, false);
				else
					s.drawBitmap(bb1, 0, 0, false);
				// The top three ranks get a medal image; lower ranks are drawn as plain numbers.
				if(r.rank<=3){
					s.drawBitmap(RF.loadBitmap("rank/no"+(r.rank)+".png"), 10, 5,true);
				}else{
					s.drawText(RF.getSColor2()+"\\s[20]"+(r.rank),13,12);
				}
				s.drawBitmap(RF.loadBitmap("vip/vip"+r.vipLevel+".png"), 70, 20,true);
				s.drawText(RF.getSColor2()+"\\s[23]"+r.name,130,15);
				if(oType<3)
					s.drawText(RF.getSColor2()+"\\s[16]"+r.num, 300, 18);
				s.updateBitmap();
				s.x = 16;
				s.y = i*64;
				s.setZ(i);
				rows[i] = s;
			}
			// Rows are 64 px apart, so 20 rows in a 500 px viewport give endPos 1280-500 = 780.
			// With fewer rows than fit, endPos goes negative.
			endPos = rows.length*64-viewport.height;
		}
	}
	
	public boolean update(){
		if(!rund) return false;
		// When scrolling consumes the frame, the close button and tabs are skipped.
		if(RF.move_bar(viewport, endPos)) return true;
		if(RF.auto_bar(viewport, endPos)) return true;
		close.update();
		if(close.isClick()){
			dispose();
			return true;
		}
		for(int i=0;i<checks.size();i++){
			checks.get(i).update();
			// Every update in which a tab's mouseOn is set switches oType and calls loadRank.
			if(checks.get(i).mouseOn){
				if(i==0)
					oType = 2;
				else if(i==1)
					oType = 1;
				else if(i==2)
					oType = 3;
				loadRank();
			}
		}
		return true;
	}
	
	public void dispose(){
		mask.disposeMin();
		back.dispose();
		close.dispose();
		for(int i=0;i<checks.size();i++){
			checks.get(i).dispose();
		}
		if(rows!=null){
			for(int i=0;i<rows.length;i++){
				rows[i].dispose();
				rows[i] = null;
			}
			rows = null;
		}
		draw.dispose();
		checks.clear();
		viewport.dispose();
		checks = null;
		rund = false;
	}

}
