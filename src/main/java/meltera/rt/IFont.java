/*
 * Wraps a digit strip and offers static Paint measurements. getNum cuts one digit out by drawing
 * the whole strip shifted left into a cell-sized bitmap.
 */
package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * Text measuring, and a digit strip of ten equal cells 0..9.
 */
public class IFont {
	Bitmap strip;

	public IFont(Bitmap digitStrip) {
		strip = digitStrip;
	}

	/** A new bitmap of digit n; the caller recycles it. */
	public Bitmap getNum(int n) {
		// Cell width truncates: a 105 px strip gives 10 px cells, so digit 3 draws the strip at x
		// −30 and pixels 30..39 land in the new bitmap. Values of n outside 0..9 give a part of
		// the strip or a blank cell.
		int w = strip.getWidth() / 10;
		Bitmap b = IBitmap.CBitmap(w, strip.getHeight());
		new android.graphics.Canvas(b).drawBitmap(strip, -n * w, 0, null);
		return b;
	}

	public void dispose() {
		IBitmap.dispose(cedong.time.if2d.game.IRun.gl, strip);
	}

	public static int GetWidth(String s, Paint p) {
		return (int) Math.ceil(p.measureText(s));
	}

	/** The distance from the top of a line to its baseline, also used as the line height. */
	public static int GetHeight(String s, Paint p) {
		return (int) Math.ceil(-p.ascent());
	}
}
