/*
 * Channels are stored as plain ints and never clamped. CColor packs them into an Android ARGB int
 * for Canvas drawing, and OColor scales them to 0..1 floats for GL.
 */
package meltera.rt;

import android.graphics.Color;

/**
 * An RGBA colour with 0..255 channels.
 */
public class IColor {
	public int R, G, B, A;

	public IColor(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public IColor(int r, int g, int b, int a) {
		R = r;
		G = g;
		B = b;
		A = a;
	}

	/** "r,g,b" or "r,g,b,a"; a part that does not parse counts as 255. */
	public IColor(String rgb) {
		// Missing parts also stay 255: "10,20" gives (10, 20, 255, 255), and a fifth part or
		// beyond is ignored.
		int[] v = { 255, 255, 255, 255 };
		String[] s = rgb.split(",");
		for (int i = 0; i < s.length && i < 4; i++) {
			try {
				v[i] = Integer.parseInt(s[i].trim());
			} catch (NumberFormatException e) {
			}
		}
		R = v[0];
		G = v[1];
		B = v[2];
		A = v[3];
	}

	public int CColor() {
		return Color.argb(A, R, G, B);
	}

	public float[] OColor() {
		return new float[] { R / 255f, G / 255f, B / 255f, A / 255f };
	}

	public static IColor Black() {
		return new IColor(0, 0, 0);
	}

	public static IColor White() {
		return new IColor(255, 255, 255);
	}
}
