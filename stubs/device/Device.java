package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IVal;

import game.root.RV;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device, under Robolectric: it launches MainActivity, grants the permissions a
 * player grants, runs frames through the renderer with the GL stand-in, takes a player's actions
 * (in the 480x800 design space) and reports each toast, dialog, scene change and opened page.
 */
public class Device {
	public MainActivity activity;
	public final List<String> log = new ArrayList<String>();
	public boolean echo;
	GL10 gl = GL.create();
	int toasts;
	Dialog dialog;
	Object scene;
	static Map<Field, Object> fresh;

	/** Starts the game with RV.ConfigUrl pointing at configUrl. */
	public static Device boot(String configUrl, boolean echo) {
		restoreStatics();
		Device d = new Device();
		d.echo = echo;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
				"android.permission.READ_PHONE_NUMBERS", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE");
		RV.ConfigUrl = configUrl;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		d.activity = c.get();
		MainActivity.run.onSurfaceCreated(d.gl, null);
		// The surface size is always 480x800 here, while a device reports the size of its real
		// surface to onSurfaceChanged.
		MainActivity.run.onSurfaceChanged(d.gl, 480, 800);
		return d;
	}

	/** Each boot starts from the engine's first state, as a new process would. */
	static void restoreStatics() {
		Class<?>[] kept = { RV.class, IVal.class, meltera.rt.IInput.class, meltera.rt.IAudio.class };
		try {
			if (fresh == null) {
				fresh = new HashMap<Field, Object>();
				for (Class<?> k : kept)
					for (Field f : k.getDeclaredFields())
						if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
							f.setAccessible(true);
							fresh.put(f, f.get(null));
						}
			}
			for (Map.Entry<Field, Object> e : fresh.entrySet())
				e.getKey().set(null, e.getValue());
			IVal.TMap.clear();
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs n frames. */
	public Device frames(int n) {
		// Frames are drawn only when a caller asks, on the calling thread, with the main looper
		// drained after each one. A device instead calls a GLSurfaceView renderer from that view's
		// own GL thread.
		for (int i = 0; i < n && !activity.isFinishing(); i++) {
			MainActivity.run.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idle();
			report();
		}
		return this;
	}

	/** Runs frames until the scene is of the given class, at most max frames. */
	public boolean until(Class<?> sceneClass, int max) {
		for (int i = 0; i < max; i++) {
			if (sceneClass.isInstance(IVal.scene))
				return true;
			frames(1);
		}
		return sceneClass.isInstance(IVal.scene);
	}

	/**
	 * Touches go straight to the content view's first child, so they skip
	 * Activity.dispatchTouchEvent and the window, which a device's touches pass through first.
	 */
	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x * IVal.SZoom, y * IVal.SZoom, 0);
		((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).dispatchTouchEvent(e);
	}

	public Device tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		return frames(2);
	}

	public Device drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(1);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		return frames(2);
	}

	public Device back() {
		// Only a key-down is sent. A device's back press sends a key-down and then a key-up, so
		// code that acts on the key-up sees nothing here.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return frames(2);
	}

	/** The open dialog, or null. */
	public AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	/** Types into the open input dialog. */
	public Device text(String s) {
		View v = shadowOf(dialog()).getView();
		((EditText) v).setText(s);
		return this;
	}

	public Device ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return frames(2);
	}

	public Device cancel() {
		AlertDialog d = dialog();
		if (d.getButton(DialogInterface.BUTTON_NEGATIVE) != null && d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE)
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		else
			d.cancel();
		return frames(2);
	}

	/** Answers the open picture picker with a picture file. */
	public Device pick(String file) {
		ShadowActivity a = shadowOf(activity);
		ShadowActivity.IntentForResult r = a.getNextStartedActivityForResult();
		a.receiveResult(r.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file))));
		return frames(2);
	}

	/** Saves what the screen shows as a PNG: the draw list's sprites, clipped by their viewports. */
	public void shot(String file) throws Exception {
		// Only draw-list sprites that hold a bitmap, and viewports, are painted onto black. The
		// picture can therefore differ from what the GL calls show on a device.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas c = new android.graphics.Canvas(b);
		c.drawColor(android.graphics.Color.BLACK);
		for (Object p : (List<?>) field(MainActivity.run.sb, "list"))
			paint(c, (meltera.root.shape.IPlane) p, 0, 0);
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	void paint(android.graphics.Canvas c, meltera.root.shape.IPlane p, int dx, int dy) throws Exception {
		if (!p.visible || p.opacity <= 0)
			return;
		if (p instanceof meltera.rt.IViewport) {
			meltera.rt.IViewport v = (meltera.rt.IViewport) p;
			c.save();
			c.clipRect(v.x, v.y, v.x + v.width, v.y + v.height);
			for (Object s : (List<?>) field(v, "list"))
				paint(c, (meltera.root.shape.IPlane) s, v.x + v.ox, v.y + v.oy);
			c.restore();
			return;
		}
		android.graphics.Bitmap bmp = (android.graphics.Bitmap) field(p, "mBitmap");
		if (bmp == null || bmp.isRecycled())
			return;
		android.graphics.Paint paint = new android.graphics.Paint();
		paint.setAlpha((int) (255 * Math.min(1, p.opacity)));
		c.save();
		c.translate(dx + p.x, dy + p.y);
		c.rotate(p.angle, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
		c.scale(p.zoomX, p.zoomY);
		c.drawBitmap(bmp, 0, 0, paint);
		c.restore();
	}

	/** A field of an object, private or inherited (the screen reads the draw list this way; tests read game state). */
	public static Object field(Object o, String name) throws Exception {
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** True when a toast with this text was shown. */
	public boolean toasted(String text) {
		for (String s : log)
			if (s.startsWith("toast: ") && s.contains(text))
				return true;
		return false;
	}

	void say(String s) {
		log.add(s);
		if (echo)
			System.out.println(s);
	}

	void report() {
		if (IVal.scene != scene) {
			scene = IVal.scene;
			say("scene: " + (scene == null ? "none" : scene.getClass().getSimpleName()));
		}
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			try {
				Field f = Shadow.extract(shown.get(toasts)).getClass().getDeclaredField("text");
				f.setAccessible(true);
				say("toast: " + f.get(Shadow.extract(shown.get(toasts))));
			} catch (ReflectiveOperationException e) {
				say("toast: ?");
			}
		}
		AlertDialog d = dialog();
		if (d != null && d != dialog) {
			dialog = d;
			say("dialog: " + shadowOf(d).getTitle() + " | " + (shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage()));
		}
		Intent i = shadowOf(activity).peekNextStartedActivity();
		if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
			shadowOf(activity).getNextStartedActivity();
			say("open: " + i.getData());
		} else if (i != null && Intent.ACTION_GET_CONTENT.equals(i.getAction()) && !i.hasExtra("reported")) {
			i.putExtra("reported", true);
			say("picker: " + i.getType());
		}
	}
}
