/*
 * Shows a mission detail panel over mission select, with the mission's info and reward items plus
 * close, quick-clear-once, quick-clear-ten and start buttons. While the reward overlay mGet or the
 * level-up overlay is running, update forwards to it and stops there. The quick-clear buttons
 * queue goEvent or goEventTen on RV.rTask. Their EEvent shows the rewards and sets isTG, which
 * later may queue oEvent to open MLevelUp. Start replaces the scene according to mission type.
 */
package game.mini_other;

import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DBattle;
import game.data.DGet;
import game.data.DItem;
import game.data.DMFrame;
import game.data.DSMS;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SBattle;
import game.scene.SMisSelect;
import game.scene.SSMS;
import game.scene.SStory;

import java.util.ArrayList;
import java.util.List;

public class MMissionData extends MBase {

	@Override
	public boolean update() {
		if(!rund) return false;
		// Each overlay returns true while it runs, so the panel buttons get no input until it
		// closes.
		if(mGet.update()) return true;
		if(levelUp.update()) return true;
		// Checked only after mGet is done. Experience above the cap queues oEvent, and isTG is
		// cleared so this runs once per clear.
		if(isTG){
			if(RV.User.expNow > RV.User.expMax){
				RV.rTask.SetMainEvent(oEvent);
			}
			isTG = false;
		}
		close.update();
		if(close.isClick()){
			dispose();
		}
		
		playTenButton.update();
		if(playTenButton.isClick()){
			// Ten clears need ten of the item from LItem.findItem(70, 0, null), ten remaining
			// tries, three stars, enough energy for ten runs (tl 6 needs 60) and bag space. These
			// are checked in that order, with a toast for the first one that fails.
			DItem ti = LItem.findItem(70, 0, null);
			if(ti == null || ti.num < 10){
				MainActivity.ShowToast("通关券不足");
			}else{
				if(data.timesNow < 10){
					MainActivity.ShowToast("挑战次数不足");
				}else if(data.score != 3){
					MainActivity.ShowToast("只有三星通过才能进行快速通关");
				}else if(RV.User.energy < data.tl * 10){
					MainActivity.ShowToast("体力不足");
				}else if(RV.User.item.size() >= RV.User.itemMax){
					MainActivity.ShowToast("背包里东西太多了，清理一下再来挑战关卡吧");
				}else RV.rTask.SetMainEvent(goEventTen);
			}
			return true;
		}
		
		playOneButton.update();
		if(playOneButton.isClick()){
			// A single clear needs the item to exist, one try left, three stars, tl energy and bag
			// space.
			DItem ti = LItem.findItem(70, 0, null);
			if(ti == null){
				MainActivity.ShowToast("通关券不足");
			}else{
				if(data.timesNow <= 0){
					MainActivity.ShowToast("挑战次数不足");
				}else if(data.score != 3){
					MainActivity.ShowToast("只有三星通过才能进行快速通关");
				}else if(RV.User.energy < data.tl){
					MainActivity.ShowToast("体力不足");
				}else if(RV.User.item.size() >= RV.User.itemMax){
					MainActivity.ShowToast("背包里东西太多了，清理一下再来挑战关卡吧");
				}else RV.rTask.SetMainEvent(goEvent);
			}
			return true;
		}
		
		ingo.update();
		if(ingo.isClick()){
			// Clearing RV.isDate makes a lost story return to mission select instead of the date
			// scene.
			RV.isDate = false;
			if(RV.User.item.size() >= RV.User.itemMax){
				MainActivity.ShowToast("背包里东西太多了，清理一下再来挑战关卡吧");
			}else if(RV.User.energy < data.tl){
				MainActivity.ShowToast("体力不足");
			}else if(data.timesNow <= 0){
				MainActivity.ShowToast("挑战次数不足");
			}else{
				DSMS.DMapInfo sms = null;
				// The type picks the scene: 0 opens the SMS map found by typeId, 1 opens a story,
				// and 2 opens a battle.
				if(data.type == 0){
					sms = RV.SMS.findMap(data.typeId);
					IVal.scene = new SSMS(sms, data);
				}else if(data.type == 1){
					//剧情
					IVal.scene = new SStory(data);
				}else if(data.type == 2){
					//战斗
					IVal.scene = new SBattle(1, data);
				}
				// Saved so that a lost story can reopen mission select at this chapter.
				RV.goChapIndex = data.findex;
				scene.dispose();
				dispose();
			}
			return true;
		}
		for(LItem i : items) i.update();
		return true;
	}

