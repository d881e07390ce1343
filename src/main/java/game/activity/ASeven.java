/*
 * Shows the seven-day login gift page: a fixed header sprite above a scrollable viewport of seven
 * 85-pixel rows, one per day. Each row lists that day's rewards from RV.seven and has a button
 * whose image reflects the day's state. In update, the reward popup (MGet) goes first, then
 * scrolling, and only then button clicks. A click on a claimable day posts the shared event, which
 * claims through LActive.seven and uses the index field to mark the clicked row.
 */
package game.activity;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DGet;
import game.logic.LActive;
import game.logic.LItem;
import game.mini_other.MGet;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;

public class ASeven extends ABase{
	@Override
	public void init(SActivity scene, IViewport viewport) {
		this.scene=scene;
		bitmaps=new Bitmap[]{
				RF.loadBitmap("activity/lingqu_0.png"),
				RF.loadBitmap("activity/lingqu_1.png"),
				RF.loadBitmap("activity/nolingqu.png"),
				RF.loadBitmap("activity/yilingqu2.png"),
		};
		Paint p=new Paint();p.setTextSize(22);
		String str="七日礼包";
		int w=IFont.GetWidth(str, p);
		draw=new ISprite(IBitmap.CBitmap(444, 360), viewport);
		draw.drawText(RF.getSColor2()+"\\s[22]"+str, (444-w)/2, 16);
		p.setTextSize(16);
		str="每日登陆都有特别惊喜";
		w=IFont.GetWidth(str, p);
		draw.drawText(RF.getSColor2()+"\\s[16]"+str, (444-w)/2, 95);
		str="累计登陆七天即可获得紫色装备“小精灵”";
		w=IFont.GetWidth(str, p);
		draw.drawText(RF.getSColor2()+"\\s[16]"+str, (444-w)/2, 120);
		draw.updateBitmap();
		// The row viewport starts 190 pixels below the page, is 390 tall, and sits at z 100, in
		// front of the header.
		vm=new IViewport(viewport.x, viewport.y+190, viewport.width, 390);vm.setZ(100);
		dayBars=new ISprite[7];claimButtons=new IButton[7];
		int count=dayBars.length;
		for (int i = 0; i < 7; i++) {
			DGet get=RV.seven.get(i);
			ISprite s=new ISprite(IBitmap.CBitmap(vm.width, 85), vm);
			// A 2-pixel line at the bottom of each row acts as the separator.
			s.drawRect(new Rect(0, 83, s.width, 85), RF.getUColor2());
			s.drawText(RF.getSColor2()+"\\s[16]第"+(i+1)+"天", 20, 35);
			for (int j = 0; j < get.list.size(); j++) {
				DGet.item it=get.list.get(j);
				// Reward icons step 78 pixels from x 80, so the fourth item starts at 314, left of
				// the button at x 345.
				LItem.drawFor(s, it.id, it.type, j*78+80, 10, it.num);
			}
			s.setZ(i);
			s.updateBitmap();
			s.y=i*85;dayBars[i]=s;
			IButton b;
			// State 1 is claimable, 2 is already claimed, and any other value shows the
			// not-claimable image.
			if (RV.User.timesAction.seven[i]==1) {
				b=new IButton(bitmaps[0], bitmaps[1],"" , vm, false);				
			}else if (RV.User.timesAction.seven[i]==2) {
				b=new IButton(bitmaps[3], bitmaps[3],"" , vm, false);
			}else {
				b=new IButton(bitmaps[2], bitmaps[2],"" , vm, false);
			}
			// A z of i+10 keeps every button above every row sprite, whose z runs from 0 to 6.
			b.setZ(i+10);b.setX(345);b.setY(i*85+22);claimButtons[i]=b;
		}
		// The scroll range is 7 rows × 85 = 595 minus the 390-pixel viewport height, which gives
		// 205.
		endPos=count*85-vm.height;
		mGet=new MGet();
	}
	@Override
	public void update() {
		// While the popup is open the scene is stopped and nothing below runs.
		if (mGet.update()) {
			scene.stop=true;
			return;
		}else scene.stop=false;
		// A frame spent dragging or auto-scrolling skips the buttons, so a scroll gesture does not
		// also claim.
		if (RF.move_bar(vm, endPos))return;
		if (RF.auto_bar(vm, endPos)) return;
		for (int i = 0; i < claimButtons.length; i++) {
			claimButtons[i].update();
			if (claimButtons[i].isClick()) {
				if (RV.User.timesAction.seven[i]==1) {
					// index records which row's button the event should mark as claimed.
					index=i;RV.rTask.SetMainEvent(event);
				}
			}
		}
	}
	@Override
	public void dispose() {
		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i].recycle();
		}
		for (int i = 0; i < 7; i++) {
			dayBars[i].dispose();claimButtons[i].dispose();
		}
		dayBars=null;claimButtons=null;
		bitmaps=null;
		vm.dispose();draw.dispose();
	}
	int index;
	SActivity scene;
	IViewport vm;
	Bitmap[] bitmaps;ISprite[] dayBars;IButton[] claimButtons;int endPos;
	ISprite draw;
	MGet mGet;
	RT.Event event=new RT.Event() {
		DGet get;
		@Override
		public boolean SEvent() {
			// LActive.seven takes no day argument; a null result leaves the row's button
			// unchanged.
			get=LActive.seven();
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if (get!=null) {
				mGet.init(get,"七日礼包领取成功");
				claimButtons[index].setBitmap(bitmaps[3], bitmaps[3], false);				
			}
			return false;
		}
	};
}
