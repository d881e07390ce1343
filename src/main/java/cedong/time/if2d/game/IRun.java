/*
 * Implements GLSurfaceView.Renderer, so all three callbacks run on the GL thread, which is also
 * the game thread. onSurfaceCreated resets the GL state and the texture cache, and
 * onSurfaceChanged derives the screen scale into IVal. onDrawFrame then throttles to IVal.FPS and
 * drains Runnables posted from other threads. After that it latches input, starts a newly set
 * scene, updates the scene and audio, ends the one-frame input flags and draws the Batch. post is
 * the only way other threads reach this loop.
 */
package cedong.time.if2d.game;

import android.opengl.GLSurfaceView;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IInput;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.scene.SStart;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer and the frame loop: the scene, the events handed back from RT, input, audio and
 * the root draw list, at IVal.FPS frames a second.
 */
public class IRun implements GLSurfaceView.Renderer {
	/**
	 * Refreshed in every callback so code outside the renderer, such as IFont.dispose, can issue
	 * GL calls; it is only usable on the GL thread.
	 */
	public static GL10 gl;
	/** The root draw list that ISprite and IViewport register with. */
	public final Batch sb = new Batch();
	private final List<Runnable> queue = new ArrayList<Runnable>();
	private SBase started;
	/**
	 * Start time in milliseconds of the previous frame; 0 before the first frame, so that frame
	 * never sleeps.
	 */
	private long last;

	public IRun() {
		IVal.xgMain = this;
	}

	/** Runs r on the game thread at the start of the next frame. */
	public void post(Runnable r) {
		synchronized (queue) {
			queue.add(r);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		IRun.gl = gl;
		// A new context has none of the old textures.
		IVal.TMap.clear();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		// Blending with ONE and ONE_MINUS_SRC_ALPHA assumes colours are premultiplied by their
		// alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glClearColor(0, 0, 0, 1);
	}

	/** Fits the 480x800 design space to the width, anchored top left, in a square viewport. */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		IRun.gl = gl;
		IVal.SWidth = width;
		IVal.SHeight = height;
		// Example, a 720x1280 screen: SZoom is 1.5 and SZoomF about 0.667, and SLong is round(800
		// × 1.5) = 1200.
		IVal.SZoom = width / (float) IVal.GWidth;
		IVal.SZoomF = 1 / IVal.SZoom;
		IVal.SceneDX = 0;
		IVal.SceneDY = 0;
		IVal.SLong = Math.round(IVal.GHeight * IVal.SZoom);
		// With a square viewport of SLong pixels, 800 design pixels span the full −1..1 range on
		// both axes, so 2/800 = 0.0025 GL units per design pixel; the 480-wide design area fills
		// the left 720 of those 1200 pixels.
		IVal.XRATIO = IVal.YRATIO = 2f / IVal.GHeight;
		// GL measures the viewport from the bottom left, so y = height − SLong pins the square to
		// the top; with 1280 − 1200 it is 80. On a wider screen such as 1200x1600, SLong is 2000,
		// y becomes −400 and the bottom of the design space falls off screen.
		gl.glViewport(0, height - IVal.SLong, IVal.SLong, IVal.SLong);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		IRun.gl = gl;
		// At 60 FPS the budget is 1000/60 = 16 ms in integer division; a frame that already took
		// longer gives a negative wait and no sleep.
		long wait = last + 1000 / IVal.FPS - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
			}
		}
		// Taken after the sleep, so the next frame's budget counts from this frame's real start.
		last = System.currentTimeMillis();
		// The loop falls back to SStart whenever no scene is set, including on the very first
		// frame.
		if (IVal.scene == null)
			IVal.scene = new SStart();
		List<Runnable> now;
		synchronized (queue) {
			// Copies and clears under the lock, then runs outside it, so a Runnable can post again
			// without deadlock; such posts run next frame.
			now = new ArrayList<Runnable>(queue);
			queue.clear();
		}
		for (Runnable r : now)
			r.run();
		IInput.latch();
		// A new scene is detected by reference; it gets Build (only when it has values) and Init
		// on the first frame it is current, before its first update. The previous scene is not
		// disposed here.
		if (IVal.scene != started) {
			started = IVal.scene;
			if (started.values != null)
				started.Build(started.values);
			started.Init();
		}
		IVal.scene.update();
		IAudio.update();
		// Comes after the scene update, so release, tap and Back are visible to exactly one
		// update.
		IInput.endFrame();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glLoadIdentity();
		sb.update(gl);
	}

	/** A draw list kept in ascending z, equal z in the order added. */
	public static class Batch {
		private final List<IPlane> list = new ArrayList<IPlane>();

		public void add(IPlane p) {
			// Appends without sorting; the z order only holds again after set_zs.
			list.add(p);
		}

		public void Remove(IPlane p) {
			list.remove(p);
		}

		public void set_zs() {
			// List.sort is stable, which is what keeps planes of equal z in insertion order.
			list.sort((a, b) -> Integer.compare(a.z, b.z));
		}

		/** Animates and draws every plane; the invisible ones still animate. */
		public void update(GL10 gl) {
			// Iterates over a copy so a plane's update may add or remove planes without a
			// ConcurrentModificationException.
			for (IPlane p : new ArrayList<IPlane>(list))
				p.update(gl);
		}
	}
}