	MLevelUp levelUp;
	ISprite back;
	public void init(DMFrame.data data, SMisSelect main){
		this.data = data;
		mask = RF.makerMask(99);
		mask.fade(0f, 1f, 10);
		back = new ISprite(IBitmap.CBitmap(402, 452));
		back.setZ(100);
		back.x = 39;
		back.y = 174;
		updateDraw();
		playTenButton = new IButton(
				RF.loadBitmap("mission/playten_0.png"), 
				RF.loadBitmap("mission/playten_1.png"), 
				"", null, false);
		playTenButton.setZ(102);
		playTenButton.setX(60);
		playTenButton.setY(565);
		
		playOneButton = new IButton(
				RF.loadBitmap("mission/playone_0.png"), 
				RF.loadBitmap("mission/playone_1.png"), 
				"", null, false);
		playOneButton.setZ(102);
		playOneButton.setX(190);
		playOneButton.setY(565);
		
		ingo = new IButton(
				RF.loadBitmap("mission/start_0.png"), 
				RF.loadBitmap("mission/start_1.png"), 
				"", null, false);
		ingo.setZ(102);
		ingo.setX(315);
		ingo.setY(565);
		
		items = new ArrayList<>();
		// data.item is a comma list of id:value pairs, and only the id is read; an e prefix gives
		// kind 1. For example, "e12:1,5:2" gives LItem(12,1,70,430,110) and
		// LItem(5,0,138,430,111).
		if(data.item.length() > 0){
			String[] is = data.item.split(",");
			int d;
			for(int i = 0; i < is.length; i++){
				String id = is[i].split(":")[0];
				if(id.substring(0, 1).equals("e")){
					d = Integer.valueOf(id.substring(1));
					items.add(new LItem(d, 1, (i * 68) + 70, 430, i + 110));
				}else{
					d = Integer.valueOf(id);
					items.add(new LItem(d, 0, (i * 68) + 70, 430, i + 110));
				}
			}
		}
		
		close = new IButton(
				RF.loadBitmap("break_a.png"), 
				RF.loadBitmap("break_b.png"), 
				"", null, false);
		close.setZ(101);
		close.setX(390);
		close.setY(185);
		this.scene = main;
		this.mGet = new MGet();
		this.levelUp = new MLevelUp();
		// Tutorial steps 4 and 35 point the guide at the start button.
		if(RV.save.teachIndex == 4){
			RV.teach.addTask(RV.User.name, "点击\\c[255,0,0]开始游戏\\c[255,202,127]查看短信。", 
					ingo);
		}
		if(RV.save.teachIndex == 35){
			RV.teach.addTask(RV.User.name, "点击开始游戏。", 
					ingo);
		}
		rund = true;
	}
	
