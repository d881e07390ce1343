/*
 * Shows a panel of rebates tied to level milestones. init draws a fixed header, a pay button and
 * an invest button. It then lays out one 85-pixel row per RV.bank.banks entry in a scrollable
 * sub-viewport, and each row's claim button shows whether it is claimed, reachable or below the
 * level. update gives input to the scroll helpers first, then handles pay, invest and the row
 * claims. Investing queues open, which calls LActive.bankOpen and greys the invest button on
 * success. A row claim stores its index and queues event, which calls LActive.bank and marks that
 * row as claimed.
 */
package game.activity;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DBank;
import game.logic.LActive;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;
import game.scene.SMain;

public class ABank extends ABase{
	IButton buy,pay;

    SBase scene;
    IViewport vm;
    IButton[] lqs;
    ISprite draw;
    ISprite[] lbs;
	/**
	 * bs holds: 0 and 1 claimable, 2 level not reached, 3 claimed, 4 and 5 the invest button, and
	 * 6 a grayscale copy of 4.
	 */
	Bitmap[] bs;
	/**
	 * How far the rows can scroll: the total row height minus the viewport height.
	 */
	int endPos;
	int index;
	@Override
	public void init(SActivity scene,IViewport viewport) {
		this.scene = scene;
		bs=new Bitmap[7];
		bs[0]=RF.loadBitmap("activity/lingqu_0.png");
		bs[1]=RF.loadBitmap("activity/lingqu_1.png");
		bs[2]=RF.loadBitmap("activity/nolingqu.png");
		bs[3]=RF.loadBitmap("activity/yilingqu2.png");
		bs[4]=RF.loadBitmap("activity/touzi_0.png");
		bs[5]=RF.loadBitmap("activity/touzi_1.png");
		bs[6]=IBitmap.toGrayscale(bs[4],false);
		Paint p=new Paint();
		p.setTextSize(22);
		String str="成长福利";
		int w=IFont.GetWidth(str, p);
		draw=new ISprite(IBitmap.CBitmap(444, 360),viewport);
		draw.drawText(RF.getSColor2()+"\\s[22]"+str, (444-w)/2, 16);
		p.setTextSize(16);
		
		str="VIP2及以上可参与投资";
		w=IFont.GetWidth(str, p);
		draw.drawText(RF.getSColor2()+"\\s[16]"+str, (444-w)/2, 70);
		str="每达到一定等级可获得一次返利";
		w=IFont.GetWidth(str, p);
		draw.drawText(RF.getSColor2()+"\\s[16]"+str, (444-w)/2, 95);
		
		str="最高可获得7倍返利";
		w=IFont.GetWidth(str, p);
		draw.drawText(RF.getSColor2()+"\\s[16]"+str, (444-w)/2, 120);
		
		draw.drawRect(new Rect(0,248,viewport.width,250),RF.getUColor2());
		
		draw.drawText("\\s[18]\\c[0,255,0]1000钻投资，7倍返还！", 220, 205);

		draw.updateBitmap();
		
		pay=new IButton(RF.loadBitmap("activity/chongzhi_0.png"),RF.loadBitmap("activity/chongzhi_1.png"),"",viewport,false);
		pay.setZ(10);
		pay.setX(10);
		pay.setY(195);
		// With openBank 1, the invest button shows the grey copy for both states, which is the
		// same look set after a successful open.
		if(RV.User.openBank==1)
		buy=new IButton(bs[6],bs[6],"",viewport,false);
		else
		buy=new IButton(bs[4],bs[5],"",viewport,false);
		buy.setZ(10);
		buy.setX(110);
		buy.setY(195);
        // Rows go in their own viewport, which starts at header y 250, just below the divider
        // drawn at 248–250.
        vm=new IViewport(viewport.x, viewport.y+250, viewport.width, viewport.height-260);
        vm.setZ(100);
        lbs=new ISprite[RV.bank.banks.length];
        lqs=new IButton[RV.bank.banks.length];
        IFont f=new IFont(RF.loadBitmap("pay/num.png"));
        for(int i=0;i<RV.bank.banks.length;i++){
        	 DBank.bank bk=RV.bank.banks[i];
        	 ISprite s=new ISprite(IBitmap.CBitmap(vm.width, 85),vm);
        	 s.drawRect(new Rect(0,83,s.width,85),RF.getUColor2());
        	 s.drawText(RF.getSColor2()+"\\s[14]等级达到"+bk.lv+"即可领取", 10, 15);
        	 s.drawNum(f, bk.gem,10,45);
        	 // The gem icon is placed after the number at 20 px per digit. A gem value of 1000 has
        	 // 4 digits, so the icon sits at x 90.
        	 s.drawBitmap(RF.loadBitmap("activity/zuan.png"), 10+
        			 (""+bk.gem).length()*20, 45, true);
        	 
        	 s.setZ(i);
        	 s.updateBitmap();
        	 // Rows stack 85 px apart, which matches the separator drawn at 83–85 and the button
        	 // offset of 22.
        	 s.y=i*85;
        	 lbs[i]=s;
        	 IButton b;
        	 // The claimed flag is checked before the level, so a claimed row never shows the
        	 // claimable image.
        	 if(RV.User.timesAction.jijing[i]==1){
        		 b=new IButton(bs[3],bs[3],"",vm,false); 
        	 }else if(RV.User.level>=bk.lv){
        		 b=new IButton(bs[0],bs[1],"",vm,false);
        	 }else{
        		 b=new IButton(bs[2],bs[2],"",vm,false);
        	 }
        	 b.setZ(i+10);
        	 b.setX(345);
        	 b.setY(i*85+22);
        	 
        	 lqs[i]=b;
        	 
        }
        f.dispose();
        // For example, 6 rows give 510 px, and with a viewport 400 high endPos is 110. If all rows
        // fit in the viewport, the value is negative.
        endPos=lbs.length*85-vm.height;
	}
	@Override
	public void update() {

        // While either scroll helper returns true, no button is updated for this frame.
        if(RF.move_bar(vm,endPos))return;
        if(RF.auto_bar(vm,endPos))return;
        pay.update();
        if(pay.isClick()){
           RV.isShowPay=true;
           scene.dispose();
   		   IVal.scene=new SMain();
           return;
        }
        buy.update();
        if(buy.isClick()){
        	// Invest acts only while openBank is 0. The gem check runs before the VIP check, so a
        	// player short of gems sees the gem toast even below VIP2.
        	if(RV.User.openBank==0){
              if(RV.User.gem<1000){
            	   MainActivity.ShowToast("钻石不足");
              }else if(RV.User.vipLevel<2){
            	   MainActivity.ShowToast("投资需要VIP2");
              }else{
                   RV.rTask.SetMainEvent(open);
              }
            }
        }
        for(int i=0;i<lqs.length;i++){
        	lqs[i].update();
        	if(lqs[i].isClick()){
        		// Before investing, a row click only shows a toast. After investing, a click
        		// queues a claim only for an unclaimed row whose level is reached, and is ignored
        		// otherwise.
        		if(RV.User.openBank==0){
        			MainActivity.ShowToast("您还没有投资");
        		}else if(RV.User.timesAction.jijing[i]==0&&RV.User.level>=RV.bank.banks[i].lv){
        		  // index must be set before queueing, because event's SEvent and EEvent both read
        		  // it.
        		  index=i;
        		  RV.rTask.SetMainEvent(event);
        		}
        	}
        }

	}
	
