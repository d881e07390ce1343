/*
 * Runs the daily check-in calendar. init reads how many days the current month has and today's
 * date, then lays out one reward item per day from RV.sign in a six-column grid. drawItems then
 * overlays a mark on each day from the 1st up to today, based on RV.User.sign. Tapping a day
 * checks the check-in rules and queues event on RV.rTask: its SEvent calls LActive.sign with the
 * 1-based day, and its EEvent redraws the marks on success.
 */
package game.mini_main;

import android.graphics.Bitmap;
import android.graphics.Rect;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IButton;
import meltera.rt.IParticle;
import meltera.rt.ISprite;

import game.data.DSgin;
import game.logic.LActive;
import game.logic.LItem;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.Calendar;
import java.util.Date;

/**************************************************************************
* 签到 
* JAVA_RES sign/sign1
* JAVA_RES sign/sign2
* JAVA_RES sign/sign_back
* JAVA_RES sign/break_0
* JAVA_RES sign/break_1
* JAVA_RES bling_small
***************************************************************************/
public class MSign extends MBase
{
	// ======================================================
	// @property 数据
	// ======================================================
	//蒙板,按钮，说明
	ISprite mask;
	ISprite back;
	IButton close;
	
	//bitmap
	Bitmap[] signBitmaps;

	int dayNow;//今天
	/**
	 * Zero-based day number; event reads it and signs day index+1, so it must not change between
	 * the click and the event running.
	 */
	int index;//被点击的
	ISprite[] top;
	LItem[] items;
	
	IParticle particle;
	
	// ======================================================
	// @property 函数
	// ======================================================
	public void init()
	{
		Date date=new Date();
		
		Calendar cal= Calendar.getInstance();
		cal.setTime(date);
		// The number of days in the current month sets the item count, so RV.sign must hold at
		// least that many entries (28 to 31).
		int MaxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayNow = cal.get(Calendar.DATE);
		// Defaults to today until an item is clicked.
		index=dayNow-1;
		
		items=new LItem[MaxDay];
		
		mask=RF.makerMask(999);
		mask.fade(0, 1, 20);
		back=new ISprite(RF.loadBitmap("sign/sign_back.png"));
		back.setZ(1000);
		back.setXY((480-back.width)/2, 
				(800-back.height)/2);
		close=new IButton(
				RF.loadBitmap("sign/break_0.png"),
				RF.loadBitmap("sign/break_1.png"));
		close.setZ(1001);
		close.setX(410);
		close.setY(back.y+10);
		
		//物品
		for(int i=0;i<MaxDay;i++){
			DSgin s=RV.sign.get(i);
			// Six items per row in 70px cells; for example i=7 gives column 1, row 1, so x=105 and
			// y=300. Each item gets its own z from 1020 upward.
			items[i]=new LItem(s.id,0,35+i%6*70,230+i/6*70,i+1020);
			items[i].drawNum(s.num);
		}
		signBitmaps=new Bitmap[]{
				RF.loadBitmap("sign/sign1.png"),
				RF.loadBitmap("sign/sign2.png")
		};
		
		drawItems();
		
		rund=true;
	}

	/**
	 * Called from init and again after a successful check-in; it disposes any previous particle
	 * and marks before rebuilding them.
	 */
	public void drawItems(){
		
		if(particle!=null){
			particle.dispose();
			particle=null;
		}
		
		if(top!=null){
			for(int i=0;i<top.length;i++){
				if(top[i]!=null)top[i].disposeMin();
			}
		}
		// One mark slot per day from the 1st through today; later days get no mark.
		top=new ISprite[dayNow];
		for(int i=0;i<top.length;i++){
			// This local shadows the field and always holds today's zero-based day, so the
			// particle rectangle covers today's cell; for dayNow=10 it is column 3, row 1, giving
			// the rect (235,295,300,350).
			int index=dayNow-1;
			// An unchecked today gets a sparkle particle instead of a sprite, so top[today-1]
			// stays null in that case.
			if(RV.User.sign[i]==0&&i==top.length-1){
				particle=new IParticle(new Bitmap[]{ 
						RF.loadBitmap("bling_small.png"),
				}, 10, 30, 0, null);
				particle.rect=new Rect(25+index%6*70,
						225+index/6*70,
						90+index%6*70,
						280+index/6*70);
				particle.setZ(1100);
			}
			else if(RV.User.sign[i]==0)top[i]=new ISprite(signBitmaps[1]);
			else top[i]=new ISprite(signBitmaps[0]);
			// Skips the slot left null when the particle was used.
			if(top[i]!=null){
				top[i].x=35+i%6*70;
				top[i].y=230+i/6*70;
				top[i].setZ(1050+i);
			}
		}
	}
	
	@Override
	public boolean update()
	{
		if (!rund)return false;
		
		if(particle!=null)particle.update();
		
		close.update();
		if(close.isClick()){
			dispose();
			return true;
		}
		
		for(int i=0;i<items.length;i++){
			if(items[i].isClick()!=null){
				index=i;
				int day=index+1;
				// Checks run in order: an earlier day without VIP level 5 shows a toast, an
				// already-checked day shows a toast, and a future day is ignored. Otherwise,
				// meaning today or an earlier day with VIP level 5 or higher, the check-in is
				// queued.
				if(day<dayNow&&RV.User.vipLevel<5){
					MainActivity.ShowToast("VIP5开启补签功能");
					break;
				}
				else if(RV.User.sign[index]==1){
					MainActivity.ShowToast("已签到");
					break;
				}
				else if(day>dayNow)break;
				RV.rTask.SetMainEvent(event);
			}
		}
		return true;
	}

	public void dispose()
	{
		back.dispose();
		close.dispose();
		mask.disposeMin();
		
		for(int i=0;i<items.length;i++){
			items[i].dispose();
		}
		
		// Entries can be null where today's particle replaced the sprite.
		for(int i=0;i<top.length;i++)
			if(top[i]!=null)top[i].disposeMin();
		
		if(particle!=null){
			particle.dispose();
			particle=null;
		}
		
		signBitmaps[0].recycle();
		signBitmaps[1].recycle();
		signBitmaps=null;
		top=null;
		items=null;
		rund=false;
	}
	
	RT.Event event=new RT.Event(){

		// Carries the LActive.sign result from SEvent over to EEvent.
		boolean succeeded;
		@Override
		public boolean SEvent()
		{
			succeeded=LActive.sign(index+1);
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if(succeeded){
				MainActivity.ShowToast("签到成功");
				drawItems();
			}
			return false;
		}
	};
	
}
