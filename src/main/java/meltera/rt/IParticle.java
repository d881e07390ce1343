/*
 * The owner calls update once per frame, and each call adds at most one particle, so a stream
 * builds up to max over max calls. play adds max particles at once no matter how many are alive,
 * so max 20 with 15 alive gives 35. Sprites whose fade reached opacity 0 are only removed on the
 * next update or play. Each particle is centred on its start point and slides and fades over the
 * same time.
 */
package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A particle emitter. Each particle is a sprite sharing one of the source bitmaps, animated by
 * the draw list with a slide and a fade. Type 0 emits over rect (dir 0 rises, dir 1 falls to
 * line); type 1 bursts from (x, y) outwards within radii.
 */
public class IParticle {
	public int x, y, radii = 100, dir = 0, line = 800;
	public Rect rect = new Rect(0, 0, 480, 800);
	Bitmap[] bitmaps;
	int max, time, type, z;
	IViewport viewport;
	List<ISprite> sprites = new ArrayList<ISprite>();
	Random rand = new Random();

	public IParticle(Bitmap[] bitmaps, int max, int time, int type, IViewport viewport) {
		changeParticle(bitmaps, max, time, type, viewport);
	}

	/** Keeps position, rect, dir and line. Null bitmaps emit nothing. */
	public void changeParticle(Bitmap[] bitmaps, int max, int time, int type, IViewport viewport) {
		// Clears the old particles first so they leave the draw list before the new settings
		// apply.
		dispose();
		this.bitmaps = bitmaps;
		this.max = max;
		// Clamped to at least 1 so every slide and fade has a positive duration.
		this.time = Math.max(1, time);
		this.type = type;
		this.viewport = viewport;
	}

	public IParticle setZ(int z) {
		this.z = z;
		for (ISprite s : sprites)
			s.setZ(z);
		return this;
	}

	/** Emits one particle per call while fewer than max are alive. */
	public void update() {
		clean();
		if (sprites.size() < max)
			emit();
	}

	/** A burst of max particles at once. */
	public void play() {
		clean();
		for (int i = 0; i < max; i++)
			emit();
	}

	private void emit() {
		if (bitmaps == null || bitmaps.length == 0)
			return;
		Bitmap b = bitmaps[rand.nextInt(bitmaps.length)];
		if (b == null || b.isRecycled())
			return;
		ISprite s = new ISprite(b, viewport);
		int bx, by, ex, ey;
		if (type == 0) {
			// Math.max(1, …) keeps nextInt's bound positive on an empty rect, where it would
			// otherwise throw; the default rect gives bx in 0..479.
			bx = rect.left + rand.nextInt(Math.max(1, rect.width()));
			by = rect.top + rand.nextInt(Math.max(1, rect.height()));
			ex = bx;
			// Direction 0 rises 60 px from the start point; direction 1 falls to the absolute y of
			// line, whatever the start.
			ey = dir == 0 ? by - 60 : line;
		} else {
			double a = rand.nextDouble() * Math.PI * 2;
			// Radius is 0..radii−1 at a uniform angle; for an angle of π/2 and r 50 from
			// (240,400), the end is (240,450), because y grows downward.
			int r = rand.nextInt(Math.max(1, radii));
			bx = x;
			by = y;
			ex = x + (int) (Math.cos(a) * r);
			ey = y + (int) (Math.sin(a) * r);
		}
		s.x = bx - s.width / 2;
		s.y = by - s.height / 2;
		s.setZ(z);
		s.slideTo(ex - s.width / 2, ey - s.height / 2, time);
		s.fadeTo(0, time);
		sprites.add(s);
	}

	/** Takes faded particles off the draw list; the bitmaps stay, they are shared. */
	private void clean() {
		// Walks backwards so removing an entry does not shift the ones not yet visited.
		for (int i = sprites.size() - 1; i >= 0; i--) {
			if (sprites.get(i).opacity <= 0) {
				sprites.get(i).disposeMin();
				sprites.remove(i);
			}
		}
	}

	public void dispose() {
		for (ISprite s : sprites)
			s.disposeMin();
		sprites.clear();
	}
}