	RT.Event open=new RT.Event() {
		boolean succeeded;
		@Override
		public boolean SEvent() {
			succeeded=LActive.bankOpen();
			return false;
		}
		@Override
		public boolean EEvent() {
			if(succeeded){
				// The grey copy is used for both states, so the button no longer changes look when
				// pressed.
				buy.setBitmap(bs[6], bs[6], false);
				MainActivity.ShowToast("投资成功");
			}
			return false;
		}
	};
	RT.Event event=new RT.Event() {
		boolean succeeded;
		@Override
		public boolean SEvent() {
			succeeded=LActive.bank(index);
			return false;
		}
		@Override
		public boolean EEvent() {
			if(succeeded){
				// Marks the row at the same index the claim was sent for.
				lqs[index].setBitmap(bs[3], bs[3], false);
				MainActivity.ShowToast("领取成功！");
			}
			return false;
		}
	};
	@Override
	public void dispose() {
        // Every entry of bs is recycled, including the grayscale copy made in init.
        for(int i=0;i<bs.length;i++){
        	bs[i].recycle();
        }
        bs=null;
        for(int i=0;i<6;i++){
        	lbs[i].dispose();
        	lqs[i].dispose();
        	
        }
        lbs=null;
        lqs=null;
        vm.dispose();
        pay.dispose();
        buy.dispose();
        draw.dispose();
	}

}
