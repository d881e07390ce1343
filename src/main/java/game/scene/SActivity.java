/*
 * Builds an activity screen with a horizontally scrolling strip of tab checks and a large viewport
 * that hosts one activity panel at a time. Init creates five fixed tabs tagged "1" to "5", then
 * one tab per configured activity item, spaced 80 px apart, and opens the "1" panel. On each
 * frame, update lets touch handling and strip dragging or auto-scrolling consume the frame first,
 * then advances the current panel, then handles close and tab picks. Picking a tab disposes the
 * current panel and builds its replacement on the same mainViewport.
 */
package game.scene;

import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.activity.AActivity;
import game.activity.ABank;
import game.activity.ABase;
import game.activity.ACode;
import game.activity.AMonth;
import game.activity.ASeven;
import game.activity.ATl;
import game.data.DActivityCof;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SActivity extends SBase {

	ISprite back;
	IButton close;
	IViewport viewport;
	List<ICheck> checks;
	ABase aNow;
	public boolean stop;
	int index;
	int endPos;
	@Override
	public void Init() {
		back=new ISprite(RF.loadBitmap("activity/activity_back.jpg"));
		close=new IButton(RF.loadBitmap("store/back_0.png"), RF.loadBitmap("store/back_1.png"));
		close.setZ(2);
		close.setX(5);
		close.setY(5);
		viewport=new IViewport(20, 80, 437, 75);
		checks=new ArrayList<ICheck>();
		ICheck c4=new ICheck(RF.loadBitmap("activity/simfood_1.png"), RF.loadBitmap("activity/simfood_0.png"), "", viewport, true);
		c4.setX(10);
		c4.setY(0);
		checks.add(c4);
		// Each tab gets the shared list that is still being filled, so all tabs are tied to one
		// group.
		c4.setOtherCheck(checks);
		c4.tag="1";
		
		ICheck c=new ICheck(RF.loadBitmap("activity/yueka_1.png"), RF.loadBitmap("activity/yueka_0.png"), "", viewport, false);
		c.setX(90);
		c.setY(0);
		checks.add(c);
		c.setOtherCheck(checks);
		c.tag="2";
		ICheck c2=new ICheck(RF.loadBitmap("activity/sevenday_1.png"), RF.loadBitmap("activity/sevenday_0.png"), "", viewport, false);
		c2.setX(170);
		c2.setY(0);
		checks.add(c2);
		c2.setOtherCheck(checks);
		c2.tag="3";
		ICheck c3=new ICheck(RF.loadBitmap("activity/bank_1.png"), RF.loadBitmap("activity/bank_0.png"), "", viewport, false);
		c3.setX(250);
		c3.setY(0);
		checks.add(c3);
		c3.setOtherCheck(checks);
		c3.tag="4";
		
		ICheck c5=new ICheck(RF.loadBitmap("activity/cdkey_1.png"), RF.loadBitmap("activity/cdkey_0.png"), "", viewport, false);
		c5.setX(330);
		c5.setY(0);
		checks.add(c5);
		c5.setOtherCheck(checks);
		c5.tag="5";
		
		// Configured tabs continue after the fixed ones at x 10 to 330, so item 0 sits at 410 and
		// item 1 at 490.
		for (int i = 0; i < RV.activityCof.acts.length; i++) {
			ICheck ct=new ICheck(RF.loadBitmap("activity/chong_1.png"), RF.loadBitmap("activity/chong_0.png"), "", viewport, false);
			ct.setX(i * 80+410);
			ct.setY(0);
			checks.add(ct);
			ct.setOtherCheck(checks);
			ct.tag=RV.activityCof.acts[i];
		}
		
		// The scroll limit is the full strip width minus the visible width; with two configured
		// items that is 7*80-437=123.
		endPos=(checks.size()*80)-viewport.width;
		mainViewport=new IViewport(20, 182, 444, 592);
		mainViewport.setZ(10);
		aNow=new ATl();
		aNow.init(this, mainViewport);
		index=0;
	}
	IViewport mainViewport;
	@Override
	public void update() {
		if(RF.updateTouch())return;
		if(RF.move_bar_l(viewport, endPos))return;
		if(RF.auto_bar_l(viewport, endPos))return;
		aNow.update();
		// While stop is set, the panel keeps updating but close and the tabs are not processed.
		if(stop)return;
		close.update();
		
		if(close.isClick()){
			dispose();
			IVal.scene=new SMain();
		}else{
			for(ICheck c:checks){
				c.update();
				// The old panel is disposed before the new one is built, so only one panel ever
				// uses mainViewport.
				if(c.mouseOn){
					aNow.dispose();
					if(c.tag.equals("1")){
						aNow=new ATl();
						aNow.init(this, mainViewport);
					}else if(c.tag.equals("2")){
						aNow=new AMonth();
						aNow.init(this, mainViewport);
					}else if(c.tag.equals("3")){
						aNow=new ASeven();
						aNow.init(this, mainViewport);
					}else if(c.tag.equals("4")){
						aNow=new ABank();
						aNow.init(this, mainViewport);
					}else if(c.tag.equals("5")){
						aNow=new ACode();
						aNow.init(this, mainViewport);
					}else{
						// remaining tabs carry a configured activity item
						try {
							// Fixed tabs carry String tags and configured tabs carry actItem tags;
							// if the cast or setup throws, the frame simply ends.
							DActivityCof.actItem at=(DActivityCof.actItem) c.tag;
							aNow=new AActivity();
							((AActivity)aNow).setAct(at);
							aNow.init(this, mainViewport);
						} catch (Exception e) {
							return;
						}
					}
					// Returning here handles at most one tab pick per frame.
					return;
				}
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		for(ICheck c:checks){
			c.dispose();
		}
		aNow.dispose();
		mainViewport.dispose();
		viewport.dispose();
	}

}
