/*
 * Builds and animates a mission-win popup: a reward panel, up to three stars each with a particle
 * burst, reward item icons, a mask and an OK button. init must run before update, which is then
 * polled each frame. update reveals one star every 60 frames. If experience had reached its
 * maximum, it then hands oEvent to RV.rTask to level the user up, and EEvent starts the MLevelUp
 * animation. Pressing OK once no level-up is pending disposes this popup and the parent scene,
 * then opens the date scene or mission select.
 */
package game.mini_other;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IParticle;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DGet;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SDate;
import game.scene.SMisSelect;

public class MWin extends MBase{
	
	ISprite back;
	ISprite[] star;
	IParticle[] particles;
	ISprite mask;
	IButton ok;
	LItem[] items;
	int wait = 0,index = 0;
	MLevelUp levelUp;
	SBase main;
	boolean isLevelUp;
	
	public void init(SBase parent,int num,DGet Items)
	{
		// Caps the star count at three; num sizes the star and particle arrays and also indexes
		// the four-entry affection table.
		if(num > 3)
			num = 3;
		main = parent;
		back = new ISprite(IBitmap.CBitmap(402, 452));
		back.setZ(10000);
		back.x = 39;
		back.y = 174;
		back.drawBitmap(RF.loadBitmap("mission/win_back.png"), 0, 0, true);
		// Date mode shows affection from {1,2,3,5} by star count and experience of level*24 (level
		// 5 with 2 stars shows +3 and 120); otherwise it shows 300 money and level*12 experience.
		if(RV.isDate)
			back.drawText(RF.getSColor()+"\\s[16]好感值：+"+new int[]{1,2,3,5}[num]+"     经验："+(RV.User.level*24), 40, 340);
		else
			back.drawText(RF.getSColor()+"\\s[16]金钱：300     经验："+(RV.User.level*12), 40, 340);
		back.updateBitmap();
		
		star = new ISprite[num];
		particles = new IParticle[num];
		for(int i=0;i<star.length;i++)
		{
			// Stars start hidden for update to reveal; each particle sits 22 px right of and 25 px
			// below its star.
			star[i] = new ISprite(RF.loadBitmap("mission/star_0.png"));
			star[i].setZ(10001 + i);
			star[i].x = 128+i*75;
			star[i].y = 280;
			star[i].visible = false;
			
			particles[i] = new IParticle(new Bitmap[]{RF.loadBitmap("light/l1.png"),RF.loadBitmap("light/l2.png")}, 30, 30, 1, null);
			particles[i].radii = 200;
			particles[i].x = 150+i*75;
			particles[i].y = 305;
			particles[i].setZ(10010+i);
		}
		
		mask = RF.makerMask(9999);
		mask.fade(0, 1, 20);
		
		ok = new IButton(RF.loadBitmap("mission/ok_a.png"),RF.loadBitmap("mission/ok_b.png"));
		ok.setZ(10001);
		ok.setX(190);
		ok.setY(560);
		
		index = 0;
		wait = 0;
		levelUp = new MLevelUp();
		// A level-up is pending when current experience already reaches the maximum; until it is
		// handed off, OK is ignored.
		isLevelUp = RV.User.expNow >= RV.User.expMax;
		
		rund = true;
		
		items = new LItem[Items.list.size()];
		for(int i=0;i<items.length;i++)
		{
			DGet.item item = Items.list.get(i);
			items[i] = new LItem(item.id, item.type, 75+i*68, 420,10010+i);
		}

		// Moves the tutorial past step 9 when this popup opens at that step.
		if(RV.save.teachIndex == 9)
			RV.save.teachIndex++;
	}

	@Override
	public boolean update() {
		
		if(levelUp!=null)
		{
			// While the level-up animation reports busy it takes the frame and the star sequence
			// pauses.
			if(levelUp.update())
				return true;
			else if(rund)
			{
				// Shows a star every 60 frames; with three stars the last appears at frame 120,
				// and the level-up check follows 60 frames later.
				if(wait == 0 && index<star.length)
				{
					wait = 60;
					star[index].visible = true;
					particles[index].play();
					index++;
				}else if(wait > 0)
				{
					wait--;
				}
				
				// Clearing isLevelUp makes the hand-off happen once and lets OK respond on later
				// frames.
				if(wait <=0 && index>=star.length && isLevelUp)
				{
					RV.rTask.SetMainEvent(oEvent);
					isLevelUp = false;
					return true;
				}else
				{
					ok.update();
					if(ok.isClick() && !isLevelUp)
					{
						// The parent scene is disposed too, and date mode is cleared before the
						// date scene replaces it.
						dispose();
						main.dispose();
						if(RV.isDate)
						{
							RV.isDate = false;
							IVal.scene = new SDate();
						}else
						{
							IVal.scene = new SMisSelect(RV.goChapIndex);
						}
						return true;
					}else
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	public void dispose() {
		back.dispose();
		mask.disposeMin();
		for(ISprite sp:star)
			sp.dispose();
		for(IParticle p: particles)
			p.dispose();
		for(LItem item:items)
			item.dispose();
		ok.dispose();
		
		star = null;
		rund = false;
	}
	
	/**
	 * SEvent runs on RT's runner thread and records whether LUser.levelUp leveled the user; EEvent
	 * starts the level-up animation only in that case.
	 */
	RT.Event oEvent = new RT.Event() {
		boolean leveled;
		@Override
		public boolean SEvent() {
			leveled = LUser.levelUp();
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if(leveled)
			{
				levelUp.init(new int[]{162,4,40,80,3,6,10,10});
				rund = true;
			}
			return false;
		}
	};

}