	public void updateDraw(){
		back.clearBitmap();
		String[] fils = {
				"mission_message.png",
				"mission_story.png",
				"mission_fight.png"
		};
		back.drawBitmap(	RF.loadBitmap("mission/mission_detail.png"), 
								0, 0, true);
		// fils is indexed by data.type, so the type must be 0, 1 or 2.
		back.drawBitmap(RF.loadBitmap("mission/"+fils[data.type]), 
						24, 50, true);

		back.drawText(RF.getSColor()+"\\s[24]"+data.name, 100, 50);
		back.drawText(RF.getSColor()+"\\s[16]消耗体力："+data.tl, 100, 80);
		back.drawText(RF.getSColor()+"\\s[16]剩余次数："+
						data.timesNow+"/"+data.times, 
						100, 100);
		if(data.type == 2){
		
			back.drawBitmap(	
						RF.loadBitmap("mission/ability_back.png"), 
						254, 60, true);
			back.drawText(RF.getSColor()+"\\s[18]对战人："+data.who, 50, 175);
			DBattle.battleData bd = RV.Battle.findBattle(data.typeId);
			// Enemy power is raised by a quarter and truncated, so getPow 100 gives 125. It shows
			// green when the user's ability reaches it and red otherwise.
			int pow = (int)(bd.getPow() + (bd.getPow() * 0.25f));
			String ox = pow <= RV.User.ability?"\\c[41,118,23]":"\\c[255,0,0]";
			back.drawText(RF.getSColor()+"\\s[18]对方星实力："+ox+pow, 200, 175);
			
			Paint p = new Paint();
			p.setTextSize(18f);
			int w = IFont.GetWidth(RV.User.ability+"", p);
			// Centers the ability in a 120-px box at x 254. For example, a width of 40 gives x
			// 294.
			back.drawText(RF.getSColor()+"\\s[18]"+RV.User.ability, 254 + (120 - w) / 2, 90);
		}else{
			back.drawText(RF.getSColor()+"\\s[18]对话人："+data.who, 50, 175);
		}
		
		// Gold is fixed at 300 and experience is level × 12, so level 5 gives 60. The goEventTen
		// toast multiplies both by ten.
		back.drawText(	RF.getSColor()+"\\s[18]金币：300        经验："+
						(RV.User.level * 12), 
						40, 338);
		back.updateBitmap();
	}
	
	public void dispose(){
		back.dispose();
		close.dispose();
		playTenButton.dispose();
		playOneButton.dispose();
		ingo.dispose();
		mask.disposeMin();
		for(LItem i : items)i.dispose();
		rund = false;
	}
	
	IButton close;
	IButton ingo;
	SMisSelect scene;
	
	List<LItem> items;
	ISprite mask;
	
	DMFrame.data data;
	
	IButton playOneButton;
	IButton playTenButton;
	
	/**
	 * SEvent stores the DGet from MissionComplete. If it is non-null, EEvent redraws the panel for
	 * the new try count, opens mGet and sets isTG.
	 */
	RT.Event goEvent = new RT.Event() {
		DGet get;
		@Override
		public boolean SEvent() {
			get = LUser.MissionComplete(data.findex, data.id, 1, 3);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if(get != null){
				updateDraw();
				mGet.init(get, "获得金币:"+(300)+"  获得经验:"+(RV.User.level * 12));
				isTG = true;
			}
			return false;
		}
	};
	
	RT.Event goEventTen = new RT.Event() {
		DGet get;
		@Override
		public boolean SEvent() {
			get = LUser.MissionComplete(data.findex, data.id, 2, 3);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if(get != null){
				updateDraw();
				mGet.init(get, "获得金币:"+(300 * 10)+"  获得经验:"+(RV.User.level * 12 * 10));
				isTG = true;
			}
			return false;
		}
	};
	
	/**
	 * The result of LUser.levelUp decides whether MLevelUp opens. The eight increments passed to
	 * it feed its eight stat rows.
	 */
	RT.Event oEvent = new RT.Event() {
		boolean succeeded;
		@Override
		public boolean SEvent() {
			succeeded = LUser.levelUp();
			return false;
		}
		
		@Override
		public boolean EEvent() {
			
			if(succeeded){
				levelUp.init(new int[]{162, 4, 40, 80,3, 6, 10, 10});
			}
			return false;
		}
	};
	
	MGet mGet;
	/**
	 * Set after a quick clear so that the level check waits until the reward overlay closes.
	 */
	boolean isTG;
}
