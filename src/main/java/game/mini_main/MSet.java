/*
 * Shows a modal settings panel with a mask, a close button, a button that opens a web page, a text
 * line with the official group number from the server config, and two toggles for music and sound.
 * Each toggle's image is picked by using the saved 0/1 flag as an index into switchBitmaps. The
 * caller calls update every frame: a tap on a toggle flips its flag, saves it and swaps the image.
 * Close disposes everything and clears rund, so later update calls return false.
 */
package game.mini_main;

import android.graphics.Bitmap;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IInput;
import meltera.rt.ISprite;

import game.root.MBase;
import game.root.RF;
import game.root.RV;

public class MSet extends MBase
{
	// ======================================================
	// @property 数据
	// ======================================================
	//蒙板,按钮，说明
	ISprite mask;
	ISprite back;
	IButton close;
	IButton button;
	ISprite draw;
	
	ISprite musicSwitch;
	ISprite soundSwitch;
	/**
	 * Index 0 is the off image and index 1 the on image; RV.save.music and RV.save.sound are used
	 * as indices directly, so they must hold 0 or 1.
	 */
	Bitmap[] switchBitmaps;
	
	// ======================================================
	// @property 函数
	// ======================================================
	public void init()
	{
		mask=RF.makerMask(999);
		mask.fade(0, 1, 20);
		
		
		back=new ISprite(RF.loadBitmap("setting/setting_back.png"));
		back.setZ(1000);
		// Centres the panel on a 480 by 800 layout.
		back.setXY((480-back.width)/2, 
				(800-back.height)/2);
		
		close=new IButton(
				RF.loadBitmap("setting/break_0.png"),
				RF.loadBitmap("setting/break_1.png"));
		close.setZ(1001);
		close.setX(410);
		close.setY(back.y+10);
		
		switchBitmaps=new Bitmap[]{
				RF.loadBitmap("setting/close.png"),
				RF.loadBitmap("setting/open.png")
		};
		button=new IButton(RF.loadBitmap("setting/shequ.png"), RF.loadBitmap("setting/shequ.png"));
		button.setZ(1002);
		button.setX((480-button.width())/2);
		button.setY(back.y+210);
		
		//说明
		draw=new ISprite(IBitmap.CBitmap(300, 30));
		draw.setZ(1003);
		draw.x=back.x+130;
		draw.y=back.y+275;
		draw.drawText(RF.getSColor2()+"\\s[18]游戏官方QQ群号："+RV.serverCof.qqqun, 0, 0);
		draw.updateBitmap();
		
		musicSwitch=new ISprite(switchBitmaps[RV.save.music]);
		musicSwitch.setZ(1004);
		musicSwitch.x=back.x+115;
		musicSwitch.y=back.y+127;
		
		soundSwitch=new ISprite(switchBitmaps[RV.save.sound]);
		soundSwitch.setZ(1004);
		soundSwitch.x=back.x+304;
		soundSwitch.y=back.y+127;
		
		rund=true;
	}

	
	@Override
	public boolean update()
	{
		// After dispose has run, this returns false so the caller knows the panel is gone.
		if (!rund)return false;
		
		close.update();
		if(close.isClick()){
			dispose();
			// Returns straight away because dispose has released every sprite and button used
			// below.
			return true;
		}
		
		button.update();
		// Because this is an else-if chain, a frame in which the link button fires skips both
		// toggle checks.
		if(button.isClick()){
			MainActivity.OpenUrl("http://www.game-community.example");
		}
		
		else if(musicSwitch.isSelected()&&IInput.OnTouchUp){
			// Any value other than 1 becomes 1 and 1 becomes 0, and the result is saved at once so
			// the choice persists.
			RV.save.music=RV.save.music!=1?1:0;
			RV.save.Save();
			
			//音乐调整
			IAudio.SetBgmVolumeGame(RV.save.music*60);
			musicSwitch.setBitmap(switchBitmaps[RV.save.music]);
		}
		else if(soundSwitch.isSelected()&&IInput.OnTouchUp){
			RV.save.sound=RV.save.sound!=1?1:0;
			RV.save.Save();
			soundSwitch.setBitmap(switchBitmaps[RV.save.sound]);
		}
		return true;
	}

	public void dispose()
	{
		mask.disposeMin();
		back.dispose();
		close.dispose();
		button.dispose();
		draw.dispose();
		musicSwitch.dispose();
		soundSwitch.dispose();
		
		// The toggle bitmaps are recycled only after both toggle sprites that display them have
		// been disposed.
		switchBitmaps[0].recycle();
		switchBitmaps[1].recycle();
		switchBitmaps=null;
		
		rund=false;
	}

}
