/*
 * Shows a chapter's collection panel above MDateDetail, with z values from 1999 up. It has a
 * header with the chapter name and collection rate, and one bar sprite per chapter entry, where
 * names of entries not yet found are hidden. init must run before update, which only checks the
 * close button.
 */
package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Paint;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import game.data.DMFrame;
import game.data.DTaskItem;
import game.root.MBase;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class MDateRember extends MBase {

	ISprite mask,back,draw;
	IButton close;
	List<ISprite> buttons;
	
	public void init(DMFrame.Chap chap){
		mask = RF.makerMask(1999);
		mask.fade(0f, 1f, 20);
		
		back = new ISprite(RF.loadBitmap("date/date_back3.png"));
		back.setZ(2001);
		back.setXY((480-back.width)/2, (800-back.height)/2);
		
		close = new IButton(RF.loadBitmap("date/break_0.png"),
					RF.loadBitmap("date/break_1.png"));
		close.setZ(2002);
		close.setX(400);
		close.setY(back.y+15);
		
		draw = new ISprite(IBitmap.CBitmap(back.width/2, 200));
		draw.setXY(240, back.y+50);
		draw.setZ(2050);
		
		buttons = new ArrayList<ISprite>();
		if(chap!=null){
			DTaskItem dat = RV.User.findDate(chap.index);
			int g = dat.mids.length*100/9;
			draw.drawText("\\c[255,0,234]\\s[16]"+chap.name+"-收集率:"+g+"%", 30, 15);
			Bitmap b = RF.loadBitmap("date/date_bar.png");
			Paint p  = new Paint();
			p.setTextSize(16);
			// Each bar is a copy of date_bar with the name centred by its measured width at size
			// 16, and bars are stacked 50 pixels apart.
			for (int i = 0; i < chap.list.size(); i++) {
				ISprite s = new ISprite(IBitmap.CBitmap(b.getWidth(), b.getHeight()));
				s.drawBitmap(b, 0, 0, false);
				DMFrame.data d = chap.list.get(i);
				String name ;
				// An entry's name shows only if the user's date record holds its id.
				if(dat.find(d.id)) name = d.name;
				else name = "？？？？";
				int w = IFont.GetWidth(name, p);
				s.drawText(RF.getSColor2()+"\\s[16]"+name, (s.width-w)/2, 8);
				s.x = back.x+20; s.y = back.y+90+i*50;
				s.setZ(i+2020);
				buttons.add(s);
			}
		}
		
		
		rund = true;
	}
	
	@Override
	public boolean update() {
		if(!rund) return false;
		
		close.update();
		if(close.isClick()){
			// dispose clears rund, so from the next frame update returns false and MDateDetail
			// handles its own input again.
			dispose();
			return true;
		}
		
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		close.dispose();
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).dispose();
		}
		buttons.clear();
		draw.dispose();
		
		rund = false;
	}

}
