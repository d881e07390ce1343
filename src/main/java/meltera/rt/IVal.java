/*
 * Static fields shared by the renderer, input and scenes without synchronization. IRun overwrites
 * the screen metrics in onSurfaceChanged, and until then the defaults here describe a 480x800
 * screen at zoom 1.
 */
package meltera.rt;

import android.content.Context;
import android.graphics.Bitmap;

import cedong.time.if2d.game.IRun;

import weldavan.game.scene.SBase;

import java.util.HashMap;

/**
 * Engine globals: the current scene, the screen metrics that IRun sets, and drawing defaults.
 */
public class IVal {
	public static SBase scene;
	public static Context context;
	/** Screen pixels per design pixel, and its inverse. */
	public static float SZoom = 1, SZoomF = 1;
	public static int SceneDX = 0, SceneDY = 0;
	public static int SWidth = 480, SHeight = 800, SLong = 800;
	/** The design space every layout uses. */
	public static int GWidth = 480, GHeight = 800;
	/** GL units per design pixel. */
	public static float XRATIO = 2f / GHeight, YRATIO = 2f / GHeight;
	public static float ZoomBitmap = 1.0f;
	/** Bitmap to GL texture id, shared by every mesh. */
	public static HashMap<Bitmap, Integer> TMap = new HashMap<Bitmap, Integer>();
	/**
	 * IRun's frame budget is the integer 1000/FPS milliseconds, 16 at the default.
	 */
	public static int FPS = 60;
	public static boolean DEBUG = false;
	public static int FONT_SIZE = 18;
	public static IColor FONT_COLOR = IColor.White();
	/** Line height factor. */
	public static float Space = 1.2f;
	/** The root draw list lives in the renderer. */
	public static IRun xgMain;
}
