package game.mini_other;

import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.root.MBase;
import game.root.RF;
import game.root.RV;
import game.scene.SDate;
import game.scene.SMisSelect;

public class MLoseStory extends MBase {

	@Override
	public boolean update() {
		if(!rund) return false;
		// Any touch release closes this overlay and the scene, then reopens the date spots after a
		// date, or else mission select at the chapter in RV.goChapIndex.
		if(IInput.OnTouchUp){
			dispose();
			main.dispose();
			if(RV.isDate)
			{
				RV.isDate = false;
				IVal.scene = new SDate();
			}else
				IVal.scene = new SMisSelect(RV.goChapIndex);
		}
		return true;
	}
	
	SBase main;
	ISprite back;
	ISprite mask;
	public void init(SBase main){
		this.main = main;
		back = new ISprite(RF.loadBitmap("mission/lose_m_back.png"));
		back.setZ(10000);
		back.x = 39;
		back.y = 294;
		mask = RF.makerMask(9999);
		mask.fade(0f, 1f, 20);
		rund = true;
	}

	
	
	public void dispose(){
		back.dispose();
		mask.disposeMin();
		rund = false;
	}
}
