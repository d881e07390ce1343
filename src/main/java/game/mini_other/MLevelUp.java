/*
 * Shows a level-up panel that slides in, waits out a 20-frame entrance, then reveals old and new
 * values one row at a time. init builds the sprites and counters. Each update first counts down
 * fwait, then steps index and wait, which set isEnd flags and redraw through updateText. The OK
 * button ends the panel through dispose, after which update returns false.
 */
package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Rect;

import meltera.rt.IAnim;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IParticle;
import meltera.rt.ISprite;

import game.root.MBase;
import game.root.RF;
import game.root.RV;

public class MLevelUp extends MBase {

	@Override
	public boolean update() {
		if(rund){
			if(fwait > 0) 
			{
				fwait--;
				return true;
			}
			// Runs only once, because fwait becomes -1, so the button fade and the first draw are
			// not repeated.
			if(fwait == 0)
			{
				fwait = -1;
				close.setFade(1, 20);
				updateText();
			}
			// The first reveal comes 10 frames after the entrance. After that there is one step
			// every 6 frames: wait is set to 5, counted down to 0, and fires on the next check.
			if(wait == 0 && index < 12 && !goFlag){
				// Step 11 only flags the last stat row and pushes index to 12, which ends the
				// sequence.
				if(index == 11){
					isEnd[index - 1] = 1;
					index++;
					updateText();
					return true;
				}
				wait = 5;
				if(index > 0){
					isEnd[index - 1] = 1;
				}
				// Steps 0-2 show the three header animations, and steps 3-10 add each stat
				// increment into add.
				if(index > 2) add[index - 3] += pows[index - 3];
				else{
					anims[index].sanim.visible = true;
				}
				updateText();
				index++;
			}else if(!goFlag){
				wait--;
			}
			for(IAnim i : anims) i.update();
			close.update();
			if(close.isClick()){
				dispose();
			}
			
		}else{
			return false;
		}
		return true;
	}

	ISprite back;
	ISprite draw;
	IParticle particle;
	/**
	 * powadd needs at least eight entries, one for each stat row that updateText draws.
	 */
	public void init(int[] powadd){
		rund = true;
		add = new int[powadd.length];
		back = new ISprite(RF.loadBitmap("level_up.png"));
		back.setZ(20000);
		// The scale and the slide both last 20 frames, matching fwait. They end at 39,174, where
		// draw sits, so the text lands on the panel.
		back.scale(0f, 0f, 1f, 1f, 20);
		back.slide(240, 800, 39, 174, 20);
		fwait = 20;
		mask = RF.makerMask(19000);
		mask.fade(0f, 1f, 20);
		draw = new ISprite(IBitmap.CBitmap(402, 452));
		draw.setZ(20001);
		draw.x = 39;
		draw.y = 174;
		
		Bitmap[] bitmaps = new Bitmap[2];
		bitmaps[0] = RF.loadBitmap("light/l1.png");
		bitmaps[1] = RF.loadBitmap("light/l2.png");
		particle = new IParticle(bitmaps, 60, 60, 0, null);
		particle.rect = new Rect(0, 0, 480, 900);
		particle.setZ(19001);
		particle.dir = 0;
		particle.line = 800;
		
		
		close = new IButton(
				RF.loadBitmap("mission/ok_a.png"), 
				RF.loadBitmap("mission/ok_b.png"), 
				"", null, false);
		close.setZ(20002);
		close.setX(190);
		close.setY(560);
		close.setOpacity(0f);
		
		level = RV.User.level;
		ability = RV.User.ability;
		energy = RV.User.energyMax;
		// Holds three header flags and then eight stat flags. A 1 makes updateText draw the new
		// value.
		isEnd = new int[11];
		pows = powadd;
		add = new int[pows.length];
		
		index = 0;
		wait = 10;
		anims = new IAnim[3];
		
		Bitmap[] bmps = new Bitmap[4];
		bmps[0] = RF.loadBitmap("level_anim1.png");
		bmps[1] = RF.loadBitmap("level_anim2.png");
		bmps[2] = RF.loadBitmap("level_anim3.png");
		bmps[3] = RF.loadBitmap("level_anim4.png");
		for(int i = 0; i < anims.length; i++){
			anims[i] = new IAnim(bmps, 20030);
			anims[i].setXY(230, 314 + i * 28);
			anims[i].isLoop = true;
			anims[i].setSpeed(8);
			anims[i].start();
			anims[i].sanim.visible = false;
		}
	}
	
	int wait;
	int ability;
	int level;
	int energy;
	/**
	 * The user record already holds the raised values, so old values are found by subtraction and
	 * drawn at x 140. New values appear at x 250 once their row is flagged.
	 */
	public void updateText(){
		draw.clearBitmap();
		String[] colors = {
			RF.getSColor(),
			"\\c[33,167,191]"
		};
		String[] abs = {
			"体能","气质","演技","歌艺","动感","口才","魅力","学识"			
		};
		if(isEnd[0] == 1) {
			draw.drawText("\\s[18]"+colors[1]+level, 250, 135);
		}
		draw.drawText(RF.getSColor()+"\\s[18]"+(level - 1), 140, 135);
		
		if(isEnd[1] == 1) {
			draw.drawText("\\s[18]"+colors[1]+energy, 250, 164);
		}
		draw.drawText(RF.getSColor()+"\\s[18]"+(energy - 3), 140, 164);
		
		if(isEnd[2] == 1) {
			draw.drawText("\\s[18]"+colors[1]+ability, 250, 193);
		}
		draw.drawText(RF.getSColor()+"\\s[18]"+(ability - 431)+colors[1], 140, 193);
		// The stats fill two columns of four. For example, i=5 gives x 37+180=217 and y
		// 245+56=301.
		for(int i = 0; i < 8; i++){
			if(isEnd[i + 3] == 1) {
				draw.drawText(RF.getSColor()+"\\s[14]"+abs[i]+"： "+
						(RV.User.pow[i] - pows[i])+"   >>   "+colors[1]+ RV.User.pow[i], 37 + (i % 2) * 180, 245 + (i / 2) * 28);
			}else{
				draw.drawText(RF.getSColor()+"\\s[14]"+abs[i]+"： "+
						(RV.User.pow[i] - pows[i]), 37 + (i % 2) * 180, 245 + (i / 2) * 28);
			}
		}
		draw.updateBitmap();
	}
	
	
	
	/**
	 * anims is nulled and rund is cleared, so later update calls return false before touching it.
	 */
	public void dispose(){
		back.dispose();
		draw.dispose();
		particle.dispose();
		mask.disposeMin();
		close.dispose();
		for(IAnim i : anims) i.dispose();
		anims = null;
		rund = false;
	}
	
	IButton close;
	int[] add;
	
	int fwait;
	int[] pows;
	int abAdd;
	IAnim[] anims;
	int[] isEnd;
	
	ISprite mask;
	boolean goFlag;
	int index;
}
