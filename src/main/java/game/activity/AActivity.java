/*
 * Shows a panel of reward tiers for one activity, where each tier unlocks once the amount paid
 * reaches its cost. setAct must be called first, because init reads the activity's id, tiers, name
 * and message from it. init loads the user's progress, draws the header and paid amount, and
 * builds a progress bar and one check per tier. update polls the claim button, then the tier
 * checks, then the pay button, and stops at the first one that fires. Picking a tier stores its
 * index and calls updateItem; a claim queues event, which sends that index to LActive.apay and, on
 * success, reloads progress and marks the button as claimed.
 */
package game.activity;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IFont;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DActivity;
import game.data.DActivityCof;
import game.logic.LActive;
import game.logic.LItem;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;
import game.scene.SMain;

import java.util.ArrayList;
import java.util.List;

public class AActivity extends ABase{
	IButton button,pay;
	DActivityCof.actItem act;
    LItem item; 
    DActivity activity;
	ISprite draw;
	Bitmap[] bs;
	ISprite back;
	IScrollbar bar;
	/**
	 * The tier sent to LActive.apay. It starts at 0, which matches the tier that init selects.
	 */
	int index;
	List<ICheck> checks;
	SActivity scene;
	public void setAct(DActivityCof.actItem a) {
		act=a;
	}
	
	@Override
	public void init(SActivity scene,IViewport vm) {
		this.scene=scene;
		activity=RV.User.findActivity(act.id);
		// If the user has no stored record for this id, a new DActivity built from the tier count
		// is used instead.
		if(activity==null){
			activity=new DActivity(act.items.length);
		}
		back=new ISprite(RF.loadBitmap("activity/chong_back.png"),vm);
		back.x=-1;
		back.y=182;
		
		// Claim button images: 0 and 1 for a claimable tier, 2 for a tier not yet reached, 3 for a
		// claimed tier. updateItem and EEvent choose from these.
		bs= new Bitmap[]{
				RF.loadBitmap("activity/lingqu_0.png"),
				RF.loadBitmap("activity/lingqu_1.png"),
				RF.loadBitmap("activity/nolingqu.png"),
				RF.loadBitmap("activity/yilingqu2.png")
		};
		button=new IButton(bs[0],bs[1],"",vm,false);
		button.setX(190);
		button.setY(515);
		button.setZ(5);
		
		pay=new IButton(RF.loadBitmap("activity/gopay_0.png"),RF.loadBitmap("activity/gopay_1.png"),"",vm,false);
		pay.setX(336);
		pay.setY(183);
		pay.setZ(5);
		
		Paint p=new Paint();
		p.setTextSize(22);
		String str=act.name;
		int w=IFont.GetWidth(str, p);
		draw=new ISprite(IBitmap.CBitmap(444, 360),vm);
		draw.drawText(RF.getSColor2()+"\\s[22]"+str, (444-w)/2, 16);
		
		str=act.msg;
		draw.drawText(RF.getSColor2()+"\\s[16]"+str, 30, 72,true,400);
		draw.drawBitmap(RF.loadBitmap("activity/alpay_bar.png"), 202, 183, true);
		
		// A "0" is appended when cost is positive, so a stored cost of 5 shows as 50, while 0
		// shows as 0.
		draw.drawText(RF.getSColor2()+"\\s[14]已充值："+activity.cost+(activity.cost>0?"0":""), 207, 188);
		
		draw.updateBitmap();
		
		index=0;
		bar=new IScrollbar(RF.loadBitmap("activity/bar0.png"),RF.loadBitmap("activity/bar1.png"),0,act.items[act.items.length-1].cost);
		bar.dir=3;
		int now=0;
		// now counts the items whose cost the amount paid has reached.
		for(int i=0;i<act.items.length;i++){
			if(activity.cost>=act.items[i].cost){
				now=i+1;
			}
		}
		// The bar gets the number of tiers reached out of the total. For example, costs 10, 30 and
		// 60 with 35 paid give now=2 of 3.
		bar.setValue(now, act.items.length);
		bar.setZ(100);
		bar.setX(345);
		bar.setY(395);
		checks=new ArrayList<ICheck>();
    	for(int i=0;i<act.items.length;i++){
    		ICheck c;
    		// Reached and unreached tiers differ only in the second image passed to the check.
    		if(activity.cost>=act.items[i].cost){
    			c=new ICheck(RF.loadBitmap("activity/numbar_2.png"),RF.loadBitmap("activity/numbar_0.png"), " ",null,false);
    		}else{
    			c=new ICheck(RF.loadBitmap("activity/numbar_2.png"),RF.loadBitmap("activity/numbar_3.png"), " ",null,false);
    		}

    		// Tier labels also get a trailing 0, so they match the paid-amount text.
    		c.drawTitle("\\s[14]"+act.items[i].cost+"0", 15, 6);
        	c.setX(372);
        	// Tiers stack upward from 765 in steps of 365/n using integer math. With 3 tiers, i=0
        	// sits at 765-121=644 and i=2 at 400.
        	c.setY(765-(i+1)*365/act.items.length);
        	c.setZ(i+101);
        	// All checks share this one list, so by the end of the loop each check can see every
        	// other.
        	c.setOtherCheck(checks);
        	c.tag=i;
        	// The first tier starts selected and its reward is drawn, which matches index 0.
        	if(i==0){
        		c.clickBox();
        		updateItem(act.items[i],activity.get[i]);
        	}
            checks.add(c);
    	}
    	
	}
	RT.Event event=new RT.Event() {
		// SEvent stores the request result in succeeded so EEvent can act on it.
		boolean succeeded;
		@Override
		public boolean SEvent() {
			succeeded=LActive.apay(act.id,index);
			return false;
		}
		@Override
		public boolean EEvent() {
			if(succeeded){
				MainActivity.ShowToast("领取成功！");
				// After a successful claim the record is reloaded, with the same fallback as init.
				activity=RV.User.findActivity(act.id);
				if(activity==null){
					activity=new DActivity(act.items.length);
				}
				button.setBitmap(bs[3], bs[3], false);
			}
			return false;
		}
	};
	@Override
	public void update() {
		  bar.update(); 
		// Cleared every frame before any input is handled.
		scene.stop=false;
		button.update();
		if(button.isClick()){
			// Returning here skips the checks and the pay button for this frame.
			RV.rTask.SetMainEvent(event);
			return;
		}
		for(ICheck check:checks){
			check.update();
			// Only the first check under the pointer is handled, and it becomes the claim target.
			if(check.mouseOn){
				int i=(Integer) check.tag;
				index=i;
				updateItem(act.items[i],activity.get[i]);
				return;
			}
		}
		
        pay.update();
        if(pay.isClick()){
           // Pay leaves this panel: the flag is set, the scene is disposed and a new SMain
           // replaces it.
           RV.isShowPay=true;
           scene.dispose();
   		   IVal.scene=new SMain();
           return;
        }
        if(item!=null){
        	item.update();
        }
	}
	
