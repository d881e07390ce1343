/*
 * Shows the job board for one category (type): three notice cards from the user's task entry, a
 * detail panel for the selected card, and refresh, go and close buttons. init builds the cards
 * with drawTask before drawText reads the selected card's tag. update redraws the details every 61
 * frames and selects a card when a touch is released over it. It queues the refresh and go actions
 * as RT.Event objects on RV.rTask: SEvent calls LUser, and EEvent redraws on success. Close has
 * the scene update its display before dispose.
 */
package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;

import game.data.DNotice;
import game.data.DTask;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SNotice;

public class MNoticeDetail extends MBase {
	ISprite back,draw;
	IButton close,go,upda;
	Bitmap[] buttonBitmaps;
	SNotice scene;
	int type;
	ISprite[] sTask;
	ISprite indexs;
	int index;
	int wait;
	ISprite zz;
	public void init(SNotice scene,int type){
		this.type=type;
		this.scene=scene;
		zz=RF.makerMask(999);
		zz.fade(0,1,20);
		back=new ISprite(RF.loadBitmap("work/work_back2.png"));
		back.setZ(1001);
		back.setXY((480-back.width)/2, (800-back.height)/2);
		
		
		
		close=new IButton(RF.loadBitmap("date/break_0.png"),RF.loadBitmap("date/break_1.png"));
		close.setZ(1002);
		close.setX(400);
		close.setY(back.y+15);
		
		
		index=0;
		drawTask();
		
		indexs=new ISprite(RF.loadBitmap("work/yumao.png"));
		indexs.setZ(1110);
		indexs.y=back.y+65;
		indexs.x=back.x+40;
		
		
		
		

		buttonBitmaps = new Bitmap[] {
				RF.loadBitmap("work/jiequ_0.png"),
				RF.loadBitmap("work/jiequ_1.png"),
				RF.loadBitmap("work/quxiao_0.png"),
				RF.loadBitmap("work/quxiao_1.png"),
				RF.loadBitmap("work/wancheng_0.png"),
				RF.loadBitmap("work/wancheng_1.png")				
		};
		
		go=new IButton(buttonBitmaps[0],buttonBitmaps[1]);
		go.setZ(1060);
		go.setX(340);
		go.setY(back.y+440);
		
		draw=new ISprite(IBitmap.CBitmap(back.width, back.height));
		// drawText reads sTask, indexs, go and buttonBitmaps, so it can only run after all of
		// them exist.
		drawText();
		draw.setXY(back.x, back.y);
		draw.setZ(1050);
		
		
		
		upda=new IButton(RF.loadBitmap("work/shuaxin_0.png"),RF.loadBitmap("work/shuaxin_1.png"));
		upda.setZ(1060);
		upda.setX(240);
		upda.setY(back.y+440);
		
		
		rund=true;
	}

	/**
	 * Rebuilds the three cards, disposing any earlier ones first. Each card gets the shared
	 * background, a level image, its name centred by measuring it at 13 px, one star per level 21
	 * px apart, and a marker when the user's task list already holds that notice. The DNotice is
	 * kept in tag for drawText and action, and the two shared bitmaps are recycled once all three
	 * cards have drawn them.
	 */
	public void drawTask(){
		if(sTask!=null){
			for (int i = 0; i < 3; i++) 
				sTask[i].dispose();			
		}
		sTask=null;
		sTask=new ISprite[3];
		Bitmap b=RF.loadBitmap("work/ad_back.png");
		Bitmap sb=RF.loadBitmap("work/star.png");
		for (int i = 0; i < 3; i++) {
			// The user's entry for this type must hold at least three ids in mids.
			int id=RV.User.findTask(type).mids[i];
			DNotice notice=RF.FindNotice(id);
			sTask[i]=new ISprite(IBitmap.CBitmap(b.getWidth(), b.getHeight()));
			sTask[i].drawBitmap(b, 0, 0, false);
			sTask[i].drawBitmap(RF.loadBitmap("work/ad"+notice.level+".png"), 0, 0, true);
			Paint p=new Paint();
			p.setTextSize(13);
			
			int w=IFont.GetWidth(notice.name, p);
			
			sTask[i].drawText(RF.getSColor2()+"\\s[13]"+notice.name, (b.getWidth()-w)/2, 130);
			for (int j = 0; j < notice.level; j++) {
				sTask[i].drawBitmap(sb, 5+j*21, 104, false);
			}
			for(DTask task:RV.User.task){
				if(task.id==notice.id){
					sTask[i].drawBitmap(RF.loadBitmap("work/doing.png"), 5, 10, true);
					break;
				}
			}	
			sTask[i].updateBitmap();
			sTask[i].setZ(1051+i);
			// Cards sit 135 px apart starting at back.x+25, so card 2 is at back.x+295; the index
			// marker uses the same step starting at back.x+40.
			sTask[i].setXY(back.x+25+i*135, back.y+70);
			sTask[i].tag=notice;
			
		}		
		sb.recycle();
		b.recycle();
	}
	
