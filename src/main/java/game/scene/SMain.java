/*
 * The game's main hub screen. Init loads the background, header, player status panel and the
 * buttons, giving each button a hidden badge sprite with the same tag. It also creates the
 * in-scene dialogs and queues any tutorial hint. Each frame, update scrolls the clouds, repaints
 * the header text on a timer and refreshes badge visibility. It then hands input, in a fixed
 * order, to the touch layer, the dialogs, pending global flags, the message box and finally the
 * buttons, ending the frame at the first one that takes it. Leaving for another scene always calls
 * dispose() before assigning IVal.scene.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DDayTask;
import game.data.DEquip;
import game.data.DNotice;
import game.data.DTask;
import game.logic.LActive;
import game.logic.LTitle;
import game.logic.LTv;
import game.logic.LVip;
import game.mini_main.MDFirstPay;
import game.mini_main.MFirstPay;
import game.mini_main.MLb;
import game.mini_main.MLetter;
import game.mini_main.MPractice;
import game.mini_main.MRank;
import game.mini_main.MSet;
import game.mini_main.MSign;
import game.mini_main.MTask;
import game.mini_other.MMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SMain extends SBase {

	MLetter mLetter;
	MSet mSet;
	MSign mSign;
	MFirstPay mPay;
	MMessageBox messageBox;
	MDFirstPay mdPay;
	MPractice mPractice;
	MTask mTask;
	MLb mLb;
	MRank mRank;
	
	/**
	 * Two copies of the same cloud image start 1260 pixels apart and are scrolled and wrapped in
	 * update.
	 */
	ISprite[] cloud;
	
	ISprite top;
	ISprite back;
	ISprite draw;
	
	/**
	 * Clips status3 so only part of the experience fill shows; updateDraw moves its y and oy
	 * together from the player's experience.
	 */
	IViewport exp;	
	IViewport mainView;
	
	LTv lTv;
	
	/**
	 * Filled only by makeMainButton and makeFButton, and every button gets a badge in points with
	 * the same tag; fb, updatePoint and buttonsUpdate all dispatch on these tag strings.
	 */
	List<IButton> buttons;
	List<ISprite> points;
	
	/**
	 * Frames left before the next header repaint; starting at 0 makes the first update repaint at
	 * once.
	 */
	int drawtime;
	int dayNow;
	/**
	 * Set from messageBox.mark just before the exchange event is posted: 1 for energy, 2 for
	 * coins.
	 */
	int exchangeType;
	
	ISprite status1;
	ISprite status2;
	ISprite status3;
	ISprite status4;
	ISprite face;
	ISprite level;
	
	LVip vip;
	LTitle title;
	/**
	 * Posted through RV.rTask.SetMainEvent: SEvent calls LActive.exchange with exchangeType and
	 * keeps the result, and EEvent uses that stored result to decide on the success toast, so
	 * exchangeType must be set before posting.
	 */
	RT.Event exchange = new RT.Event() {
		boolean exchangeOk;
		@Override
		public boolean SEvent() {
			exchangeOk = LActive.exchange(exchangeType);
			return false;
		}
		@Override
		public boolean EEvent() {

			if(exchangeOk){
				MainActivity.ShowToast("兑换成功");
			}
			return false;
		}
	};
	/**
	 * equipStr and equipType are parallel and must stay the same length, since updatePoint reads
	 * both with one index; "7s" and "8s" map to slot types 7 and 8.
	 */
	String[] equipStr;
	int[] equipType;
	/**
	 * Cooldown before the lottery badge shows, indexed by the draw count lb[0] and compared with
	 * RV.time - lb[1]; for example, lb[0] = 2 needs more than 600 to pass.
	 */
	int[] labaTime;
	@Override
	public void Init() {
		// Past level 10 the tutorial is turned off and saved at once, so none of the hint steps
		// below can fire.
		if(RV.User.level >10 && RV.save.teachIndex != 0){
			RV.save.teachIndex = 0;
			RV.save.Save();
		}
		// The saved music setting is scaled by 60 to give the BGM volume.
		IAudio.StartBGM("music/mainbgm.mp3", RV.save.music*60);

		equipStr = new String[]{"1","2","3","4","5","6","7","8","7s","8s"};
		equipType = new int[]{1,2,3,4,5,6,7,8,7,8};
		labaTime = new int[]{0,5*60,10*60,20*60,1*60*60,2*60*60}; 
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		
		cal.setTime(date);
		// Ranges 1–31 and is read as sign[dayNow-1]. It is set only here, so it does not roll over
		// at midnight while this scene stays open.
		dayNow = cal.get(Calendar.DAY_OF_MONTH); 
		
		back = new ISprite(
				RF.loadBitmap("main/bg.jpg")
				);

		mainView = new IViewport(0,0,back.width,back.height);
		mainView.setZ(2);

		buttons = new ArrayList<IButton>();
		
		top = new ISprite(
				RF.loadBitmap("main/top_bar.png")
				);
		top.setZ(3);
		
		// A 480x300 canvas at z 100 that holds all header text; updateDraw clears and repaints it.
		draw = new ISprite(IBitmap.CBitmap(480, 300));
		draw.setZ(100);
		
		
		status1 = new ISprite(RF.loadBitmap("main/mine_back.png"));
		status1.setZ(4);
		status1.y = top.height + 5;
		
		
		exp = new IViewport(0,top.height + 5,110,98);
		exp.setZ(6);
		
		status2 = new ISprite(RF.loadBitmap("main/mine_middle1.png"));
		status2.setZ(5);
		status2.y = top.height + 5;
		
		// Drawn inside the exp viewport rather than on its own, which is what makes the experience
		// bar fill partially.
		status3 = new ISprite(RF.loadBitmap("main/mine_middle2.png"),exp);
		
		status4 = new ISprite(RF.loadBitmap("main/mine_mini.png"));
		status4.setZ(7);
		status4.y = top.height + 5;
		
		face = new ISprite(RF.userFace(2));
		face.setZ(8);
		face.y = top.height + 12;
		
		level = new ISprite(RF.loadBitmap("main/level_bar.png"));
		level.setZ(9);
		level.y = top.height + 9;
		
		vip = new LVip(RV.User.vipLevel,110,level.y + 4,20);	
		title = new LTitle(RV.User.title,115,level.y + 27,20);
		
		points = new ArrayList<ISprite>();

		this.makeMainButton("main/add", 126, 6, 10, "gem",null);
		this.makeMainButton("main/add", 283, 6, 10, "money",null);
		this.makeMainButton("main/add", 439, 6, 10, "energy",null);
		
		// The tag is spelled "sgin" and has to match that spelling in updatePoint and
		// buttonsUpdate.
		this.makeFButton("main/1", 261, 45, 50, "sgin"); //签到
		this.makeFButton("main/2", 333, 45, 50, "daypay");
		this.makeFButton("main/3", 405, 45, 50, "pay"); //充值
		
		this.makeFButton("main/4", 405, 118, 50, "laba"); //每日抽奖
		this.makeFButton("main/5", 405, 191, 50, "rank"); //排行榜
		this.makeFButton("main/6", 405, 261, 50, "set"); //设置
		
		this.makeFButton("main/7", 8, 146, 50, "task"); //每日任务
		this.makeFButton("main/8", 83, 146, 50, "letter"); //信箱
		this.makeFButton("main/9", 159, 146, 50, "fpay");
		
		this.makeFButton("main/10", 8, 218, 50, "activity"); //活动
		this.makeFButton("main/13", 405, 516, 50, "fenjie"); //打开分解
		
		this.makeFButton("main/11", 405, 589, 50, "equip");
		this.makeFButton("main/12", 405, 662, 50, "items");
		
		// These buttons get z 10 to 15 so their badges (z + 2) sit above neighbouring buttons.
		this.makeMainButton("main/mission", 45, 530,10,"mission",null);
		this.makeMainButton("main/pk", 130, 255,11,"pk",null);
		this.makeMainButton("main/date", 180, 410,12,"date",null);
		this.makeMainButton("main/practice", 215, 545,13,"study",null);
		this.makeMainButton("main/store", 310, 305,14,"store",null);
		this.makeMainButton("main/notice", 5, 410,15,"notice",null);
		Bitmap cloudBitmap = RF.loadBitmap("main/cloud.png");
		cloud = new ISprite[2];
		for(int i = 0 ;i < cloud.length ; i++){
			cloud[i] = new ISprite(cloudBitmap);
			cloud[i].setZ(2);
			cloud[i].x = i*1260;
			cloud[i].y = 30;
		}
        
        lTv = new LTv();
        
        mPay = new MFirstPay();
        mSign = new MSign();
        
        mdPay = new MDFirstPay();
        mPractice = new MPractice();
        mLetter = new MLetter();
		messageBox = new MMessageBox();
		mLb = new MLb();
		mRank = new MRank();
		mSet = new MSet();
		mTask = new MTask();
		drawtime = 0;
		
		// Tutorial hints point at buttons found by fb, so these checks must come after every
		// button is created; a missing tag would pass null.
		if(RV.save.teachIndex == 1){
			RV.teach.addTask(RV.User.name, "点击\\c[255,0,0]开始星途\\c[255,202,127]来看看是谁发过来的短信吧~", fb("mission"));
		}
		if(RV.save.teachIndex == 11){
			RV.teach.addTask("秋天", "点击\\c[255,0,0]“商城”\\c[255,202,127]。", fb("store"));
		}

		if(RV.save.teachIndex == 17){
			RV.teach.addTask("秋天", "点击\\c[255,0,0]人物\\c[255,202,127]。", fb("equip"));
		}

		if(RV.save.teachIndex == 32){
			RV.teach.addTask("秋天", "现在就要教你比赛流程啦~点击开始星途。", fb("mission"));
		}
		if(RV.save.teachIndex == 46){
			RV.teach.addTask("秋天", "点击进入\\c[255,0,0]回收小站\\c[255,202,127]。", fb("fenjie"));
		}
		if(RV.save.teachIndex == 53){
			RV.teach.addTask("秋天", "点击进入\\c[255,0,0]商城\\c[255,202,127]。", fb("store"));
		}
		if(RV.save.teachIndex == 58){
			RV.teach.addTask("秋天", "点击\\c[255,0,0]背包\\c[255,202,127]。", fb("items"));
		}
		if(RV.save.teachIndex == 62){
			RV.teach.addTask("秋天", "点击进入人物界面。", fb("equip"));
		}
		if(RV.save.teachIndex == 73){
			RV.teach.addTask("秋天", "马上就要开始正式比赛了，让我们加油吧。", fb("mission"));
			// The final step turns the tutorial off after queuing its hint; the change is not
			// saved here.
			RV.save.teachIndex = -1;
		}
	}
	
	
	/**
	 * Linear search over buttons that returns the first button with the tag, or null when none
	 * matches.
	 */
	public IButton fb(String tag){

		for(IButton b : buttons){
			if(b.tag.equals(tag))
				return b;
		}
		
		return null;
	}

	/**
	 * Sets cloud to null and clears buttons and points, so update must not run again on this scene
	 * after dispose.
	 */
	@Override
	public void dispose() {
	
		top.dispose();
		back.dispose();
		draw.dispose();
		mainView.dispose();

		for(IButton b : buttons)
			b.dispose();
		
		buttons.clear();
		int i = 0;
		for(i = 0 ; i <points.size(); i++){
			points.get(i).disposeMin();
		}
		for(i = 0 ;i < cloud.length; i++){
			cloud[i].dispose();
		}
		
		cloud = null;
			
		points.clear();
		
		vip.dispose();
		title.dispose();
		status1.dispose();
		status2.dispose();
		status3.dispose();
		status4.dispose();
		face.dispose();
		level.dispose();
		exp.dispose();
		lTv.dispose();
	}

	@Override
	public void update() {
		
		
		// Each cloud moves one pixel per frame and jumps back to 1260 once it passes -1474; one
		// starting at 0 wraps after 1475 frames.
		for(int i = 0 ;i < cloud.length ; i++){
			cloud[i].x--;
			
			if(cloud[i].x < -1474){
				cloud[i].x = 1260;
			}
		}
		
		this.updateDraw();
		this.updatePoint();
		
		
		// From here the order of input handlers matters: when one returns true the frame ends, so
		// the handlers after it, and the buttons, see no input.
		if(RF.updateTouch())
			return ;

		if(mPay.update())
			return ;
		if(mPractice.update())
			return ;
		if(mdPay.update())
			return ;
		if(mSign.update())
			return ;
		if(mLb.update())
			return ;
		
		if(mLetter.update())
			return ;
		if(mRank.update())
			return ;
		if(mSet.update())
			return ;
		if(mTask.update())
			return ;

		
		// Both pay flags are cleared before leaving so they are not acted on again.
		if(mPay.isGoPay || RV.isShowPay){
			mPay.isGoPay = false;
			RV.isShowPay = false;
			dispose();
			IVal.scene = new SPay();
			return ;
		}
		
		if(RV.isRank){
			RV.isRank = false;
			mRank.init();
			return ;
		}
		
		lTv.update();
		
		// Result codes from the task dialog: 1–5, 7 and 8 switch scenes (4 and 8 both open the
		// shop), while 6 opens the practice dialog in place. rtype is reset to 0 afterwards so
		// each code is handled once.
		if(mTask.rtype > 0){
			if(mTask.rtype == 1){				
				dispose();
				IVal.scene = new SMisSelect();
			}else if(mTask.rtype == 2){
				dispose();
				IVal.scene = new SDate();
			}else if(mTask.rtype == 3){
				dispose();
				IVal.scene = new SPVP(0);
			}else if(mTask.rtype == 4){
				dispose();
				IVal.scene = new SShop();
			}else if(mTask.rtype == 5){
				dispose();
				IVal.scene = new SNotice();
			}else if(mTask.rtype == 6){
				mPractice.init();
			}else if(mTask.rtype == 7){
				dispose();
				IVal.scene = new SEquip(0,RV.User);
			}else if(mTask.rtype == 8){
				dispose();
				IVal.scene = new SShop();
			}
			mTask.rtype = 0;
			return ;
		}
		
		if(messageBox.update())
			return ;
		// A status of 1 is acted on once and then set to -1; mark tells which exchange was offered
		// (set in buttonsUpdate).
		if(messageBox.status == 1){
			if(messageBox.mark == 1){
				exchangeType = 1;
				RV.rTask.SetMainEvent(exchange);	
			}else if(messageBox.mark == 2){
				exchangeType = 2;
				RV.rTask.SetMainEvent(exchange);				
			}
			
			messageBox.status = -1;
		}
		
		
		// A tap on the energy counter (x 300–450, y 1–32, exclusive) shows regeneration info
		// instead of reaching the buttons.
		if(IInput.OnTouchUp && IInput.TouchXG() > 300 && IInput.TouchXG() < 450 && IInput.TouchYG() > 1 && IInput.TouchYG() < 32){
			if(RV.User.energy < RV.User.energyMax){
				// nt is the time of the next energy point: energyTime plus tl minutes in seconds.
				// For energyTime 1000, tl 5 and RV.time 1100, nt is 1300 and n is 200.
				int nt = RV.User.energyTime + 60 * RV.vips.get(RV.User.vipLevel).tl;
				int n = (int)(nt - RV.time);
				MainActivity.ShowToast("当前体力每"+RV.vips.get(RV.User.vipLevel).tl+"分钟恢复一点\n" +  RF.makerTimeAll(n)+ "后恢复一点体力");
			}else{
				MainActivity.ShowToast("当前体力每"+RV.vips.get(RV.User.vipLevel).tl+"分钟恢复一点");
			}
			return ;
		}
		
		buttonsUpdate();

		// Checked after the buttons, so tapping the status panel opens SSelf only when no button
		// consumed the frame.
		if(status1.isSelected() && IInput.OnTouchUp){
			dispose();
			IVal.scene = new SSelf();
			return ;
		}
		
		
	}

	/**
	 * Sets each badge from player state by tag; tags with no branch here (gem, money, energy,
	 * mission, rank, set, items, fenjie) keep the hidden state they were created with.
	 */
	public void updatePoint(){

		for(ISprite s : points){

			if(s.tag.equals("fpay")){
				s.visible = RV.User.fp == 1;
			}else if(s.tag.equals("pay")){			
				s.visible = RV.User.vipItemTimes == 1;
			}
			else if(s.tag.equals("activity")){
					// The activity badge shows if either month card flag, the hi flag, or any
					// entry of the seven array equals 1.
					boolean f = false;
					if(RV.User.mCardL == 1 || RV.User.mCardMinL == 1)
						f = true;			

					if(RV.User.timesAction.hi == 1)
						f = true;
					for(int sl : RV.User.timesAction.seven){
						if(sl == 1){
							f = true;
							break;
						}
					}			
						s.visible = f;

			}
			else if(s.tag.equals("pk")){
				s.visible = RV.User.pkTimes > 0;
			}
			else if(s.tag.equals("study")){
					// Shows when practice is running and more than study[0] has passed since
					// study[1].
					s.visible = ( RV.User.doStudy == 1 && RV.time -  RV.User.study[1] > RV.User.study[0]);
			}
			else if(s.tag.equals("date")){
				s.visible = RV.User.dateTimes > 0;
			}
			else if(s.tag.equals("daypay")){
				s.visible = RV.User.dfp == 1;
			}
			else if(s.tag.equals("laba")){
				int[] lb = RV.User.timesAction.laba;
				// Once lb[0] reaches 5 the badge is no longer updated and keeps its last
				// visibility.
				if(lb[0] < 5){
					s.visible = RV.time - lb[1] > labaTime[lb[0]];
				}
			}
			else if(s.tag.equals("sgin")){
				// sign is indexed from 0, so day 1 reads sign[0].
				s.visible = RV.User.sign[dayNow-1] == 0;
			}
			else if(s.tag.equals("letter")){
				s.visible = RV.letters.size() > 0;
			}
			else if(s.tag.equals("task")){
				
				boolean f = false;
				int i = 0;
				// Shows when any daily task's progress in dayTask has reached its required num; a
				// tag missing from the map counts as not reached.
				for(i = 0 ;i < RV.dayTasks.size(); i++){
					DDayTask dt = RV.dayTasks.get(i);
					
					Integer timeo = RV.User.dayTask.get(dt.tag);
					if(timeo != null
							&& timeo >= dt.num){
						f = true;
						break;
					}
				}
				
				s.visible	= f;
			}
			else if(s.tag.equals("equip")){
					boolean f = false;
					// Shows when some slot in equipStr is empty and RF.equipExis reports an item
					// of that slot's type.
					for(int i = 0 ;i < equipStr.length ; i++ ){
						DEquip ep = RV.User.equip.get(equipStr[i]);
						if(ep == null){
							if( RF.equipExis(equipType[i]) ){
								f = true;
								break;
							}
						}
					}

					s.visible = f;
			}else if(s.tag.equals("store")){
				
				boolean f = false;
				// Shows when a coin card is held and more than 600 has passed since moneyCard[1],
				// or otherwise when more than 144000 has passed since gemCard.
				if(RV.User.moneyCard[0] > 0 && RV.time - RV.User.moneyCard[1] > 10*60){
					f = true;
				}else if(RV.time - RV.User.gemCard > 144000){
					f = true;
				}
				
				s.visible = f;
			}else if(s.tag.equals("notice")){
				
				boolean f = false;
				for(DTask task : RV.User.task){
					int	time = task.time;
					// The notice's time field is read directly, so every task id must resolve to a
					// notice.
					DNotice notice = RF.FindNotice(task.id);
				
					if(RV.time - time > notice.time){
						f = true;
						break;
					}
					
				}
				
				s.visible = f;
			}

		}
		
	}
	
	
	/**
	 * With drawtime reset to 60, the repaint runs once every 61 frames; the calls in between only
	 * count down.
	 */
	public void updateDraw(){
		if(drawtime > 0){
			drawtime--;
			return ;
		}
		
		drawtime = 60;
		draw.clearBitmap();
	    Paint p = new Paint();
	    p.setTextSize(17);
	    // Numbers are right-aligned by subtracting their measured width from a fixed right edge
	    // (118, 273, 428).
	    int x = IFont.GetWidth(RF.makerMoney(RV.User.gem)+"", p);
		draw.drawText(RF.getSColor()+"\\s[17]"+RF.makerMoney(RV.User.gem), 118 - x, 11);
		x = IFont.GetWidth(RF.makerMoney(RV.User.money)+"",p);
		draw.drawText(RF.getSColor()+"\\s[17]"+RF.makerMoney(RV.User.money), 273 - x, 11);
		x = IFont.GetWidth(RV.User.energy+"/"+RV.User.energyMax,p);
		draw.drawText(RF.getSColor()+"\\s[17]"+RV.User.energy+"/"+RV.User.energyMax, 428 - x, 11);
		
		p.setTextSize(13);
		x = IFont.GetWidth(RV.User.level+"",p);
		// Centres the level in a 28-pixel badge: a width of 14 gives x = 8.
		draw.drawText(RF.getSColor()+"\\s[13]"+RV.User.level, (28 - x)/2 + 1, 48);
		
		draw.drawText(RF.getSColor()+"\\s[18]"+RV.User.name, 108, level.y + 45);
		draw.drawText(RF.getSColor()+"\\s[18]"+RV.User.ability, 150, level.y + 66);
		
		draw.updateBitmap();
		// Experience is clamped to expMax, which must be nonzero. With height 98, expNow 49 and
		// expMax 100, 98*49/100 = 48, so oy = -50 and the viewport moves down 50 pixels.
		// Multiplying before dividing keeps the integer result usable.
		int i = RV.User.expNow > RV.User.expMax ? RV.User.expMax : RV.User.expNow;
		exp.oy = exp.height*i / RV.User.expMax - exp.height;
		exp.y =  top.height + 5 - exp.oy;
	}
	
	/**
	 * A button whose update returns true stops the loop for the rest of the frame; the first-pay
	 * button's visibility is refreshed for each button reached before that.
	 */
	public void buttonsUpdate(){
		for(IButton b : buttons){
			
			if(b.update())
				break;
			
			if(b.tag.equals("fpay")){
				b.setVisible(RV.User.cost <=0 || RV.User.fp == 1);
			}
			if(!b.isClick())
				continue;
			
			
			// Every handled click ends with break: dispose clears buttons while this for-each loop
			// is iterating it, and only one action per frame is wanted.
			if(b.tag.equals("mission")){
				dispose();
				IVal.scene = new SMisSelect();
				break;
			}
			else if(b.tag.equals("date")){
				// Level gates show a toast and stop; the button's action does not run.
				if(RV.User.level < 16){
					MainActivity.ShowToast("约会功能16级开启");
					break;
				}
				if(RV.canNotDate){
					MainActivity.ShowToast("灿烈正在生你的气呢/(ㄒoㄒ)/~~，暂时不能去约会");
					break;
				}
				dispose();
				IVal.scene = new SDate();
				break;
			}else if(b.tag.equals("notice")){
				if(RV.User.level < 18){
					MainActivity.ShowToast("通告功能18级开启");
					break;
				}
				dispose();
				IVal.scene = new SNotice();
				break;
			}else if(b.tag.equals("pk")){
				if(RV.User.level < 14){
					MainActivity.ShowToast("艺人竞技场14级开启");
					break;
				}
				dispose();
				IVal.scene = new SPVP(0);
				break;
			}else if(b.tag.equals("store")){
				dispose();
				IVal.scene = new SShop();
				break;
			}else if(b.tag.equals("activity")){
				if(RV.User.level < 12){
					MainActivity.ShowToast("活动功能12级开启");
					break;
				}
				dispose();
				IVal.scene = new SActivity();
				break;
			}else if(b.tag.equals("pay")){
				dispose();
				IVal.scene = new SPay();
				break;
			}else if(b.tag.equals("items")){
				dispose();
				IVal.scene = new SItem();
				break;
			}else if(b.tag.equals("equip")){
				dispose();
				IVal.scene = new SEquip(0,RV.User);
				break;
			}else if(b.tag.equals("fenjie")){
				dispose();
				IVal.scene = new SRecover();
				break;
			}else if(b.tag.equals("fpay")){
				mPay.init();
				break;
			}
			else if(b.tag.equals("daypay")){
				mdPay.init();
				break;
			}else if(b.tag.equals("sgin")){
				if(RV.User.level < 15){
					MainActivity.ShowToast("签到功能15级开启");
					break;
				}
				mSign.init();
				break;
			}else if(b.tag.equals("study")){
				if(RV.User.level < 20){
					MainActivity.ShowToast("练习功能20级开启");
					break;
				}
				mPractice.init();
				break;
			}else if(b.tag.equals("gem")){
				dispose();
				IVal.scene = new SPay();
				break;
			}else if(b.tag.equals("laba")){
				if(RV.User.level < 17){
					MainActivity.ShowToast("每日抽奖17级开启");
					break;
				}
				mLb.init();
				break;
			}else if(b.tag.equals("letter")){
				mLetter.init();
				break;
			}else if(b.tag.equals("rank")){
				
				mRank.init();
				break;
			}else if(b.tag.equals("set")){
				mSet.init();
				break;
			}else if(b.tag.equals("task")){
				
				if(RV.User.level < 24){
					MainActivity.ShowToast("每日任务24级开启");
					break;
				}
				mTask.init();
				break;
			}else if(b.tag.equals("money")){
					int m = RV.User.getGT("money");
					// The cost grows by 2 per exchange already made: after 3 exchanges it is 46.
					// mark 2 tells update to exchange coins.
					int gem = 40 + m *2;
					int timesMax = RV.vips.get(RV.User.vipLevel).money;
					messageBox.init("兑换金币","是否花费"+gem+"钻石兑换25000金币\\n(此功能与商城购买存钱罐次数通用)\\n\\n已兑换"+m+" / "+timesMax+"次", "兑换", "取消");
					messageBox.mark = 2;
					break;
			}else if(b.tag.equals("energy")){

				int m = RV.User.getGT("energy");
				int gem = 40 + m *2;
				int timesMax = RV.vips.get(RV.User.vipLevel).energy;
				messageBox.init("兑换体力","是否花费"+gem+"钻石兑换50点体力\\n(此功能与商城购买熔岩蛋糕次数通用)\\n\\n已兑换"+m+" / "+timesMax+"次", "兑换", "取消");
				// mark 1 makes update post the energy exchange once the box is confirmed.
				messageBox.mark = 1;
				break;
			}
			else {
				MainActivity.ShowToast("该功能正在施工中...");
				break;
			}
		
		}	
	}

	
	/**
	 * Loads fn_0.png and fn_1.png as the button's two images and places the badge at z + 2, offset
	 * from the button's centre and bottom, in the same viewport.
	 */
	public void makeMainButton(String fn, int x, int y,int z,String tag, IViewport viewport){
		IButton button = new IButton(
				RF.loadBitmap(fn +"_0.png"),
				RF.loadBitmap(fn +"_1.png"),
				"",
				viewport,false
		);
		button.setX(x);
		button.setY(y);
		button.setZ(z);
		button.tag = tag;
		buttons.add(button);
		
		ISprite sprite = new ISprite(RV.Point,viewport);
		
		sprite.setZ(z+2);
		sprite.x = x + button.width()/2 + 40;
		sprite.y = y + button.height() - 40;
		sprite.tag = tag;
		sprite.visible = false;
        points.add(sprite);
	}
	
	/**
	 * Loads fn_button_a.png and fn_button_b.png, with no viewport, and places the badge at a fixed
	 * offset of (56, 45) at z + 1.
	 */
	public void makeFButton(String fn, int x, int y,int z,String tag){
		
		IButton button = new IButton(
				RF.loadBitmap(fn + "_button_a.png"),
				RF.loadBitmap(fn + "_button_b.png"),
				"",
				null,false
		);
		
		button.setX(x);
		button.setY(y);
		button.setZ(z);
		button.tag = tag;
		buttons.add(button);
		
	
		
		ISprite sprite = new ISprite(RV.Point);
		
		sprite.setZ(z+1);
		sprite.x = x + 56;
		sprite.y = y + 45;
		sprite.tag = tag;
		sprite.visible = false;
        points.add(sprite);
        
        
	}
	
}
