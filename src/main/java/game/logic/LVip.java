/*
 * Loads the image vip/vip<level>.png as a sprite at the given position and depth, held until
 * dispose releases it.
 */
package game.logic;

import android.graphics.Bitmap;

import meltera.rt.ISprite;

import game.root.RF;

public class LVip {
	ISprite vip;
	public LVip(int viplevel, int x, int y, int depth) {

		Bitmap bmp = RF.loadBitmap("vip/vip" +viplevel+ ".png");
		vip = new ISprite(bmp);
		vip.x = x;
		vip.y = y;
		vip.setZ(depth);
	}
	public void dispose(){
		vip.dispose();
	}

}
