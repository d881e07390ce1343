/*
 * Shows a title badge sprite, picking its image by vip level, at the given position and depth.
 */
package game.logic;

import android.graphics.Bitmap;

import meltera.rt.ISprite;

import game.root.RF;

public class LTitle {
	ISprite title;

	public LTitle(int viplevel,int x,int y,int z){
		Bitmap bmp = RF.loadBitmap("title/title"+viplevel+".png");
		title = new ISprite(bmp);
		
		title.x = x;
		title.y = y;
		title.setZ(z);
	}
	
	public void dispose(){
		title.dispose();
	}
}
