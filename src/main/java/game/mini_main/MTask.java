/*
 * Shows the daily task panel: an activity bar out of 120, three reward chests unlocked at 40, 80
 * and 120, a progress line, and a scrolling list of tasks, each with a button whose state comes
 * from RV.User.dayTask. update scrolls the list and gives the level-up animation and the reward
 * popup first claim on the frame. Only when neither is active does it queue an automatic level-up
 * and handle close, chest taps and task buttons. Server work runs through RT.Event objects queued
 * on RV.rTask: SEvent calls LUser and EEvent refreshes the display. Choosing an unfinished task
 * disposes the panel and sets rtype to say which feature the task belongs to.
 */
package game.mini_main;

import android.graphics.Bitmap;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DDayTask;
import game.data.DGet;
import game.logic.LUser;
import game.mini_other.MGet;
import game.mini_other.MLevelUp;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

/**************************************************************************
* 日常任务
* JAVA_LIB game/mini_other/MGet
* JAVA_RES daytask/daytask_back
* JAVA_RES daytask/bar_0
* JAVA_RES daytask/bar_1	
* JAVA_RES daytask/task_bar
* JAVA_RES daytask/box_1
* JAVA_RES daytask/box_2
* JAVA_RES daytask/lingqu_0
* JAVA_RES daytask/lingqu_1
* JAVA_RES daytask/wancheng_0
* JAVA_RES daytask/go_0
* JAVA_RES daytask/triangle
***************************************************************************/
public class MTask extends MBase
{
	// ======================================================
	// @property 数据
	// ======================================================
	//蒙板,按钮，说明
	ISprite mask;
	ISprite back;
	IButton close;
	
	IScrollbar bar;// 活跃度
	ISprite draw;
	
	//bitmap
	Bitmap[] boxBitmaps;// 宝箱
	Bitmap[] buttonBitmaps;// 领取等按钮
	
	ISprite[] rewardSprites;// 显示宝箱的图
	ISprite[] show;// 可领取提示
	
	IViewport viewport;
	ISprite[] task;
	IButton[] buttons;
	
	MGet mGet;
	
	/**
	 * Task id used by taskOver, which also uses it as buttons[sid-1], so the id is expected to
	 * match the task's list position plus one.
	 */
	public int sid;// 正在解决哪个任务
	public int endPos;// 结束位置
	/**
	 * Chest number 1 to 3, passed to LUser.taskAdd.
	 */
	public int jlid;// 从1开始
	
	public int rtype;// 0什么都不做 1是日常任务 2是日常约会 3是日常pk 4是日常商店
	// 5是系统公告 6是修真修为 7是装备锻造 8是幻域购物 
	
	// 升级
	boolean upLving;
	MLevelUp mLevelUp;
	
	// ======================================================
	// @property 函数
	// ======================================================
	public void init()
	{
		mask=RF.makerMask(999);
		mask.fade(0, 1, 20);
		
		back=new ISprite(RF.loadBitmap("daytask/daytask_back.png"));
		back.setZ(1000);
		back.setXY((480-back.width)/2, 
				(800-back.height)/2);
		close=new IButton(
				RF.loadBitmap("break_a.png"),
				RF.loadBitmap("break_b.png"));
		close.setZ(1001);
		close.setX(410);
		close.setY(back.y+10);
		
		
		bar=new IScrollbar(RF.loadBitmap("daytask/bar_0.png"), 
				RF.loadBitmap("daytask/bar_1.png"), RV.User.dayTaskAdd,120);
		bar.setZ(1002);
		bar.setX(back.x+20);
		bar.setY(back.y+100);
		
		// bitmap
		boxBitmaps=new Bitmap[]{
				RF.loadBitmap("daytask/box_1.png"),
				RF.loadBitmap("daytask/box_2.png"),
		};
		
		buttonBitmaps=new Bitmap[]{
				RF.loadBitmap("daytask/lingqu_0.png"),
				RF.loadBitmap("daytask/lingqu_1.png"),
				RF.loadBitmap("daytask/wancheng_0.png"),
				RF.loadBitmap("daytask/go_0.png"),
		};
		
		// 活跃领取
		Bitmap bitmap;
		// Activity thresholds for the three chests, in order.
		int[] pp=new int[]{40,80,120};
		rewardSprites=new ISprite[3];
		show=new ISprite[3];
		
		for(int i=0;i<rewardSprites.length;i++){
			
			// A chest shows the open image only when its threshold is reached and its mark is
			// still 0 (unclaimed); for example, dayTaskAdd=85 makes chests 1 and 2 claimable if
			// they are unclaimed, but not chest 3.
			bitmap=RV.User.dayTaskAdd>=pp[i]&&RV.User.dayTaskMark[i]==0?boxBitmaps[1]:boxBitmaps[0];
			ISprite p=new ISprite(bitmap);
			p.setZ(i+1005);
			p.x=back.x+140+i*130;
			p.y=back.y+85;
			rewardSprites[i]=p;
			
			show[i]=new ISprite(IBitmap.CBitmap(30, 40));
			show[i].drawBitmap(RF.loadBitmap("daytask/triangle.png"), 5, 0, true);
			show[i].updateBitmap();
			show[i].setZ(i+1008);
			show[i].x=p.x+4;
			show[i].y=p.y+25;
			// The triangle hint is shown only on claimable chests.
			show[i].visible=bitmap==boxBitmaps[1];
			
		}
		
		//文字
		draw=new ISprite(IBitmap.CBitmap(250, 30));
		draw.setZ(1010);
		draw.x=back.x+25;
		draw.y=back.y+135;
		drawAdd();
		
		// The list area starts 165px below the panel top and stops 20px above its bottom.
		viewport=new IViewport(back.x,back.y+165,back.width,back.height-185);
		viewport.setZ(1011);
		
		drawTask();
		mLevelUp=new MLevelUp();
		mGet=new MGet();
		
		rund=true;
	}
	
