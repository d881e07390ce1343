/*
 * Scrolls queued messages from RV.tvs across a bar, one at a time. While the message sprite still
 * animates nothing changes. Once it stops, the bar hides and makeTV renders the next string and
 * slides it from x 480 to fully off the left.
 */
package game.logic;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import meltera.rt.IBitmap;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.ISprite;

import game.root.RF;
import game.root.RV;

public class LTv {
	ISprite back ;
	ISprite draw ;//当前播放的字符串
	IParticle particle;
	public LTv(){
		back = new ISprite(RF.loadBitmap("main/tv_bar.png"));
		back.setZ(100);
		back.y = 750;
		back.visible = false;
		particle = new IParticle(new Bitmap[]{RF.loadBitmap("bling_small.png")},
				3, 60, 0, null);
		particle.rect = new Rect(back.x,back.y,back.width-150,back.height+back.y);
		particle.setZ(102);
	}
	public void update(){
		if(back.visible)particle.update();
		
		if(draw!=null && draw.isAnim()){
			//正在播放中
		}else{
			back.visible = false;
			makeTV();
		}
	}
	public void makeTV(){
		// With an empty queue the bar stays hidden.
		if(RV.tvs.size()<=0)return ;

		if(draw != null){
			draw.dispose();
			draw = null;
		}
		back.visible = true;
		String str = RV.tvs.get(0);
		
		Paint p = new Paint();
		p.setTextSize(16f);
		int w = IFont.GetWidth(str, p);
		
		draw = new ISprite(IBitmap.CBitmap(w+30, 32));
		draw.setZ(101);
		draw.drawText(RF.getSColor2()+"\\s["+16+"]"+ str, 0, 0);
		draw.x = 480;
		draw.y = back.y+8;
		//设置滚动时长
		int speed;
		// Wider text scrolls longer: a 600-wide sprite takes 500+120=620.
		if(draw.width < 480) speed = 500;
		else speed = 500+(draw.width - 480);
		draw.slideTo(-draw.width, back.y+8, speed);
		RV.tvs.remove(0);
	}
	public void dispose(){
		back.dispose();
		particle.dispose();
		if(draw != null) draw.dispose();
	}
}
