/*
 * Shows the PvP rules popup: a fading mask, a centred rules image and a close button. init builds
 * them and sets rund. update returns false once disposed, and a close click calls dispose, which
 * releases all three and clears rund.
 */
package game.mini_other;

import meltera.rt.IButton;
import meltera.rt.ISprite;

import game.root.MBase;
import game.root.RF;

public class MPvpRule extends MBase {
	ISprite back;
	IButton close;
	ISprite zz;
	
	public void init(){
		zz=RF.makerMask(999);
		zz.fade(0,1,20);
		back=new ISprite(RF.loadBitmap("pk/rules_back.png"));
		back.setZ(1001);
		back.setXY((480-back.width)/2, (800-back.height)/2);
		
		
		
		close=new IButton(RF.loadBitmap("pk/break_0.png"),RF.loadBitmap("pk/break_1.png"));
		close.setZ(1002);
		close.setX(420);
		close.setY(back.y+15);
		
		
		rund=true;
	}
	
	

	@Override
	public boolean update() {
		if(!rund)
			return false;
		close.update();
		if(close.isClick()){
			dispose();
			return true;
		}
		
		
		return true;
	}

	public void dispose() {
		zz.disposeMin();
		back.dispose();
		close.dispose();
		rund=false;
	}
	
	

}