	// 更新活跃领取
	public void updateQb(){
		int[] pp=new int[]{40,80,120};
		for(int i=0;i<rewardSprites.length;i++){
			Bitmap bitmap=RV.User.dayTaskAdd>=pp[i]&&RV.User.dayTaskMark[i]==0?boxBitmaps[1]:boxBitmaps[0];
			rewardSprites[i].setBitmap(bitmap);
			show[i].visible=bitmap==boxBitmaps[1];
		}
	}
	
	public void drawAdd(){
		draw.clearBitmap();
		draw.drawText(RF.getSColor2()+"\\s[16]当前完成度："+RV.User.dayTaskAdd+"/120", 0, 0);
		draw.updateBitmap();
	}
	
	public void drawTask(){
		
		// 清除
		if(task!=null){
			for(int i=0;i<task.length;i++){
				task[i].dispose();
				buttons[i].dispose();
			}
			buttons=null;
			task=null;
		}
		
		//画任务
		Bitmap bb=RF.loadBitmap("daytask/task_bar.png");
		task=new ISprite[RV.dayTasks.size()];
		buttons=new IButton[RV.dayTasks.size()];
		for(int i=0;i<RV.dayTasks.size();i++){
			DDayTask dt=RV.dayTasks.get(i);
			
			task[i]=new ISprite(IBitmap.CBitmap(412,74),viewport);
			task[i].setZ(i);
			task[i].x=12;
			// Rows are 85px apart inside the viewport, and each button is placed 18px lower in its
			// row.
			task[i].y=i*85;
			task[i].drawBitmap(bb, 0, 0, false);
			
			String str=dt.name;
			// A missing entry means no progress, -1 means the task is finished and claimed (shown
			// as num/num), and any other value is the current count.
			Integer timeo=RV.User.dayTask.get(dt.tag);
			int time,times;
			if(timeo==null){
				time=0;
				times=0;
			}
			else if(timeo==-1){
				time=-1;
				times=dt.num;
			}
			else times=time=timeo;
			task[i].drawText(RF.getSColor2()+"\\s[18]"+str+"\\c[114,172,227] ("+times+" / "+dt.num+")", 10, 10);
			// Shown experience is the player's level times the task's per-level exp.
			task[i].drawText(RF.getSColor2()+"\\s[14]经验："+(RV.User.level*dt.exp)+"   完成度："+dt.add, 10, 38);
			task[i].updateBitmap();
			task[i].tag=dt;
			
			//生成按钮
			if(time==-1)
				buttons[i]=new IButton(buttonBitmaps[2], buttonBitmaps[2], "", viewport, false);
			
			else if(time>=dt.num)
				buttons[i]=new IButton(buttonBitmaps[0], buttonBitmaps[1], "", viewport, false);
			else
				buttons[i]=new IButton(buttonBitmaps[3], buttonBitmaps[3], "", viewport, false);
			
			buttons[i].setZ(10+i);
			buttons[i].setX(315);
			buttons[i].setY(18+i*85);
			buttons[i].tag=dt;
			
		}
		
		// bb is only drawn into the row bitmaps, so it is recycled once every row is drawn.
		bb.recycle();
		// Scroll limit: for 8 tasks it is 680 minus the viewport height, and it is negative when
		// every row fits.
		endPos=task.length*85-viewport.height;
	}
	
