/*
 * Shows one letter as a modal panel and lets the player claim the items attached to it. init lays
 * out a mask, the letter background, a text layer with the title and message, one LItem per
 * attachment and a claim button. update is polled each frame and returns false once the panel is
 * closed. Closing disposes everything at once. Claiming queues an event on RV.rTask that reads the
 * letter on the server side under RV.letterLock and, only on success, removes it from RV.letters,
 * refreshes the parent MLetter list and closes this panel.
 */
package game.mini_main;

import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import game.data.DLetter;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class MLetterDetail extends MBase{
	
	ISprite back;
	ISprite draw;
	IButton close;
	IButton button;
	ISprite mask;
	DLetter letter;
	List<LItem> items;
	MLetter mLetter;
	
	public void init(MLetter ml,DLetter l){
		mLetter = ml;
		letter = l;
		mask = RF.makerMask(1999);
		mask.fade(0, 1, 20);
		back = new ISprite(RF.loadBitmap("letter/letter_back2.png"));
		back.setZ(2000);
		// Centers the background on a 480x800 screen, e.g. a 400-wide image gets x = 40.
		back.setXY((480-back.width)/2,(800-back.height)/2);
		
		close = new IButton(RF.loadBitmap("letter/break_0.png"),RF.loadBitmap("letter/break_1.png"));
		close.setZ(2001);
		close.setX(405);
		close.setY(back.y+9);
		
		draw = new ISprite(IBitmap.CBitmap(back.width, back.height));
		draw.setZ(2002);
		draw.x = back.x;
		draw.y = back.y;
		Paint p = new Paint();
		p.setTextSize(18);
		// The title's x offset is half the spare width, using a width measured with an 18px paint.
		int w = IFont.GetWidth(l.title,p);
		draw.drawText(RF.getSColor2()+"\\s[20]"+l.title, (back.width-w)/2, 10);
		draw.drawText(RF.getSColor2()+"\\s[16]"+l.msg, 30, 60,true,380);
		draw.updateBitmap();
		items = new ArrayList<LItem>();
		// Each attachment is "id,count" and entries are separated by "|"; an entry containing "e"
		// has it stripped and becomes type 1, otherwise type 0. For example, "e5,3|12,1" gives
		// item 5 (type 1) at x 50 with count 3, and item 12 (type 0) at x 120 with count 1, both
		// at y 442, with z 2010 and 2011.
		String[] sit = l.item.split("\\|");
		for(int i=0;i<sit.length;i++){
			if(sit[i].indexOf("e")!=-1){
				sit[i] = sit[i].replaceAll("e", "");
				String[] it = sit[i].split(",");
				LItem lt = new LItem(Integer.valueOf(it[0]),1,50+i*70,442,i+2010);
				lt.drawNum(Integer.valueOf(it[1]));
				items.add(lt);
			}else{
				String[] it = sit[i].split(",");
				LItem lt = new LItem(Integer.valueOf(it[0]),0,50+i*70,442,i+2010);
				lt.drawNum(Integer.valueOf(it[1]));
				items.add(lt);
			}
		}
		button = new IButton(RF.loadBitmap("letter/lingqu_0.png"),RF.loadBitmap("letter/lingqu_1.png"));
		button.setZ(2030);
		button.setX((480-button.width())/2);
		button.setY(590);
		rund = true;
	}
	
	public boolean update(){
		if(!rund) return false;
		close.update();
		if(close.isClick()){
			dispose();
			return true;
		}
		button.update();
		if(button.isClick()){
			// The panel stays open here; it is disposed only after the event reports success.
			RV.rTask.SetMainEvent(this.event);
			return true;
		}
		for(int i=0;i<items.size();i++){
			items.get(i).update();
		}
		return true;
	}
	
	public void dispose(){
		mask.disposeMin();
		back.dispose();
		close.dispose();
		draw.dispose();
		for(int i=0;i<items.size();i++){
			items.get(i).dispose();
		}
		button.dispose();
		rund = false;
	}
	
	/**
	 * SEvent waits in 100 ms sleeps until no other letter claim holds RV.letterLock, then takes
	 * the lock and stores readLetter's result. EEvent always releases the lock, and acts on the
	 * result only when it succeeded.
	 */
	RT.Event event = new RT.Event() {
		
		boolean succeeded;
		
		public boolean SEvent() {
			if(RV.letterLock){
				while(true){
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
					if(!RV.letterLock) break;
				}
			}
			RV.letterLock = true;
			this.succeeded = LUser.readLetter(letter.id);
			return false;
		}
		
		public boolean EEvent() {
			RV.letterLock = false;
			if(succeeded){
				MainActivity.ShowToast("信件领取成功");
				RV.letters.remove(letter);
				mLetter.updateLetter();
				dispose();
			}
			return false;
		}
	};
	
	
}