	/**
	 * Status of the selected notice as last computed by drawText, passed to LUser.notice by
	 * action.
	 */
	int typeaction;
	// 0 = not taken, 1 = in progress, 2 = finished
	public int getStatus(int id){
		DNotice notice=RF.FindNotice(id);
		int i=0;
		for (DTask task:RV.User.task){
			if(task.id==id){
				// Finished once the elapsed time reaches the notice's duration: a notice accepted
				// at 100 with duration 50 reads 1 at time 130 and 2 at time 150 or later.
				i=(RV.time-task.time)>=notice.time?2:1;
				break;
			}			
		}
		return i;
			
	}
	
	public void drawText(){
		DNotice notice=(DNotice)sTask[index].tag;
		
		indexs.slideTo(back.x+40+index*135, back.y+65, 10);
		
		
		// Indexed by type, so type must be 0 to 5.
		String[] title=new String[]{
			"Cice Seoul 杂志社",
			"首尔广告公司",
			"MBS广告电视台",
			"SIM唱片公司",
			"C&J电影公司",
			"仁川机场"
		};
		draw.clearBitmap();
		Paint p=new Paint();
		p.setTextSize(22);
		int w=IFont.GetWidth(title[type], p);
		draw.drawText(RF.getSColor2()+"\\s[22]"+title[type], (back.width-w)/2, 25);
		
		draw.drawText(RF.getSColor2()+"\\s[20]"+notice.name, 45, 275);
		draw.drawText(RF.getSColor2()+notice.msg, 45, 307, true,380);
		draw.drawText(RF.getSColor2()+"\\s[16]酬劳："+notice.money + "金币      花费时间："+RF.makerTimeAll(notice.time), 45, 380);
		// The refresh price grows with taskUpdate: 3 shows 60 diamonds.
		if(RV.User.taskUpdate<=0){
			draw.drawText("\\s[15]\\c[0,255,0]首次免费刷新", 220, 482);
		}else{
			draw.drawText("\\s[15]\\c[0,255,0]花费"+RV.User.taskUpdate*20+"钻石", 220, 482);
		}
		
		int st=getStatus(notice.id);
		if(st==0){
			go.setBitmap(buttonBitmaps[0], buttonBitmaps[1],false);
			typeaction=0;
		}else if(st==1){
			typeaction=1;
			go.setBitmap(buttonBitmaps[2], buttonBitmaps[3],false);
			// Remaining time is duration minus elapsed time: duration 50, accepted at 100, at time
			// 130 gives 20.
			draw.drawText("\\c[0,255,0]\\s[18]剩余时间："+RF.makerTimeAll((int) (notice.time-(RV.time-RV.User.findT(notice.id).time))), 30, 450);
		}else if(st==2){
			typeaction=2;
			draw.drawText("\\c[0,255,0]\\s[18]剩余时间："+RF.makerTimeAll(0), 30, 450);
			go.setBitmap(buttonBitmaps[4], buttonBitmaps[5],false);
		}
		
		draw.updateBitmap();
		
		
		
	}
	

	@Override
	public boolean update() {
		if(!rund)
			return false;
		// wait starts at 0, so the first frame draws at once; after that drawText runs every 61
		// frames, which keeps the remaining time current.
		if(wait<=0){
			wait=60;
			drawText();
		}else{
			wait--;
		}
		close.update();
		if(close.isClick()){
			scene.updateDraw();
			scene.updatePoint();
			dispose();
			return true;
		}
		for (int i = 0; i < 3; i++) {
			if(sTask[i].isSelected()&& IInput.OnTouchUp){
				index=i;
				drawText();
			}
		}
		
		upda.update();
		if(upda.isClick()){
			// The refresh is queued rather than run here. succeeded carries SEvent's result to
			// EEvent, which rebuilds the cards only on success.
			RV.rTask.SetMainEvent(updateEvent);
		}
		go.update();
		if(go.isClick()){
			RV.rTask.SetMainEvent(action);
		}		
		return true;
	}
	
	RT.Event updateEvent=new RT.Event() {
		boolean succeeded;
		@Override
		public boolean SEvent() {
			succeeded=LUser.updateNotice(type);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if(succeeded){
				MainActivity.ShowToast("刷新成功");
				// Selection returns to the first card because the cards were replaced.
				index=0;
				drawTask();
				drawText();
			}
			return false;
		}
	};

	RT.Event action=new RT.Event() {
		boolean succeeded;
		@Override
		public boolean SEvent() {
			DNotice notice=(DNotice)sTask[index].tag;
			succeeded=LUser.notice(typeaction,notice.id);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			
			if(succeeded)
			{
				drawTask();
				drawText();
			}
			return false;
		}
	};

	

	public void dispose() {
		zz.disposeMin();
		back.dispose();
		close.dispose();
		draw.dispose();
		for (int i = 0; i < 3; i++) 
			sTask[i].dispose();
		sTask=null;
		indexs.dispose();
		// go shows the buttonBitmaps images, which the loop below recycles.
		go.disposeMin();
		for (int i = 0; i < buttonBitmaps.length; i++) 
			buttonBitmaps[i].recycle();
		buttonBitmaps=null;
		upda.dispose();
		rund=false;
	}
	
	

}
