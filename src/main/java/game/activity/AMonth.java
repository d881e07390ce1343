/*
 * Shows the monthly-card activity page with two cards. init paints a fixed info sprite, works out
 * the days left on each card, and picks each card's button images from its claim flag and
 * remaining time. In update, a click either opens payment (it disposes the activity scene and
 * switches to SMain) or posts the shared event through RV.rTask to claim. The event reads the
 * shared type field to know which card to claim, and on success turns that card's button gray.
 */
package game.activity;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.logic.LActive;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;
import game.scene.SMain;

public class AMonth extends ABase{
	@Override
	public void init(SActivity asc, IViewport vm) {
		this.scene=asc;
		back=new ISprite(RF.loadBitmap("activity/yuekaneirong_0.png"), vm);
		back.x=18;back.y=181;
		draw=new ISprite(IBitmap.CBitmap(444, 360), vm);
		Paint p=new Paint();p.setTextSize(22);
		String str="月卡";
		int w=IFont.GetWidth(str, p);
		draw.drawText(RF.getSColor2()+"\\s[22]"+str, (444-w)/2, 16);
		draw.drawText(RF.getSColor2()+"\\s[16]活动时间：无限制", 10, 65);
		draw.drawText(RF.getSColor2()+"\\s[16]活动内容："
						, 10, 95);
		draw.drawText(RF.getSColor2()+"\\s[16]凡在活动中购买月卡的用户，30日内每日均可领取钻石。"
				+"\\n"
				+"全部领取最多返利\\c[255,0,0]20"+RF.getSColor2()+"倍！璀璨卡和星光卡可同时开通！"
				, 10, 115);
		// seconds left of the 30-day card
		int time=(int)(RV.User.mCard-(RV.time-30*24*60*60));
		// If mCard is five days before RV.time, time is mCard minus RV.time plus 30 days, which is
		// 25 days in seconds; zero or less shows the card as not opened.
		if (time>0) {
			// Integer division truncates, so 25.9 days left shows as 25.
			int day=time/60/60/24;
			draw.drawText(RF.getSColor2()+"\\s[22]剩余时间:"+day+"天", 30, 275);
			hasCard=true;
		}else {
			draw.drawText(RF.getSColor2()+"\\s[22]剩余时间:未开通", 30, 275);
		}
		// The same check for the second card, whose result is drawn in the right-hand column at x
		// 250.
		time=(int)(RV.User.mCardMin-(RV.time-30*24*60*60));
		if (time>0) {
			int day=time/60/60/24;
			draw.drawText(RF.getSColor2()+"\\s[22]剩余时间:"+day+"天", 250, 275);
			hasCardMin=true;
		}else {
			draw.drawText(RF.getSColor2()+"\\s[22]剩余时间:未开通", 250, 275);
		}
		draw.updateBitmap();
		// Indices 0–1 are the buy images, 2–3 the claim images, and 4–5 gray copies of the claim
		// image, shown for an active card whose claim flag is not 1.
		bitmaps=new Bitmap[6];
		bitmaps[0]=RF.loadBitmap("activity/goumai_0.png");
		bitmaps[1]=RF.loadBitmap("activity/goumai_1.png");
		bitmaps[2]=RF.loadBitmap("activity/lingqu_0.png");
		bitmaps[3]=RF.loadBitmap("activity/lingqu_1.png");
		bitmaps[4]=IBitmap.toGrayscale(bitmaps[2], false);
		bitmaps[5]=IBitmap.toGrayscale(bitmaps[2], false);
		Bitmap[] bs=new Bitmap[2];
		// A claim flag of 1 wins and shows the claim images; otherwise an active card gets the
		// gray images and a card not yet bought gets the buy images.
		if (RV.User.mCardL==1) {
			bs[0]=bitmaps[2];
			bs[1]=bitmaps[3];
		}else {
			if (hasCard) {
				bs[0]=bitmaps[4];
				bs[1]=bitmaps[5];			
			}else {
				bs[0]=bitmaps[0];
				bs[1]=bitmaps[1];				
			}
		}
		cardButton=new IButton(bs[0], bs[1], "", vm, false);
		cardButton.setX(60);
		cardButton.setY(445);
		cardButton.setZ(10);		
		Bitmap[] bs1=new Bitmap[2];
		if (RV.User.mCardMinL==1) {
			bs1[0]=bitmaps[2];
			bs1[1]=bitmaps[3];
		}else {
			if (hasCardMin) {
				bs1[0]=bitmaps[4];
				bs1[1]=bitmaps[5];			
			}else {
				bs1[0]=bitmaps[0];
				bs1[1]=bitmaps[1];				
			}
		}
		cardMinButton=new IButton(bs1[0], bs1[1], "", vm, false);
		cardMinButton.setX(290);
		cardMinButton.setY(445);
		cardMinButton.setZ(10);
	}
	@Override
	public void update() {
		cardButton.update();
		// The second button is updated only in frames where the first was not clicked, so one
		// frame handles at most one card.
		if (cardButton.isClick()) {
			if (RV.User.mCardL==1) {
				// type tells the shared event which card LActive.getMonth should claim.
				type=1;
				RV.rTask.SetMainEvent(event);				
			}else if (!hasCard) {
				RV.isShowPay=true;
				scene.dispose();
				IVal.scene=new SMain();
			}
		}else {
			cardMinButton.update();
			if (cardMinButton.isClick()) {
				if (RV.User.mCardMinL==1) {
					type=2;
					RV.rTask.SetMainEvent(event);				
				}else if (!hasCardMin) {
					RV.isShowPay=true;
					scene.dispose();
					IVal.scene=new SMain();
				}				
			}
		}
	}
	@Override
	public void dispose() {
		back.dispose();draw.dispose();
		cardButton.disposeMin();
		cardMinButton.disposeMin();
		// The buttons draw these same bitmaps, so they are recycled here only after both buttons
		// are released with disposeMin.
		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i].recycle();
		}
		bitmaps=null;
	}
	boolean hasCard,hasCardMin;
	SBase scene;
	Bitmap[] bitmaps;
	ISprite back;
	IButton cardButton,cardMinButton;
	int type;
	ISprite draw;
	RT.Event event=new RT.Event() {
		boolean succeeded;
		@Override
		public boolean SEvent() {
			succeeded=LActive.getMonth(type);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			// On success the button swaps to the gray images; how later clicks behave depends on
			// the claim flags, which this class never sets.
			if (succeeded) {
				MainActivity.ShowToast("钻石领取成功");
				if (type==1) {
					cardButton.setBitmap(bitmaps[4], bitmaps[5], false);
				}else if (type==2) {
					cardMinButton.setBitmap(bitmaps[4], bitmaps[5], false);
				}
			}
			return false;
		}
	};
}
