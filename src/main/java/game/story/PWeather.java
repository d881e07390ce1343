/*
 * Wraps one particle emitter that shows storm, rain or snow sprites over the story viewport. Init
 * must run before SetWeatherType, because it loads every weather bitmap and creates the emitter.
 * SetWeatherType then swaps in the chosen sprites and rates, and update moves particles only while
 * the type is not 0.
 */
package game.story;

import android.graphics.Bitmap;
import android.graphics.Rect;

import meltera.rt.IBitmap;
import meltera.rt.IParticle;
import meltera.rt.IViewport;

import game.root.RF;

public class PWeather {

	private IParticle particle;

	private Bitmap[] bitmap;
	private Bitmap[] stormBitmaps;
	private Bitmap[] rainBitmaps;
	private Bitmap[] snowBitmaps;
	private Bitmap null_bitmap;

	private int type;

	private IViewport viewport;

	public PWeather(int weatherType, int max, int offsetX, int offsetY, IViewport viewport) {
		bitmap = null;
		type = weatherType;
		this.viewport = viewport;
		null_bitmap = IBitmap.CBitmap(10, 10);
	}

	//下雨
	private void rain_init() {
		rainBitmaps = new Bitmap[]{
				RF.loadBitmap("light/rain.png"),
		};
	}

	//下雪
	private void snow_init() {
		snowBitmaps = new Bitmap[]{RF.loadBitmap("light/snow.png"),};
	}

	//暴风雨
	private void storm_init() {
		stormBitmaps = new Bitmap[]{
				RF.loadBitmap("light/g1.png"),
				RF.loadBitmap("light/g2.png"),
				RF.loadBitmap("light/g3.png"),
		};
	}

	public void SetWeatherType(int ptype) {
		if (type >= 0 && type <= 4) {
			type = ptype;
			int max = 10;
			int time = 60;

			// Type 1 uses the three storm bitmaps, 2 rain and 3 snow, each with its own count,
			// lifetime and direction; any other value clears the sprites.
			if (type == 1) {
				max = 20;
				time = 120;
				particle.dir = 0;
				bitmap = stormBitmaps;
			} else if (type == 2) {
				bitmap = rainBitmaps;
				max = 40;
				time = 60;
				particle.line = 800;
				particle.dir = 1;
			} else if (type == 3) {
				max = 40;
				time = 120;
				particle.dir = 1;
				particle.line = 800;
				bitmap = snowBitmaps;
			} else {
				bitmap = null;
			}
			particle.changeParticle(bitmap, max, time, 0, null);
		} else {
			type = 0;
			bitmap = null;
		}
	}

	public void Init() {
		storm_init();
		snow_init();
		rain_init();
		// Starts with a single blank 10x10 sprite over the full 480x800 area until a type is set.
		particle = new IParticle(new Bitmap[]{null_bitmap}, 1, 1, 0, viewport);
		particle.rect = new Rect(0, 0, 480, 800);
	}


	public void update() {
		if (type == 0) return;
		particle.update();
	}

	public void dispose() {
		// Returns at once if Init never ran or dispose already did, so a second call does nothing.
		if (particle == null) return;
		null_bitmap.recycle();
		null_bitmap = null;
		rainBitmaps[0].recycle();
		rainBitmaps = null;
		snowBitmaps[0].recycle();
		snowBitmaps = null;
		stormBitmaps[0].recycle();
		stormBitmaps[1].recycle();
		stormBitmaps[2].recycle();
		stormBitmaps = null;
		particle.dispose();
		particle = null;
	}
}
