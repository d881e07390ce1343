/*
 * Events are stored as float triples in a locked list, so the UI thread never touches the public
 * flags. latch replays them in arrival order, so when several are queued the last position wins
 * and the flags reflect the whole sequence. Scene code reads the static fields between latch and
 * endFrame, and TouchXG and TouchYG turn window pixels into design pixels.
 */
package meltera.rt;

import android.view.MotionEvent;

/**
 * Single-pointer touch and Back key state. The UI thread queues events, the frame loop latches
 * them at the start of a frame and ends the one-frame flags after the scene's update.
 */
public class IInput {
	public static boolean OnTouchDown = false;
	public static boolean OnTouchUp = false;
	public static boolean OnTouchMove = false;
	public static boolean BackButton = false;
	/** Pointer in window pixels, and the drag anchor set at touch down. */
	public static float TouchX, TouchY, TouchDX, TouchDY;
	private static boolean click = false;
	private static float downX, downY;
	private static final java.util.List<float[]> queue = new java.util.ArrayList<float[]>();

	/** UI thread: a touch event (action, x, y). */
	public static void onTouch(int action, float x, float y) {
		synchronized (queue) {
			queue.add(new float[] { action, x, y });
		}
	}

	/** UI thread: the Back key. */
	public static void onBack() {
		synchronized (queue) {
			// Action −1 marks Back, since no MotionEvent action is negative.
			queue.add(new float[] { -1, 0, 0 });
		}
	}

	/** Frame start: applies the queued events. A down and an up in one frame still give a release. */
	public static void latch() {
		synchronized (queue) {
			for (float[] e : queue) {
				int action = (int) e[0];
				if (action == -1) {
					BackButton = true;
					continue;
				}
				TouchX = e[1];
				TouchY = e[2];
				if (action == MotionEvent.ACTION_DOWN) {
					OnTouchDown = true;
					OnTouchMove = false;
					// A fresh down resets the move flag and stores the anchor both publicly for
					// dragging and privately for the tap test.
					TouchDX = downX = e[1];
					TouchDY = downY = e[2];
				} else if (action == MotionEvent.ACTION_MOVE) {
					OnTouchMove = true;
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					OnTouchDown = false;
					OnTouchMove = false;
					OnTouchUp = true;
					// The tap tolerance is 10 window pixels per axis, not design pixels: down at
					// (100,200) and up at (108,195) is a tap, up at (111,200) is not. A cancel is
					// handled like a release and can also count as a tap.
					click = Math.abs(e[1] - downX) <= 10 && Math.abs(e[2] - downY) <= 10;
				}
			}
			queue.clear();
		}
	}

	/** Frame end: the release, the tap and Back last one frame. */
	public static void endFrame() {
		// OnTouchDown and OnTouchMove are not reset here; they persist across frames until an up
		// or cancel.
		OnTouchUp = false;
		click = false;
		BackButton = false;
	}

	/** A tap: released this frame, close to where the finger went down. */
	public static boolean OnTouchClick() {
		return click;
	}

	public static int TouchXG() {
		// Example at SZoom 1.5: window x 300 gives (300 − 0) × 0.667 = 200 design pixels; the cast
		// truncates toward zero.
		return (int) ((TouchX - IVal.SceneDX) * IVal.SZoomF);
	}

	public static int TouchYG() {
		return (int) ((TouchY - IVal.SceneDY) * IVal.SZoomF);
	}
}