	@Override
	public boolean update()
	{
		if (!rund)return false;
		// Both scroll helpers get endPos as the limit; their return values are not used.
		if(RF.move_bar(viewport, endPos)){
		}
		if(RF.auto_bar(viewport, endPos)){
		}
		
		//出现升级
		if(mLevelUp.update()){
		}
		else if(mGet.update()){
		}
		else{
			if(!upLving && RV.User.expNow>=RV.User.expMax){
				RV.rTask.SetMainEvent(levelup);
				upLving=true;
			}
			
			close.update();
			if(close.isClick()){
				dispose();
				return true;
			}
			
			for(int i=0;i<3;i++){
				// A chest counts as tapped only on touch release, and the threshold and claim mark
				// are checked again before the claim is queued.
				if(rewardSprites[i].isSelected()&&IInput.OnTouchUp){
					if(RV.User.dayTaskAdd>=new int[]{40,80,120}[i] &&
							RV.User.dayTaskMark[i]==0){
						jlid=i+1;
						RV.rTask.SetMainEvent(event);
					}
				}
			}
			
			for(int i=0;i<buttons.length;i++){
				IButton b=buttons[i];
				b.update();
				if(b.isClick()){
					
					DDayTask dt=(DDayTask)b.tag;
					Integer timeo=RV.User.dayTask.get(dt.tag);
					//任务
					int time;
					if(timeo==null)time=0;
					else time=timeo;
					
					// Here a stored -1 stays -1, so a finished task only shows a toast.
					if(time==-1){
						MainActivity.ShowToast("任务已完成");
					}
					else if(time>=dt.num){
						sid=dt.id;
						RV.rTask.SetMainEvent(taskOver);
					}
					else{
						// Leaving for the task's feature disposes the panel first; update returns
						// true this frame and false after that. Tags not listed leave rtype
						// unchanged.
						dispose();
						if(dt.tag.equals("mission")){
							//讨妖魔
							rtype=1;
						}
						else if(dt.tag.equals("date")){
							//双修
							rtype=2;
						}
						else if(dt.tag.equals("pk")){
							//角斗
							rtype=3;
						}
						else if(dt.tag.equals("shop")){
							//交易
							rtype=4;
						}
						else if(dt.tag.equals("notice")){
							//系统公告
							rtype=5;
						}
						else if(dt.tag.equals("study")){
							// 修真
							rtype=6;
						}
						else if(dt.tag.equals("equip")){
							// 锻造
							rtype=7;
						}
						else if(dt.tag.equals("buy")){
							// 幻域购物
							rtype=8;
						}
					}
					// Handles at most one button per frame; the break also matters because dispose
					// above sets buttons to null.
					break;
				}
			}
		}
		return true;
	}
	
	RT.Event event=new RT.Event(){

		DGet g;
		@Override
		public boolean SEvent()
		{
			// g stays null when the claim fails, so EEvent then shows nothing.
			g=LUser.taskAdd(jlid);
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if(g!=null){
				mGet.init(g, "任务奖励领取成功");
				updateQb();
			}
			return false;
		}
	};
	
	RT.Event taskOver=new RT.Event(){

		boolean succeeded;
		@Override
		public boolean SEvent()
		{
			succeeded=LUser.taskOver(sid);
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if(succeeded){
				// The bar, progress text and chests are refreshed from the updated dayTaskAdd
				// after the task reward is granted.
				bar.setValue(RV.User.dayTaskAdd, 120);
				bar.update();
				bar.updateValue();
				// Marks the row's button as completed without rebuilding the list.
				buttons[sid-1].setBitmap(buttonBitmaps[2], buttonBitmaps[2], false);
				drawAdd();
				updateQb();
			}
			return false;
		}
	};
	
	// 升级
	RT.Event levelup=new RT.Event(){

		boolean succeeded;
		@Override
		public boolean SEvent()
		{
			succeeded=LUser.levelUp();
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if(succeeded){
				// 升级动画
				mLevelUp.init(new int[]{162, 4, 40, 80 , 3 , 6 ,10, 10});
			}
			// Cleared whether or not the level-up succeeded, so it is tried again while expNow
			// stays at or above expMax.
			upLving=false;
			return false;
		}
	};
	
	public void dispose()
	{
		mask.disposeMin();
		back.dispose();
		close.dispose();
		draw.dispose();
		for(int i=0;i<3;i++){
			rewardSprites[i].dispose();
			show[i].dispose();
		}
		for(int i=0;i<task.length;i++){
			task[i].dispose();
			buttons[i].dispose();
		}
		
		buttons=null;
		task=null;
		
		bar.dispose();
		
		viewport.dispose();
		task=null;
		rewardSprites=null;
		show=null;
		
		// Bitmaps are recycled only after every sprite and button that shows them has been
		// disposed.
		boxBitmaps[0].recycle();
		boxBitmaps[1].recycle();
		boxBitmaps=null;
		
		for(int i=0;i<buttonBitmaps.length;i++)
			buttonBitmaps[i].recycle();
		buttonBitmaps=null;
		
		rund=false;
	}

}
