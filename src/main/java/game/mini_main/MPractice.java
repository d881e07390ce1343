/*
 * Shows the practice panel, where the player starts and stops timed practice, buys extra time with
 * gems and levels up from the experience earned. init picks the play button's state from
 * RV.User.doStudy and the remaining time. update is called each frame. The message box and
 * level-up dialog take input first; after them come the purchase confirmation, a pending level-up,
 * the text refresh, then the close, add and play buttons. Server calls run as RT.Event objects
 * queued on RV.rTask, and their EEvent halves switch the button, animation and type to match the
 * result.
 */
package game.mini_main;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.ISprite;

import game.logic.LUser;
import game.mini_other.MLevelUp;
import game.mini_other.MMessageBox;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

public class MPractice extends MBase{
	
	ISprite back;
	ISprite draw;
	IButton close;
	ISprite person;
	Bitmap[] buttonBitmaps;
	IButton play;
	IButton add;
	/**
	 * 1 means the next play click starts practice; 2 means it stops or finishes it. The value is
	 * also passed to LUser.study.
	 */
	int type;//当前播放的按钮
	IParticle particle;
	int wait;
	MMessageBox messageBox;
	MLevelUp mLevelUp;
	boolean isLevelUp;
	ISprite mask;
	
	/**
	 * 初始化练习面板
	 */
	public void init(){
		rund = true;
		
		mask = RF.makerMask(999);
		mask.fade(0, 1, 20);
		
		back = new ISprite(RF.loadBitmap("practice/lianxi_back.png"));
		back.setZ(1000);
		back.setXY((480-back.width)/2,(800-back.height)/2);
		
		close = new IButton(RF.loadBitmap("practice/break_0.png"),RF.loadBitmap("practice/break_0.png"));
		close.setZ(1001);
		close.setX(405);
		close.setY(back.y+15);
		
		draw = new ISprite(IBitmap.CBitmap(446, 661));
		draw.setZ(1002);
		draw.x = back.x;
		draw.y = back.y;
		updateDraw();
		
		person = new ISprite(RF.loadBitmap("practice/ren.png"));
		person.x = 160;
		person.y = 280;
		person.setZ(1100);
		person.yy = 182;
		
		buttonBitmaps = new Bitmap[]{
			RF.loadBitmap("practice/kaishi_0.png"),
			RF.loadBitmap("practice/kaishi_1.png"),
			RF.loadBitmap("practice/zhongzhi_0.png"),
			RF.loadBitmap("practice/zhongzhi_1.png"),
			RF.loadBitmap("practice/wancheng_0.png"),
			RF.loadBitmap("practice/wancheng_1.png")
		};
		// Elapsed practice time is RV.time minus the start mark in study[0]; study[1] holds the
		// total allowance.
		int time = (int) (RV.time-RV.User.study[0]);
		Bitmap[] b = new Bitmap[2];
		// doStudy 0 shows the start button. doStudy 1 with time left shows the stop button. Any
		// other case, including doStudy 1 with the allowance used up, shows the finish button.
		// Both of the last two set type 2.
		if(RV.User.doStudy==0){
			b[0] = buttonBitmaps[0];
			b[1] = buttonBitmaps[1];
			type = 1;
		}else if(RV.User.doStudy==1&&RV.User.study[1]-time>0){
			b[0] = buttonBitmaps[2];
			b[1] = buttonBitmaps[3];
			type = 2;
		}else{
			b[0] = buttonBitmaps[4];
			b[1] = buttonBitmaps[5];
			type = 2;
		}
		play = new IButton(b[0],b[1]);
		play.setZ(1020);
		play.setX((480-play.width())/2);
		play.setY(650);
		// Resumes the swinging animation when practice is already running as the panel opens.
		if(type==2) doPlay();
		wait = 60;
		
		add = new IButton(RF.loadBitmap("practice/add_0.png"),RF.loadBitmap("practice/add_1.png"));
		add.setZ(1030);
		add.setX(325);
		add.setY(178);
		
		messageBox = new MMessageBox();
		mLevelUp = new MLevelUp();
		
		particle = new IParticle(new Bitmap[]{
				RF.loadBitmap("practice/m1.png"),
				RF.loadBitmap("practice/m2.png"),
				RF.loadBitmap("practice/m3.png"),
				RF.loadBitmap("practice/m4.png"),
				RF.loadBitmap("practice/m5.png")
		}, 12, 120, 1, null);
		particle.setZ(1080);
		particle.x = 215;
		particle.y = 350;
		particle.radii = 200;
	}
	
