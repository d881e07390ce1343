/*
 * Shows the restaurant stamina activity: a background, a centred claim button whose image follows
 * RV.User.timesAction.hi, and text listing the two daily claim windows. A click posts the shared
 * event only when hi is 1. The event calls LActive.tl and, on success, switches the button to the
 * claimed image and shows a toast.
 */
package game.activity;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.logic.LActive;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;

public class ATl extends ABase{
	@Override
	public void init(SActivity scene, IViewport vm) {
		this.scene=scene;
		back=new ISprite(RF.loadBitmap("activity/food.png"), vm);
		back.x=-1;back.y=182;
		bitmaps=new Bitmap[]{
				RF.loadBitmap("activity/lingqu_0.png"),
				RF.loadBitmap("activity/lingqu_1.png"),
				RF.loadBitmap("activity/nolingqu.png"),
				RF.loadBitmap("activity/yilingqu.png")
		};
		// hi of 1 means claimable, 2 means already claimed, and any other value shows the
		// unavailable image.
		if (RV.User.timesAction.hi==1) {
			button=new IButton(bitmaps[0], bitmaps[1], "", vm, false);			
		}else if (RV.User.timesAction.hi==2) {
			button=new IButton(bitmaps[3], bitmaps[3], "", vm, false);
		}else {
			button=new IButton(bitmaps[2], bitmaps[2], "", vm, false);			
		}
		// The button is centred horizontally at (vm.width − button width) / 2 and drawn above the
		// background at z 5.
		button.setX((vm.width-button.width())/2);button.setY(530);button.setZ(5);
		Paint p=new Paint();p.setTextSize(22);
		String str="SIM餐厅";
		int w=IFont.GetWidth(str, p);
		draw=new ISprite(IBitmap.CBitmap(444, 360), vm);
		draw.drawText(RF.getSColor2()+"\\s[22]"+str, (444-w)/2, 16);
		p.setTextSize(16);
		str="每天中午12:00-14:00";
		w=IFont.GetWidth(str, p);
		draw.drawText(RF.getSColor2()+"\\s[16]"+str, (444-w)/2, 70);
		str="每天下午18:00-20:00";
		w=IFont.GetWidth(str, p);
		draw.drawText(RF.getSColor2()+"\\s[16]"+str, (444-w)/2, 95);
		str="都可以来SIM餐厅领取艺人加餐获取50点体力";
		w=IFont.GetWidth(str, p);
		draw.drawText(RF.getSColor2()+"\\s[16]"+str, (444-w)/2, 120);
		draw.updateBitmap();
	}
	@Override
	public void update() {
		button.update();
		if (button.isClick()) {
			// Clicks in the claimed or unavailable state do nothing.
			if (RV.User.timesAction.hi==1) {
				RV.rTask.SetMainEvent(event);
			}
		}
	}
	@Override
	public void dispose() {
		// The background and text sprites are released here along with the four shared bitmaps,
		// which the button uses until it is disposed.
		back.dispose();
		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i].recycle();
		}
		bitmaps=null;
		button.dispose();
		draw.dispose();
	}
	SBase scene;
	Bitmap[] bitmaps;
	ISprite back,draw;
	IButton button;
	RT.Event event=new RT.Event() {
		boolean succeeded;
		@Override
		public boolean SEvent() {
			succeeded=LActive.tl();
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if (succeeded) {
				// After a successful claim the button shows the claimed image; how later clicks
				// behave depends on hi, which this class never sets.
				button.setBitmap(bitmaps[3], bitmaps[3],succeeded);
				MainActivity.ShowToast("成功领取50点体力");
			}
			return false;
		}
	};
}
