/*
 * Shows a modal notice: a fading mask, a centred backing image, close and OK buttons, and the
 * message text drawn into a scrollable viewport. init builds these parts and sets rund. update
 * returns false once disposed; otherwise RF.move_bar and RF.auto_bar take the frame before either
 * button is read, and either button calls dispose, which releases the parts and clears rund.
 */
package game.mini_other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.root.MBase;
import game.root.RF;

public class MNotice extends MBase {
	ISprite draw;
	IViewport viewport;
	int endPos;
	IButton ok,close;
	ISprite back;
	ISprite zz;
	public void init(String msg){
		zz=RF.makerMask(999);
		zz.fade(0,1,20);
		back=new ISprite(RF.loadBitmap("gonggao_back.png"));
		back.setZ(1000);
		back.setXY((480-back.width)/2, (800-back.height)/2);
		
		
		
		close=new IButton(RF.loadBitmap("break_0.png"),RF.loadBitmap("break_1.png"));
		close.setZ(1001);
		close.setX(410);
		close.setY(back.y+9);
		
		ok=new IButton(RF.loadBitmap("ok_0.png"),RF.loadBitmap("ok_1.png"));
		ok.setZ(1002);
		ok.setX((480-ok.width())/2);
		ok.setY(back.y+600);
		
		
		viewport=new IViewport(back.x+22,back.y+70,back.width-20,back.height-150);
		viewport.setZ(1003);
		
		// Height estimate: one line for each literal backslash-n break, one more line for every 25
		// characters of text with the colour and size codes removed, and 32 pixels a line; 60
		// plain characters with one break give (2+2)*32=128.
		int baseh=msg.split("\\\\n").length;
		int h=TextAnalysis(msg).length()/25;
		h=(h+baseh)*32;
		draw=new ISprite(IBitmap.CBitmap(viewport.width-20, h),viewport);
		draw.drawText(RF.getSColor2()+"\\s[16]"+msg, 0, 0, true,390);
		
		// Scroll range past the viewport; it is negative when the text is shorter than the
		// viewport.
		endPos=h-viewport.height;
		rund=true;
	}
	// strips the \c[r,g,b] colour and \s[n] size codes from the text
	private String TextAnalysis(String str){
		return new String(str).replaceAll("\\\\[Cc]\\[([0-9]+,[0-9]+,[0-9]+)]", "").replaceAll("\\\\[Ss]\\[([0-9]+)]", "");
	}
	
	@Override
	public boolean update() {
		if(!rund)
			return false;
		if(RF.move_bar(viewport, endPos))
			return true;
		if(RF.auto_bar(viewport, endPos))
			return true;
		close.update();
		if(close.isClick()){
			dispose();
			return true;
		}
		ok.update();
		if(ok.isClick()){
			dispose();
			return true;
		}
		return true;
	}

	public void dispose() {
		zz.disposeMin();
		back.dispose();
		close.dispose();
		ok.dispose();
		draw.dispose();
		viewport.dispose();
		rund=false;
	}
	
	

}
