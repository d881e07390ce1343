/*
 * Shows a modal dialog with a title, a message, an OK button and an optional cancel button. The
 * init overloads fill in default captions and call build. Callers poll status, which update sets
 * to 1 for OK or 2 for cancel before disposing.
 */
package game.mini_other;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;

import game.root.MBase;
import game.root.RF;

public class MMessageBox extends MBase{

	@Override
	public boolean update() {
		if(!rund) return false;
		
		okButton.update();
		if(okButton.isClick()){
			status = 1;
			dispose();
		}
		if(close != null){
			close.update();
			if(close.isClick()){
				status = 2;
				dispose();
			}
		}
		return true;
	}

	ISprite back;
	ISprite draw;
	
	/**
	 * Stays -1 while the dialog is unanswered, and build resets it to -1.
	 */
	public int status = -1;
	public void init(String msg){
		build("提示", msg, "确认", "取消");
	}
	
	public void init(String title,String msg){
		build(title, msg, "确认", "取消");
	} 
	
	public void init(String title, String msg, String ok, String cancel){
		build(title, msg, ok, cancel);
	}

	private void build(String title,String msg,String ok, String cancel){
		back = new ISprite(RF.loadBitmap("messageBox.png"));
		back.setZ(100000);
		back.opacity = 0f;
		back.x = 34;
		back.y = 249;
		back.fadeTo(1f, 20);
		mask = RF.makerMask(99999);
		mask.fade(0f, 1f, 10);
		draw = new ISprite(IBitmap.CBitmap(412, 302));
		draw.x = back.x;
		draw.y = back.y;
		draw.setZ(100001);
		
		drawText(title, msg);
		Bitmap okBitmap = RF.loadBitmap("m_button_ok.png");
		Bitmap cancelBitmap = RF.loadBitmap("m_button_cancel.png");
		okButton = new IButton(okBitmap, okBitmap, ok, null, false);
		okButton.setZ(100002);
		// An empty cancel caption means a single OK button at x 300 instead of 100, and close
		// stays null.
		if(cancel.length() <= 0)okButton.setX(300); else okButton.setX(100);
		okButton.setY(490);
		if(cancel.length() > 0){
			close = new IButton(
					cancelBitmap, 
					cancelBitmap, 
					cancel, null, false);
			close.setZ(100003);
			close.setX(280);
			close.setY(490);
		}
		status = -1;
		rund = true;
	}
	
	IButton okButton;
	IButton close;
	
	/**
	 * Clears the layer before drawing, so calling this again replaces the earlier text.
	 */
	public void drawText(String title, String msg){
		draw.clearBitmap();
		draw.drawText(RF.getSColor()+"\\s[30]"+title, 41, 11);
		draw.drawText(RF.getSColor()+"\\s[20]"+msg, 36, 91);
		draw.updateBitmap();
	}
	
	ISprite mask;
	
	public int mark;
	public void dispose(){
		// back is null until build runs, so calling dispose on an unbuilt box only clears rund.
		if(back != null){
			back.dispose();
			mask.disposeMin();
			if(close != null)close.dispose();
			okButton.dispose();
			draw.dispose();
		}
		rund = false;
	}
}
