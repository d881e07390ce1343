/*
 * Runs one scripted battle scene, in story mode (type 1) or arena mode (type 2), as a frame-driven
 * state machine. Build stores the mode and the opponent's battle data, and Init loads the shared
 * assets before starting the opening animation. Each update call advances one frame of the phase
 * chosen by index: 0 is the opening, 1 slides in the panels, 2 shows the round banner, 3 plays the
 * turns, and 4 idles while the win or lose overlay runs. Each phase has its own wait counter and
 * step counter. Its init method creates sprites that its dispose method releases. A phase hands
 * over by starting the next phase and then changing index. After the last round, a task event
 * reports the result and opens the reward or loss overlay, or returns to the arena scene.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IParticle;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DBattle;
import game.data.DGet;
import game.data.DMFrame;
import game.logic.LPvp;
import game.logic.LUser;
import game.mini_other.MLoseBattle;
import game.mini_other.MWin;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.text.DecimalFormat;
import java.util.Random;

public class SBattle extends SBase{
	DBattle.battleData data;
	//相关数据
	int index = 0;
	/**
	 * Crit chances for the user (crit1) and the opponent (crit2), set once in Init and passed to
	 * isHit in turns from turn 2 on.
	 */
	float crit1;
	float crit2;
	/**
	 * 游戏相关数据
	 */
	DMFrame.data maindata;
	MLoseBattle mLose;
	MWin mWin;
	//整个场景及平台、血条等静态信息
	ISprite back, faceback1, faceback2, name1, name2;
	ISprite roundBack;//回合数显示
	ISprite bracket1, bracket2;
	Bitmap[] roundBitmap;
	Bitmap[] speedBitmap;
	IScrollbar hp1, hp2, mp1, mp2;
	IButton skip, speed;
	//星光
	Bitmap[] lightb;
	ISprite[] light1, light2;
	//表现相关动画
	Bitmap[] st1aBitmap;
	IParticle particle, particle2;
	/**
	 * Frame countdowns and step counters for the round banner (s3) and the turn sequence (s4);
	 * each phase's update method only moves on to the next step once its countdown reaches zero.
	 */
	int s3wait, s3index;
	int s4wait, s4index;
	//攻击相关信息：动态
	ISprite roundWho;
	Bitmap addBitmap;
	ISprite showDamage, showCrit, showEffect, showHp1, showHp2;//显示伤害
	ISprite atkR;//攻击朝向
	IFont num;
	/**
	 * round is the 1-based round number after st3init, atkO picks the attacker (0 user, 1
	 * opponent), damage is the value of the current turn, and turn counts turns within the round.
	 */
	int round, atkO, damage,turn;
	int score;//统计分数
	/**
	 * Step counters and frame countdowns of the opening (st1) and the panel slide-in (st2).
	 */
	int st1index,st2index,st2wait,st1wait;
	/**
	 * Points each side has built up this round. hpEnemy grows on the user's turns and is drawn on
	 * hp2 against data.hp. hpSelf grows on the opponent's turns and is drawn on hp1 against the
	 * user's getHp. Both reset to zero when a round ends.
	 */
	int hpSelf, hpEnemy;
	/**
	 * Skill meters that gain 25 on each turn without a skill and drop to 0 after a skill turn.
	 * They are never reset between rounds, and mpSelf is drawn on mp2 while mpEnemy is drawn on
	 * mp1.
	 */
	int mpSelf,mpEnemy;
	ISprite SkillR,SkillT,skillBack,skillBack2;
	Bitmap[] skillBitmaps;
	boolean isSkill, isCrit;
	int type;//1为主线，2为竞技场
	int rank;
	boolean isSpeed;
	ISprite st1back;
	ISprite vs, st1Action;//游戏开始
	ISprite st1left, st1right;
	/**
	 * Divisor for animation frame counts, 1 at normal speed and 6 when fast. Integer division
	 * rounds down, so 20/6 gives 3 frames and 10/6 gives 1.
	 */
	int battleSpeed;
	public SBattle(Object...obj) {
		super(obj);
	}
	@Override
	public void Build(Object...obj) {
		super.Build(obj);
		// obj[0] is the mode. For type 1, obj[1] is the mission frame, and the battle is looked up
		// by its typeId. For type 2, obj[1] is the battle data itself and obj[2] is the arena
		// rank.
		type = (Integer) obj[0];
		if(type == 1){
			this.maindata = (DMFrame.data)obj[1];
			this.data = RV.Battle.findBattle(maindata.typeId);
		}
		else if(type == 2){
			this.data = (DBattle.battleData)obj[1];
			rank = (Integer)obj[2];
		}
	}
	@Override
	public void Init() {
		battleSpeed = 1;
		/**
		 * 读取战斗BGM
		 */
		IAudio.StartBGM("music/fight.mp3",RV.save.music*60);
		//各种初始化
		atkO = RV.User.getSpeed()>data.speed?0:1;
		// Each side's chance is half its share of the combined luck. For example, luck 30 against
		// 10 gives crit1 = 0.75/2 = 0.375 and crit2 = 0.125, so with non-negative luck and a
		// positive sum neither chance exceeds 0.5.
		crit1 = RV.User.getLuck()*1.0f/(RV.User.getLuck()+data.luck)*1.0f/2.0f;
		crit2 = data.luck*1.0f/(RV.User.getLuck()+data.luck)*1.0f/2.0f;
		//技能素材加载
		skillBitmaps = new Bitmap[]{
				RF.loadBitmap("mission/fight/skill_1.png"),
				RF.loadBitmap("mission/fight/skill_2.png"),
				RF.loadBitmap("mission/fight/skill_3.png"),
				RF.loadBitmap("mission/fight/skill_4.png"),
				RF.loadBitmap("mission/fight/skill_r.png"),
				RF.loadBitmap("mission/fight/skill_r2.png"),
				RF.loadBitmap("mission/fight/skill_txt.png"),
				RF.loadBitmap("mission/fight/skill_txt2.png")};
		//初始化数字显示
		addBitmap = RF.loadBitmap("mission/fight/numAdd.png");
		num = new IFont(RF.loadBitmap("mission/fight/num.png"));
		showCrit = new ISprite(RF.loadBitmap("mission/fight/crit.png"));
		showCrit.setZ(99);
		showCrit.opacity = 0.0f;
		showEffect = new ISprite(RF.loadBitmap("mission/fight/effect.png"));
		showEffect.setZ(99);
		showEffect.opacity = 0.0f;
		showDamage = new ISprite(IBitmap.CBitmap(480, 35));
		showDamage.setZ(100);
		showHp1 = new ISprite(IBitmap.CBitmap(304, 22));
		showHp2 = new ISprite(IBitmap.CBitmap(304, 22));
		showHp1.setZ(200);
		showHp2.setZ(200);
		step1Init();
	}
	@Override
	public void update() {
		// Touch handling and then any open win or lose overlay may consume the frame, which
		// freezes every battle phase beneath them.
		if(RF.updateTouch()) return;
		if(mWin != null)
			if(mWin.update()) return;
		if(mLose != null)
			if(mLose.update()) return;
		// The speed toggle exists only after step2init. Switching needs level 10 or VIP 1, and it
		// swaps between the fast and normal button image pairs.
		if(speed != null){
			speed.update();
			if(speed.isClick()){
				if(RV.User.level>=10||RV.User.vipLevel>=1){
					isSpeed = !isSpeed;
					battleSpeed = isSpeed?6:1;
					speed.setBitmap(speedBitmap[isSpeed?2:0], speedBitmap[isSpeed?3:1], false);
				}
				else{
					MainActivity.ShowToast("等级超过10级，或开启VIP1可使用次功能");
				}
			}
		}
		// Skipping is refused in the arena. In story mode it needs both VIP 3 and a three-star
		// record on this mission. The return after any click drops the rest of the frame, even
		// when a toast is all that happened.
		if(skip != null){
			skip.update();
			if(skip.isClick()){
				if(type == 2)
					MainActivity.ShowToast("竞技场无法跳过战斗");	
				else if(maindata.score>=3&&RV.User.vipLevel>=3)
					toBattle();
				else if(RV.User.vipLevel>=3)
					MainActivity.ShowToast("三星通关即可跳过战斗");
				else
					MainActivity.ShowToast("VIP3开启此功能");	
				return;
			}		
		}
		// The four bars are created together in step2init, so checking hp1 is enough to guard all
		// of them.
		if(hp1 != null){
			hp1.update();
			hp2.update();
			mp1.update();
			mp2.update();
		}
		//update
		if(index == 0)
			step1update();
		if(index == 1)
			step2update();
		if(index == 2)
			st3update();
		if(index == 3){
			// Tutorial steps 36 to 42 are shown during the turn phase. At steps 39 and 41 this
			// scene moves the tutorial index on itself and clears the touch Y value instead of
			// queueing a message.
			if(RV.save.teachIndex==36)
				RV.teach.addTask("秋天", "这场比赛是我和你的PK，下方这个是你的比赛详情面板。", 60, 660, 0.9f, 0.3f);
			if(RV.save.teachIndex==37)
				RV.teach.addTask("秋天", "上方这个是我的。", 5, -10, 0.9f, 0.3f);
			if(RV.save.teachIndex==38)
				RV.teach.addTask("秋天", 
						"每回合你的表演都会提高\\c[255,0,0]精彩度\\c[255,202,127]，当红色的“精彩度”条\\c[255,0,0]积攒满\\c[255,202,127]的时候，你就获得胜利，可以点亮一颗\\c[255,0,0]灯泡，灯泡点亮得越多，通关星星就越多~", 60, 660, 0.9f, 0.3f);
			if(RV.save.teachIndex==39){
				RV.save.teachIndex++;
				IInput.TouchY=0;
			}
			if(RV.save.teachIndex==40)
				RV.teach.addTask("秋天", "当蓝色技能条积攒满的时候，你会使用专属技能\\c[255,0,0]“天籁之音”\\c[255,202,127]，可以大幅提高精彩度。", 60, 660, 0.9f, 0.3f);
			if(RV.save.teachIndex==41){
				RV.save.teachIndex++;
				IInput.TouchY=0;
			}
			if(RV.save.teachIndex==42)
				RV.teach.addTask("秋天", "比赛就是这么简单，我都告诉你啦~快练习一下等会儿我们去参加真的比赛哦~", 60, 660, 0.9f, 0.3f);
			st4update();
		}
		if(index == 4)
			st5update();
	}
	/**
	 * Ends the battle at once as a full win: score and round are set to data.times, so the
	 * final-round branch runs with star = 3 and the story-mode end event is scheduled.
	 */
	public void toBattle(){
		// A skip during the opening's last frames ends the opening here, as step 5 would.
		if(index == 0) step1dispose();
		// Setting score to data.times makes the ratio 1, which gives the maximum star count.
		score = data.times;
		index = 4;
		round = data.times;
		if(round == data.times){
			int star = (int) (3 * (score * 1.0f / data.times * 1.0f));
			if(star>0&&type==1){
				RV.rTask.SetMainEvent(endEvent);
				s4index = 10;
			}
			else if(star > 1&&type==2){
				RV.rTask.SetMainEvent(endEvent2);
				index = 6;
			}
			else if(type != 1){
				//竞技场任务
				dispose();
				IVal.scene = new SPVP(0);
				MainActivity.ShowToast("挑战失败");
				index = 6;
			}
			else
				lose();
		}
		else{
			st3init();
			index = 2;
		}
	}
	/**
	 * Arena end task. SEvent sends the result of the match, and EEvent leaves the scene and
	 * returns to the arena list with a toast.
	 */
	RT.Event endEvent2 = new RT.Event() {
		boolean succeeded;
		int star;
		@Override
		public boolean SEvent() {
			star = (int) (3 * (score * 1.0f / data.times * 1.0f));
			// The second argument is 0 for a win (two or more stars) and 1 otherwise. The toast in
			// EEvent is shown only when this call returns true.
			succeeded = LPvp.pk(rank, star>1?0:1);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			dispose();
			if(succeeded){
				if(star>1)
					MainActivity.ShowToast("挑战成功！");
				else
					MainActivity.ShowToast("挑战失败");
			}
			IVal.scene = new SPVP(0);
			return false;
		}
	};
	/**
	 * Story end task. SEvent reports mission completion with the star count and keeps the reward,
	 * and EEvent reads it to choose which overlay to open.
	 */
	RT.Event endEvent = new RT.Event() {
		DGet get;
		@Override
		public boolean SEvent() {
			try{
				int star = (int) (3 * (score * 1.0f / data.times * 1.0f));
				// Any exception here leaves get null, and EEvent then opens the lose overlay.
				get = LUser.MissionComplete(maindata.findex,maindata.id,0,star);
			}catch (Exception ex){}
			return false;
		}
		
		@Override
		public boolean EEvent() {
			mLose = new MLoseBattle();
			mWin = new MWin();
			if(get != null){
				// The win overlay needs a ratio above one third, which means at least one star.
				// For example, 1 of 3 rounds gives (int)(3 * 0.333) = 0 or 1, depending on
				// rounding, so the float threshold decides.
				if(score * 1.0f / data.times * 1.0f > 0.3333333f){
					int star = (int) (3 * (score * 1.0f / data.times * 1.0f));
					mWin.init(SBattle.this, star,get);
				}
			}
			else mLose.init(SBattle.this);
			index = 4;
			return false;
		}
	};
	@Override
	public void dispose() {
		// step2dispose and the releases below use the step-2 and Init sprites without null checks,
		// so dispose expects step2init to have run.
		step2dispose();
		st4dispose();
		if(roundBitmap != null){
			roundBitmap[0].recycle();
			roundBitmap[1].recycle();
			roundBitmap = null;
		}
		if(roundBack != null)
			roundBack.dispose();
		for(Bitmap b:skillBitmaps)
			b.recycle();
		num.dispose();
		showCrit.dispose();
		showEffect.dispose();
		addBitmap.recycle();
		addBitmap = null;
		skillBitmaps = null;
		showDamage.dispose();
		showHp1.dispose();
		showHp2.dispose();
	}
	//step1:比赛开始动画
	public void step1Init(){
		// Each opening step waits st1wait frames before running. The cards slide in over 30
		// frames, vs and sparkles show for 60, the cards leave over 30, the banner slides for 60,
		// and it swaps image for 30.
		st1wait = 30;
		st1back = new ISprite(RF.loadBitmap("mission/fight/open_bg.jpg"));
		st1back.setZ(5);
		//左侧用户信息
		st1left = new ISprite(IBitmap.CBitmap(292, 136));
		st1left.drawBitmap(RF.loadBitmap("mission/fight/open_minebg.png"), 0, 0, true);
		st1left.drawBitmap(RF.userFace(2), 43, 29, true);
		st1left.drawText("\\s[16]\\c[42,42,42]"+RV.User.name, 140, 90);
		st1left.updateBitmap();
		st1left.setZ(6);
		// The user's card starts fully off the left edge (-292 is its width) and slides to x = 0.
		// The opponent's card starts past the right edge at 772 and stops at 188, so it ends flush
		// with the 480-wide screen.
		st1left.x = -292;
		st1left.y = 332;
		st1left.slideTo(0, 332, st1wait);
		st1right = new ISprite(IBitmap.CBitmap(292, 136));
		st1right.drawBitmap(RF.loadBitmap("mission/fight/open_otherbg.png"), 0, 0, true);
		if(type==1)
			st1right.drawBitmap(RF.loadBitmap("face/"+RF.getFace(data.who, 2)), 170, 31, true);
		else{
			int face = data.face;
			// Face ids of 100 and above share images with the lower ids, so face 103 loads
			// face3_2.png.
			if(data.face>=100) face-=100;
			st1right.drawBitmap(RF.loadBitmap("face/face"+face+"_2.png"), 170, 31, true);
		}
				
		Paint p = new Paint();
		p.setTextSize(16);
		int w = IFont.GetWidth(data.who, p); 
		// Drawing at 150 - w right-aligns the opponent's name so that it ends at x = 150.
		st1right.drawText("\\s[16]\\c[42,42,42]"+data.who, 150-w, 30);
		st1right.setZ(7);
		st1right.x = 772;
		st1right.y = 332;
		st1right.slideTo(188, 332, st1wait);
		vs = new ISprite(RF.loadBitmap("mission/fight/vs.png"));
		vs.setZ(8);
		vs.setXY(188, 376);
		vs.visible = false;
		//星光
		particle = new IParticle(new Bitmap[]{
				RF.loadBitmap("light/l1.png"),
				RF.loadBitmap("light/l2.png")
				}, 40, 60, 1, null);
		particle.setZ(10);
		particle.x = 220;
		particle.y = 390;
		particle.radii = 400;
		st1aBitmap = new Bitmap[]{
				RF.loadBitmap("mission/fight/open_ban0.png"),
				RF.loadBitmap("mission/fight/open_ban1.png")
		};
		st1Action  = new ISprite(st1aBitmap[0]);
		st1Action.setZ(6);
		st1Action.setXY(625, 290);
		
		particle2 = new IParticle(new Bitmap[]{RF.loadBitmap("bling_small.png")},
				30, 60, 1, null);
		particle2.setZ(10);
		particle2.x = 300;
		particle2.y = 350;
		particle2.radii = 100;
	}
	public void step1update(){
		// The opening runs at normal speed whatever battleSpeed is, because its waits are never
		// divided.
		if(st1wait>0){
			st1wait--;
			return;
		}
		if(st1index == 0){
			vs.visible = true;
			particle.play();
			st1wait = 60;
			st1index = 1;
		}
		else if(st1index == 1){
			st1left.slideTo(-292, 332, 30);
			st1right.slideTo(772, 332, 30);
			vs.fadeTo(0, 30);
			st1wait = 30;
			st1index = 2;
		}
		else if(st1index ==2){
			st1Action.slideTo(145, 290, 40);
			st1wait = 60;
			st1index = 3;
		}
		else if(st1index ==3){
			st1Action.setBitmap(st1aBitmap[1]);
			particle2.play();
			st1index = 4;
			st1wait = 30;
		}
		else if(st1index ==4){
			// The battle panels are built while the opening is still fading, so they exist once
			// index turns to 1. The skip and speed buttons therefore also become active during the
			// last 40 opening frames.
			step2init();
			st1back.fadeTo(0, 40);
			st1Action.slideTo(625, 290, 40);
			st1wait = 40;
			st1index = 5;
		}
		else if(st1index == 5){
			// index must change before step1dispose so that a skip in a later frame does not
			// dispose the opening twice.
			index=1;
			step1dispose();
		}
	}
	public void step1dispose(){
		st1back.dispose();
		st1left.dispose();
		st1right.dispose();
		vs.dispose();
		particle.dispose();
		particle2.dispose();
		st1aBitmap[0].recycle();
		st1aBitmap[1].recycle();
		st1aBitmap = null;
		st1Action.dispose();
	}
	//step2:场景更新显示
	public void step2init(){
		// The opponent's panel is placed 200 px above its final spot at the top, and the user's
		// panel 200 px below its final spot at the bottom. step2update slides each one 200 px to
		// its final place.
		back = new ISprite(RF.loadBitmap("mission/fight/fight_bg"+data.bg+".jpg"));
		faceback1 = new ISprite(IBitmap.CBitmap(88, 88));
		faceback1.setZ(10);
		faceback1.drawBitmap(RF.loadBitmap("mission/fight/face_back.png"), 0, 0, true);
		if(type==1)
			faceback1.drawBitmap(RF.loadBitmap("face/"+RF.getFace(data.who, 2)), 5, 5, true);
		else{
			int face = data.face;
			if(data.face>=100) face-=100;
			faceback1.drawBitmap(RF.loadBitmap("face/face"+face+"_2.png"), 5, 5, true);
		}
		faceback1.x = 5;
		faceback1.y = -195;
		name1 = new ISprite(IBitmap.CBitmap(236,36));
		name1.drawBitmap(RF.loadBitmap("mission/fight/namebar.png"), 0, 0, true);	
		Paint p = new Paint();
		p.setTextSize(18);
		int w = IFont.GetWidth(data.who, p);
		name1.drawText(RF.getSColor()+"\\s[18]"+data.who, (236-w)/2, 7);
		name1.setZ(11);
		name1.x = 90;
		name1.y = -191;
		// hp1 belongs to the top (opponent) panel but is scaled to the user's getHp, because it
		// shows hpSelf, which ends a round when it reaches the user's hp.
		hp1 = new IScrollbar(RF.loadBitmap("mission/fight/score_bar0.png"), 
				RF.loadBitmap("mission/fight/score_bar1.png"), 0, RV.User.getHp());
		hp1.setZ(12);
		hp1.setX(92);
		hp1.setY(-160);
		drawHp(showHp1, hpSelf, RV.User.getHp());
		showHp1.x = 92;
		showHp1.y = -160;
		bracket1 = new ISprite(RF.loadBitmap("mission/fight/bracket.png"));
		bracket1.setZ(13);
		bracket1.setXY(97, -131);
		mp1 = new IScrollbar(RF.loadBitmap("mission/fight/magic_bar0.png"), 
				RF.loadBitmap("mission/fight/magic_bar1.png"), 0, 100);
		mp1.setZ(14);
		mp1.setX(90);
		mp1.setY(-139);
		lightb = new Bitmap[]{
				RF.loadBitmap("mission/fight/light1_0.png"),
				RF.loadBitmap("mission/fight/light1_1.png"),
				RF.loadBitmap("mission/fight/light2_0.png"),
				RF.loadBitmap("mission/fight/light2_1.png")
		};
		// One light per round: light1 runs right from x = 93 and light2 runs left from x = 364,
		// each 40 px apart. lightb holds an unlit and a lit image for each side, at indices 0/1
		// for the top and 2/3 for the bottom.
		int length = data.times;
		light1 = new ISprite[length];
		for(int i=0;i<length;i++){
			ISprite s = new ISprite(lightb[0]);
			s.setZ(15+i);
			s.x = 93+i*40;
			s.y = -120;
			light1[i] = s;
		}
		faceback2 = new ISprite(IBitmap.CBitmap(88, 88));
		faceback2.setZ(10);
		faceback2.drawBitmap(RF.loadBitmap("mission/fight/face_back.png"), 0, 0, true);
		faceback2.drawBitmap(RF.userFace(2), 5, 5, true);
		faceback2.x = 397;
		faceback2.y = 907;
		name2 = new ISprite(IBitmap.CBitmap(236,36));
		name2.drawBitmap(RF.loadBitmap("mission/fight/namebar.png"), 0, 0, true);	
		w = IFont.GetWidth(RV.User.name, p);
		name2.drawText(RF.getSColor()+"\\s[18]"+RV.User.name, (236-w)/2, 7);
		name2.setZ(11);
		name2.x = 174;
		name2.y = 955;
		hp2 = new IScrollbar(RF.loadBitmap("mission/fight/score_bar0.png"), 
				RF.loadBitmap("mission/fight/score_bar1.png"), 0, data.hp);
		hp2.setZ(12);
		hp2.setX(92);
		hp2.setY(938);
		// dir = 1 fills the bottom bars in the direction opposite to the top ones.
		hp2.dir = 1;
		drawHp(showHp2, hpEnemy, data.hp);
		showHp2.x = 92;
		showHp2.y = 938;
		bracket2 = new ISprite(RF.loadBitmap("mission/fight/bracket.png"));
		bracket2.setZ(12);
		bracket2.setXY(129, 910);
		mp2 = new IScrollbar(RF.loadBitmap("mission/fight/magic_bar0.png"), 
				RF.loadBitmap("mission/fight/magic_bar1.png"), 0, 100);
		mp2.setZ(14);
		mp2.setX(121);
		mp2.setY(921);
		mp2.dir = 1;
		light2 = new ISprite[length];
		for(int i=0;i<length;i++){
			ISprite s = new ISprite(lightb[2]);
			s.setZ(15+i);
			s.x = 364-i*40;
			s.y = 872;
			light2[i] = s;
		}
		skip = new IButton(RF.loadBitmap("mission/fight/skip_0.png"), 
				RF.loadBitmap("mission/fight/skip_1.png"));
		skip.setZ(50);
		skip.setX(402);
		skip.setY(20);
		speedBitmap = new Bitmap[]{
				RF.loadBitmap("mission/fight/s_speed_f0.png"),
				RF.loadBitmap("mission/fight/s_speed_f1.png"),
				RF.loadBitmap("mission/fight/s_speed_n0.png"),
				RF.loadBitmap("mission/fight/s_speed_n1.png"),
		};
		speed = new IButton(speedBitmap[0], speedBitmap[1]);
		speed.setZ(50);
		speed.setX(10);
		speed.setY(740);
		
	}
	public void step2update(){
		if(st2wait>0){
			st2wait--;
			return;
		}
		// All panel parts move over the same 40 frames, and st2wait holds the next step until they
		// arrive.
		if(st2index == 0){
			int time = 40;
			faceback1.slideTo(5, 5, time);
			name1.slideTo(90, 9, time);
			bracket1.slideTo(97, 69, time);
			// The bars move through setSlide rather than slideTo, and the percentage sprites
			// follow the same path so they stay over their bars.
			hp1.setSlide(92, 40, time);
			showHp1.slideTo(92, 40, time);
			mp1.setSlide(90, 61, time);
			for(int i=0;i<light1.length;i++)
				light1[i].slideTo(93+i*40, 80, time);
			faceback2.slideTo(397, 707, time);
			name2.slideTo(174, 755, time);
			bracket2.slideTo(129, 710, time);
			hp2.setSlide(92, 738, time);
			showHp2.slideTo(92, 738, time);
			mp2.setSlide(121, 721, time);
			for(int i=0;i<light2.length;i++)
				light2[i].slideTo(364-i*40, 672, time);
			st2wait = time;
			st2index = 1;
		}
		else if(st2index==1){
			// The first round banner is created by st3init before index turns to 2.
			index = 2;
			st3init();
		}
	}
	public void step2dispose(){
		back.dispose();faceback1.dispose();faceback2.dispose();name1.dispose();name2.dispose();
		bracket1.dispose();bracket2.dispose();
		for(int i=0;i<light1.length;i++){
			light1[i].dispose();
			light2[i].dispose();
		}
		light1 = null;
		light2 = null;
		hp1.dispose();hp2.dispose();mp1.dispose();mp2.dispose();
		skip.dispose();
		speed.dispose();
		try{
			// The image arrays are recycled after the sprites and buttons that were drawn with
			// them have been disposed.
			for(int i=0;i<lightb.length;i++)
				lightb[i].recycle();
			lightb = null;
			for(int i=0;i<speedBitmap.length;i++)
				speedBitmap[i].recycle();
			speedBitmap = null;
		}
		catch(Exception e){}
	}
	/**
	 * Writes hp as a percentage of max with at most two decimals, centred in the 304 px sprite. hp
	 * is clamped first, so a bar never shows more than 100%; for example, hp 150 with max 400
	 * shows "37.5%".
	 */
	public void drawHp(ISprite sp,int hp,int max){
		if(hp>max) hp = max;
		sp.clearBitmap();
		float p = (hp*1.0f/max*1.0f)*100;
		DecimalFormat myformat = new DecimalFormat();
		myformat.setMaximumFractionDigits(2);
		String pp = String.valueOf(myformat.format(p))+"%";
		int size = 16;
		Paint pt = new Paint();
		pt.setTextSize(size);
		int w = IFont.GetWidth(pp, pt);
		sp.drawText(RF.getSColor()+"\\s["+size+"]"+pp, (304-w)/2, 1);
		sp.updateBitmap();
	}
	//step3:回合显示
	public void st3init(){
		// round is 1-based from here and picks the banner image. turn restarts so each round opens
		// with the two flat turns.
		round++;
		turn = 0;
		roundBack = new ISprite(IBitmap.CBitmap(222, 56));
		roundBack.drawBitmap(RF.loadBitmap("mission/fight/round.png"), 0, 0, true);
		roundBack.drawBitmap(RF.loadBitmap("mission/fight/"+round+".png"), 70, 0, true);
		roundBack.setZ(200);
		// Centred on the 480 x 800 screen.
		roundBack.x = (480-roundBack.width)/2;
		roundBack.y = (800-roundBack.height)/2;
		// The banner fades in over 60 frames and stays for 120 (both divided by battleSpeed)
		// before st3update fades it out.
		roundBack.fade(0, 1, 60/battleSpeed);
		s3wait = 120/battleSpeed;
		s3index = 0;
	}
	public void st3update(){
		if(s3wait>0){
			s3wait--;
			return;
		}
		if(s3index == 0){
			roundBack.fadeTo(0, 40/battleSpeed);
			s3wait = 40;
			s3index = 1;
		}
		else if(s3index == 1){
			// The first turn is prepared before the banner is released and index changes, so
			// st4update finds its sprites ready.
			st4init();
			st3dispose();
			index = 3;
		}
	}
	public void st3dispose(){
		roundBack.dispose();
	}
	//step4:攻击
	public void st4init(){
		// turn counts turns within the round, and atkO alternates each turn, so turn 0 and 1 give
		// each side one opening turn. Those turns use the flat getAddHp or data.mp value, with no
		// defence, crit or skill. From turn 2 on, damage is attack minus defence, and the skill
		// fires once the attacker's mp reaches 100.
		damage = 0;
		// damage is reset and the damage sprite cleared every turn, so nothing from the previous
		// turn carries over.
		showDamage.clearBitmap();
		if(atkO == 0){
			if(turn == 0||turn == 1) {
				damage = RV.User.getAddHp();
				isSkill = false;
			}
			else{
				isCrit = isHit(crit1);
				isSkill = false;
				if(mpSelf>=100){
					damage = RV.User.getFAtk() - data.fdef;
					isSkill = true;
					}
				else
					damage = RV.User.getWAtk() - data.wdef;
			}
		}
		else{
			if(turn == 0||turn == 1) {
				damage = data.mp;
				isSkill = false;
			}
			else{
				isCrit = isHit(crit2);
				isSkill = false;
				if(mpEnemy>=100){
					damage = data.fatk - RV.User.getFDef();
					isSkill = true;
				}
				else
					damage = data.watk - RV.User.getWDef();
			}
		}
		//随机
		Random rd = new Random();
		// Random spread of up to plus or minus 14.9%. For example, damage 200 with a draw of 100
		// moves by (int)(200 * 0.1) = 20, giving 220 or 180.
		int r = rd.nextInt(2);
		if(r == 0) damage += (int)((damage)*rd.nextInt(150)*0.001f);
		else damage -= (int)((damage)*rd.nextInt(150)*0.001f);
		//暴击
		if(isCrit && turn>1) 
			damage = (int) ((damage*1.0f)*1.5f);
		// Defence larger than attack gives a random value from 0 to 99 instead of a negative one.
		if(damage<0) damage = rd.nextInt(100);
		// The two turn banners are loaded on the first turn only and then reused, until dispose
		// recycles them.
		if(roundBitmap == null)
			roundBitmap = new Bitmap[]{
				RF.loadBitmap("mission/fight/my_round.png"),
				RF.loadBitmap("mission/fight/enemy_round.png")
			};
		// The skill and non-skill sprites are mutually exclusive, and st4dispose relies on isSkill
		// to know which set exists.
		if(isSkill){
			skillBack = new ISprite(skillBitmaps[atkO==0?0:2]);
			skillBack.setZ(100);
			skillBack.y = 213;
			skillBack.opacity = 0f;
			skillBack2 = new ISprite(skillBitmaps[atkO==0?1:3]);
			skillBack2.setZ(99);
			skillBack2.y = 213;
			skillBack2.opacity = 0f;
			SkillR = new ISprite(skillBitmaps[atkO==0?4:5]);
			SkillR.setZ(101);
			SkillR.x = 300;
			SkillR.y = 200;
			SkillR.opacity = 0f;
			SkillT = new ISprite(skillBitmaps[atkO==0?6:7]);
			SkillT.setZ(102);
			SkillT.x = 37;
			SkillT.y = 480;
			SkillT.opacity = 0f;
		}
		else{
			atkR = new ISprite(atkO==0?RF.loadBitmap("mission/fight/atk1.png"):RF.loadBitmap("mission/fight/atk2.png"));
			atkR.setZ(50);
			atkR.x = 1000;
		}
		// roundBitmap index 0 is the user's banner and 1 the opponent's, matching atkO.
		roundWho = new ISprite(roundBitmap[atkO]);
		roundWho.setZ(200);
		roundWho.opacity = 0.0f;
		s4index = 0;
		s4wait = 20;	
		//伤害展示
		showDamage.drawNum(num, damage, 50, 2);
		showDamage.drawBitmap(addBitmap, 15, 3, false);
		showDamage.opacity = 0.0f;
		showDamage.updateBitmap();
	}
	public void st4update(){
		if(s4wait>0){
			s4wait--;
			return;
		}
		if(s4index == 0){
			// Timeline of a turn: at step 0 the banner slides and fades in, at step 1 the code
			// waits, at step 2 the effects are queued, at step 3 the points are applied, at step 4
			// the text is redrawn, at step 5 the round end is checked, and then step 6 ends the
			// round or step 7 moves to the next turn.
			roundWho.slide(atkO==0?30:230, 365, 130, 365, 30/battleSpeed);
			roundWho.addAction(IPlane.action.fade, 1, 30/battleSpeed);
			roundWho.addAction(IPlane.action.wait, 30/battleSpeed);
			roundWho.addAction(IPlane.action.fade, 0, 30/battleSpeed);
			s4wait = 30/battleSpeed;
			s4index = 1;
		}
		else if(s4index == 1){
			s4wait = 60/battleSpeed;
			s4index = 2;
		}
		else if(s4index == 2){
			if(isSkill){
				skillBack.opacity = 1f;
				skillBack.addAction(IPlane.action.fade, 1, 20/battleSpeed);
				skillBack.addAction(IPlane.action.wait, 100/battleSpeed);
				skillBack.addAction(IPlane.action.fade, 0, 10/battleSpeed);
				skillBack2.addAction(IPlane.action.fade, 1, 30/battleSpeed);
				skillBack2.addAction(IPlane.action.wait, 30/battleSpeed);
				skillBack2.addAction(IPlane.action.fade, 0, 30/battleSpeed);
				skillBack2.addAction(IPlane.action.wait, 30/battleSpeed);
				skillBack2.addAction(IPlane.action.fade, 1, 30/battleSpeed);
				skillBack2.addAction(IPlane.action.wait, 30/battleSpeed);
				skillBack2.addAction(IPlane.action.fade, 0, 20/battleSpeed);
				skillBack2.addAction(IPlane.action.wait, 20/battleSpeed);
				SkillR.addAction(IPlane.action.fade, 1, 20/battleSpeed);
				SkillR.addAction(IPlane.action.wait, 110/battleSpeed);
				SkillR.addAction(IPlane.action.move, 100, 140, 10/battleSpeed);
				SkillR.addAction(IPlane.action.zoom, 2.5f,2.5f, 30/battleSpeed);
				SkillR.addAction(IPlane.action.fade, 0, 30/battleSpeed);
				SkillT.addAction(IPlane.action.fade, 1, 20/battleSpeed);
				SkillT.addAction(IPlane.action.wait, 110/battleSpeed);
				SkillT.addAction(IPlane.action.fade, 0, 20/battleSpeed);
			}
			else{
				int y = (800 - atkR.height)/2;
				if(atkO==0)y -= 40; else y -= 40;
				// The attack sprite enters from the attacker's side, pauses near x = 170 to 180,
				// drifts, and leaves across the screen.
				atkR.addAction(IPlane.action.move, atkO==0?-atkR.width:atkR.width+480, y, atkO==0?180:160, y, 20/battleSpeed);
				atkR.addAction(IPlane.action.wait, 20/battleSpeed);
				atkR.addAction(IPlane.action.move, atkO==0?180:160, y, 170, y, 90/battleSpeed);
				atkR.addAction(IPlane.action.wait, 90/battleSpeed);
				atkR.addAction(IPlane.action.move, 170, y, atkO==0?atkR.width+480:-atkR.width, y, 20/battleSpeed);
			}
			
			
			showDamage.addAction(IPlane.action.wait, 130/battleSpeed);
			showDamage.addAction(IPlane.action.fade, 0,1, 20/battleSpeed);
			if(turn == 0||turn == 1) {
				showEffect.addAction(IPlane.action.wait, 130/battleSpeed);
				showEffect.addAction(IPlane.action.fade, 0,1, 20/battleSpeed);
			}
			else{
				if(isCrit){
					showCrit.addAction(IPlane.action.wait, 130/battleSpeed);
					showCrit.addAction(IPlane.action.fade, 0,1, 20/battleSpeed);
				}
			}
			//暴击动画
			if(atkO == 0){
				// Digit count shifts the text left by 22 px per digit. For example, damage 345
				// ends its slide at x = 300 - 66 = 234.
				int length = (damage+"").length();
				if(turn == 1 || turn == 0) {
					showEffect.addAction(IPlane.action.move, 0,620,330-length*22,620, 20/battleSpeed);
					showEffect.addAction(IPlane.action.wait, 70/battleSpeed);
					showEffect.addAction(IPlane.action.fade, 1,0, 10/battleSpeed);
					showEffect.addAction(IPlane.action.move, 330-length*22,620,480,620, 10/battleSpeed);
				}
				else{
					if(isCrit){
						showCrit.addAction(IPlane.action.move, 0,620,330-length*22,620, 20/battleSpeed);
						showCrit.addAction(IPlane.action.wait, 70/battleSpeed);
						showCrit.addAction(IPlane.action.fade, 1,0, 10/battleSpeed);
						showCrit.addAction(IPlane.action.move, 330-length*22,620,480,620, 10/battleSpeed);
					}
				}
				// The user's damage slides in at the bottom (y = 705), and the opponent's at the
				// top (y = 60).
				showDamage.addAction(IPlane.action.move, 450,705,300-length*22,705, 20/battleSpeed);
				showDamage.addAction(IPlane.action.wait, 70/battleSpeed);
				showDamage.addAction(IPlane.action.fade, 1,0, 10/battleSpeed);
				showDamage.addAction(IPlane.action.move, 300-length*22,705,0,705, 10/battleSpeed);
			}
			else{
				if(turn == 1 || turn == 0) {
					showEffect.addAction(IPlane.action.move, 480,60,135,60, 20/battleSpeed);
					showEffect.addAction(IPlane.action.wait, 70/battleSpeed);
					showEffect.addAction(IPlane.action.fade, 1,0, 10/battleSpeed);
					showEffect.addAction(IPlane.action.move, 135,60,0,60, 10/battleSpeed);
				}
				else{
					if(isCrit){
						showCrit.addAction(IPlane.action.move, 480,60,135,60, 20/battleSpeed);
						showCrit.addAction(IPlane.action.wait, 70/battleSpeed);
						showCrit.addAction(IPlane.action.fade, 1,0, 10/battleSpeed);
						showCrit.addAction(IPlane.action.move, 135,60,0,60, 10/battleSpeed);
					}
				}
				showDamage.addAction(IPlane.action.move, 30,60,150,60, 20/battleSpeed);
				showDamage.addAction(IPlane.action.wait, 70/battleSpeed);
				showDamage.addAction(IPlane.action.fade, 1,0, 10/battleSpeed);
				showDamage.addAction(IPlane.action.move, 150,60,480,60, 10/battleSpeed);
			}
			s4wait = 200/battleSpeed;
			s4index = 3;
		}
		else if(s4index == 3){
			if(atkO == 0){
				// Turn results add points. The bar fills toward the round threshold and does not
				// drain.
				hpEnemy += damage;
				hp2.valueAnimTo(hpEnemy, 20/battleSpeed);
				if(isSkill){
					mpSelf =0;
					mp2.valueAnimTo(mpSelf, 20/battleSpeed);
				}
				else{
					// Four turns without a skill reach 100, so the fifth turn of that side from
					// turn 2 on is a skill turn. The flat opening turns also add 25.
					mpSelf += 25;
					mp2.valueAnimTo(mpSelf, 20/battleSpeed);
				}
			}
			else{
				hpSelf += damage;
				hp1.valueAnimTo(hpSelf, 20/battleSpeed);
				if(isSkill){
					mpEnemy =0;
					mp1.valueAnimTo(mpEnemy, 20/battleSpeed);
				}
				else{
					mpEnemy += 25;
					mp1.valueAnimTo(mpEnemy, 20/battleSpeed);
				}
			}
			s4wait = 10/battleSpeed;
			s4index = 4;
		}
		else if(s4index == 4){
			drawHp(showHp1, hpSelf, RV.User.getHp());
			drawHp(showHp2, hpEnemy, data.hp);
			s4wait = 30/battleSpeed;
			s4index = 5;
		}
		else if(s4index == 5){
			boolean isNext = false;
			// Only the attacker's total changed this turn, so at most one of these conditions can
			// become true.
			if(hpEnemy >= data.hp){
				score++;
				// round is 1-based, so round - 1 picks this round's light. Only the user's wins
				// raise score.
				light2[round-1].setBitmap(lightb[3]);
				isNext = true;
			}
			else if(hpSelf >= RV.User.getHp()){
				light1[round-1].setBitmap(lightb[1]);
				isNext = true;
			}
			s4wait = 30/battleSpeed;
			if(isNext){
				hp2.valueAnimTo(0, 30/battleSpeed);
				hp1.valueAnimTo(0, 30/battleSpeed);
				s4index = 6;
			}
			else{
				s4index = 7;
			}
		}
		else if(s4index == 6){
			// The next round starts with the other side, and the new round's two flat turns then
			// alternate from there.
			atkO = atkO==0?1:0;
			hpSelf = 0;
			hpEnemy = 0;
			st4dispose();
			// star is the share of rounds won, scaled to 3 and truncated. For example, 2 wins out
			// of 3 rounds give 2 stars, and 1 out of 5 gives (int)0.6 = 0.
			if(round == data.times){
				int star = (int) (3 * (score * 1.0f / data.times * 1.0f));
				if(star>0&&type==1){
					RV.rTask.SetMainEvent(endEvent);
					// No step of st4update matches 10, so the turn machine stays idle until
					// endEvent sets index to 4.
					s4index = 10;
				}
				else if(type==2){
					RV.rTask.SetMainEvent(endEvent2);
					index = 6;
					return;
				}
				else if(type != 1){
					//竞技场任务
					dispose();
					IVal.scene = new SPVP(0);
					MainActivity.ShowToast("挑战失败");
					index = 6;
					return;
				}
				else
					lose();
				index=4;
			}
			else{
				st3init();
				index = 2;
			}
			drawHp(showHp1, hpSelf, RV.User.getHp());
			drawHp(showHp2, hpEnemy, data.hp);
		}
		else if(s4index == 7){
			// Same round continues: the attacker alternates and turn counts up, which ends the
			// flat opening turns after turn 1.
			atkO = atkO==0?1:0;
			turn++;
			st4dispose();
			st4init();	
		}
	}
	public void st4dispose(){
		// The skill sprites use disposeMin, and the bitmaps they share with skillBitmaps are freed
		// later in dispose.
		if(isSkill){
			skillBack.disposeMin();
			skillBack2.disposeMin();
			SkillR.disposeMin();
			SkillT.disposeMin();
		}
		else{
			if(atkR!=null)
				atkR.dispose();
		}
		if(roundWho != null)
			roundWho.disposeMin();
	}
	//step5:游戏胜利结束
	public void st5init(){
	}
	/**
	 * Opens the lose overlay, which update then feeds before any battle phase until it finishes.
	 */
	public void lose(){
		mLose = new MLoseBattle();
		mLose.init(SBattle.this);
	}
	/**
	 * Phase 4 does nothing itself; the win or lose overlay run by update drives the scene.
	 */
	public boolean st5update(){
		return false;
	}
	//计算暴击，由幸运值和暴击概率
	public boolean isHit(float hit){
		// hit is a chance between 0 and 1, and a window of width 100 * hit is placed at a random
		// start u. The result is true when p falls inside it, which gives about hit * 100 chances
		// in 100. For example, hit 0.25 leaves u from 0 to 74 and a window of 25 values.
		Random rand = new Random();
		int u = rand.nextInt((100-(int)(hit*100)));
		int p = rand.nextInt(100);
		return p>=u&&p<u+100*hit;
	}
}