	/**
	 * 画图
	 */
	public void updateDraw(){
		draw.clearBitmap();
		int time = 0;
		// While practising, the remaining time is the allowance minus elapsed time, clamped to 0
		// below. Otherwise the whole allowance is shown.
		if(RV.User.doStudy==1)
			time = (int) (RV.User.study[1]-(RV.time-RV.User.study[0]));
		else
			time = RV.User.study[1];
		if(time<0) time = 0;
		draw.drawText(RF.getSColor2()+"\\s[20]剩余练习时间：\\c[0,255,0]"+RF.makerTimeAll(time),80,110);
		if(RV.User.doStudy==1){
			int r = RV.User.level*2;
			if(r==0) r=1;
			// Elapsed time is capped at the allowance, and each full 60 units earn level*2
			// experience (at least 1). For example, level 5 with 1500 elapsed gives 1500/60 = 25,
			// times 10, which is 250.
			int t = (int) ((RV.time-RV.User.study[0])<=RV.User.study[1]?(RV.time-RV.User.study[0]):RV.User.study[1]);
			int exp = t/60*r;//基础经验
			String exp2 = "";
			// The VIP bonus is the whole base at level 13 or above, half at 12, 20% at 8 to 11,
			// and 5% at 6 to 7, shown only if nonzero; below 6 there is no bonus. With a base of
			// 250 these give +250, +125, +50 and +12.
			if(RV.User.vipLevel>=13)
				exp2 =" +("+exp+") ";
			else if(RV.User.vipLevel>=12){
				int e = (int) ((float)exp*0.5f);
				exp2 =" +("+e+") ";
			}else if(RV.User.vipLevel>=8){
				int e = (int) ((float)exp*0.2f);
				exp2 =" +("+e+") ";
			}else if(RV.User.vipLevel>=6){
				int e = (int) ((float)exp*0.05f);
				if(e>0) 
					exp2 =" +("+e+") ";
			}
			Paint p = new Paint();
			p.setTextSize(16);
			String str = "累计获得经验:"+exp+exp2+"点";
			// The line is centered using str's width at 16px, while the string drawn differs in
			// its label and color codes.
			int w = IFont.GetWidth(str, p);
			
			draw.drawText("\\s[16]预计获得经验:\\c[0,255,0]"+exp+"\\c[255,0,234]"+exp2+"\\c[255,255,255]点", (back.width-w)/2, 627,2,IColor.Black());
		}
		draw.updateBitmap();
	}
	
	/**
	 * 更新界面
	 */
	public boolean update(){
		if(!rund) return false;
		// While either dialog reports it is handling input, nothing else on the panel reacts.
		if(messageBox.update()) return true;
		if(mLevelUp.update()) return true;
		if(messageBox.status==1){
			// Resetting status means one confirmation triggers only one purchase.
			messageBox.status = -1;
			// A purchase costs studyTimes*100 gems; for example, the third purchase of the day
			// (studyTimes 2) needs 200.
			if(RV.User.gem<RV.User.studyTimes*100){
				MainActivity.ShowToast("钻石不足");
				return true;
			}
			RV.rTask.SetMainEvent(addE);
		}
		if(RV.User.doStudy==1) particle.update();
		// Level-up is flagged by the study event and consumed here, so oEvent is queued only once
		// per flag.
		if(isLevelUp){
			isLevelUp = false;
			RV.rTask.SetMainEvent(oEvent);
		}
		// updateDraw runs whenever wait equals 60; wait is set to 60 in init and reset to 60 here
		// once it is zero or below.
		if(wait<=0) wait = 60;
		if(wait==60) updateDraw();
		close.update();
		if(close.isClick()){
			dispose();
			return true;
		}
		add.update();
		if(add.isClick()){
			messageBox.init("是否花费"+(RV.User.studyTimes*100)+"钻石\n兑换30分钟练习时间？"+"\\n\\n今日已兑换"+RV.User.studyTimes+"次");
			return true;
		}
		play.update();
		if(play.isClick()){
			// This check blocks every play click while study[1] <= 0, whether it would start or
			// stop practice.
			if(RV.User.study[1]<=0){
				MainActivity.ShowToast("练习时间已用尽");
				return true;
			}
			RV.rTask.SetMainEvent(study);
		}
		return true;
	}
	
	
	public void doPlay(){
		person.actionLoop = true;
		// Loops a swing of +7 and then -7 over 40 frames each, with a 40-frame pause after each.
		person.addAction(IPlane.action.rotate, 7, 40);
		person.addAction(IPlane.action.wait, 40);
		person.addAction(IPlane.action.rotate, -7, 40);
		person.addAction(IPlane.action.wait, 40);
	}
	
	public void endPlay(){
		person.endAction();
		person.rotateTo(0, 1);
	}
	
	
	RT.Event study = new RT.Event() {
		
		boolean succeeded;
		
		public boolean SEvent() {
			this.succeeded = LUser.study(type);
			return false;
		}
		
		public boolean EEvent() {
			if(this.succeeded){
				// Stopping restores the start button. It also flags a level-up when experience has
				// reached the maximum.
				if(type==2){
					MainActivity.ShowToast("已结束练习");
					play.setBitmap(buttonBitmaps[0], buttonBitmaps[1], false);
					type=1;
					endPlay();
					if(RV.User.expNow>=RV.User.expMax) isLevelUp = true;
				}else if(type==1){
					play.setBitmap(buttonBitmaps[2], buttonBitmaps[3], false);
					type=2;
					doPlay();
				}
			}
			return false;
		}
	};
	
	RT.Event addE = new RT.Event() {
		
		boolean succeeded;
		
		public boolean SEvent() {
			this.succeeded = LUser.studyAdd();
			return false;
		}
		
		public boolean EEvent() {
			if(this.succeeded){
				MainActivity.ShowToast("增加练习时间30分钟");
			}
			return false;
		}
	};
	
	RT.Event oEvent = new RT.Event() {
		boolean succeeded;
		public boolean SEvent() {
			this.succeeded = LUser.levelUp();
			return false;
		}
		public boolean EEvent() {
			if(this.succeeded){
				mLevelUp.init(new int[]{162,4,40,80,3,6,10,10});
			}
			return false;
		}
	};
	
	public void dispose(){
		rund = false;
		mask.disposeMin();
		draw.dispose();
		back.dispose();
		close.dispose();
		person.dispose();
		play.dispose();
		add.dispose();
		particle.dispose();
	}

}