	public void updateItem(DActivityCof.actItem.actIt aIt,int get){
		// The previous preview is disposed before a new one is built, so at most one LItem exists
		// at a time.
		if(item!=null){
			item.dispose();
			item=null;
		}
		item = new LItem(aIt.id, 0, 65, 675, 120);
        item.drawNum(aIt.num);
        // The tier is claimable only when get is 0 and the paid amount reaches its cost; get 1
        // shows it as claimed. Any other get value leaves the image as it was.
        if(get==0&&activity.cost>=aIt.cost){
        	button.setBitmap(bs[0], bs[1], false);
        }else if(get==0){
        	button.setBitmap(bs[2], bs[2], false);
        }else if(get==1)
        	button.setBitmap(bs[3], bs[3], false);
        
	}
	@Override
	public void dispose() {
        pay.dispose();
        back.dispose();
		button.dispose();
		draw.dispose();
		bar.dispose();
		// These bitmaps are recycled only after button, which was built from them, has been
		// disposed.
		bs[0].recycle();
		bs[1].recycle();
		bs[2].recycle();
		bs[3].recycle();
		for(ICheck check:checks){
			check.dispose();
		}
		if(item!=null){
			item.dispose();
			item=null;
		}
		checks.clear();
		checks=null;
		bs=null;
        
	}

}
