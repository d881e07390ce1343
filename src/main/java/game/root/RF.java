/*
 * Static helpers shared by scenes: JSON int parsing, viewport drag scrolling with spring-back,
 * time and money formatting, asset bitmap loading, per-frame touch handling, mask sprites, player
 * face images, text color codes and equipment checks on RV.User.item. The drag methods work in
 * pairs through static flags. move_bar or move_bar_l follows the finger and records a finished
 * drag. auto_bar or auto_bar_l must then be called each frame to slide the viewport back within
 * [-length, 0].
 */
package game.root;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DEquipCof;
import game.data.DItem;
import game.data.DNotice;
import game.logic.LItem;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RF {
	/**
	 * isMove and isMove_l arm spring-back for the vertical and horizontal bars, and the reMove
	 * flags mark a drag since the last release; being static, they are shared by every viewport.
	 */
	static boolean isMove = false,reMove = false,isMove_l = false,reMove_l = false;
	
	/**
	 * Parses the value read as a string; a missing key or non-numeric text yields -1, which looks
	 * the same as a stored -1.
	 */
	public static int JInt(JSONObject jo,String key)
	{
		try {
			return Integer.valueOf(jo.getString(key));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static boolean move_bar_l(IViewport viewport,int length) {
		// A drag counts only beyond 10 px from the last anchor and is scaled by SZoomF; up to 300
		// px of overscroll is allowed, so length 500 permits ox from -800 to 300, and length 0 or
		// less permits 0 to 300.
		if(IInput.OnTouchMove && viewport.IsIn() && Math.abs(IInput.TouchDX - IInput.TouchX) > 10)
		{
			int pos = (int) (viewport.ox - (IInput.TouchDX - IInput.TouchX) * IVal.SZoomF);
			if(pos <= 300 && pos >= (length>0?-length-300:0))
			{
				viewport.ox = pos;
				// Resetting the anchor makes each frame apply only the new movement.
				IInput.TouchDX = IInput.TouchX;
				reMove_l = true;
			}
		}else
		{
			if(reMove_l && IInput.OnTouchUp)
			{
				reMove_l = false;
				isMove_l = true;
			}
			// Returns true whenever a drag is under way, even when the new position was out of
			// range and rejected.
			return false;
		}
		return true;
	}
	
	/**
	 * Each call moves ox 30 px toward the nearest bound, so ox 70 goes to 40, then 10, then snaps
	 * to 0 and disarms; the snapping call returns false.
	 */
	public static boolean auto_bar_l(IViewport viewport,int length)
	{
		boolean takePart = false;
		int moveSpeed = 30;
		if(isMove_l)
		{
			if(viewport.ox > 0)
			{
				if(viewport.ox - moveSpeed <= 0)
				{
					viewport.ox = 0;
					isMove_l = false;
				}
				else
				{
					viewport.ox -= moveSpeed;
					takePart = true;
				}
			}else if(viewport.ox < -length)
			{
				if(viewport.ox + moveSpeed >= -length)
				{
					viewport.ox = -length;
					isMove_l = false;
				}else
				{
					viewport.ox += moveSpeed;
					takePart = true;
				}
			}else
			{
				isMove_l = false;
			}
		}
		return takePart;
	}
	
	public static boolean move_bar(IViewport viewport,int length) {
		// Saved so the method reports true only when oy actually changed.
		int oy = viewport.oy;
		if(IInput.OnTouchMove && viewport.IsIn() && Math.abs(IInput.TouchDY - IInput.TouchY) > 10)
		{
			int pos = (int) (viewport.oy - (IInput.TouchDY - IInput.TouchY) * IVal.SZoomF);
			if(pos <= 300 && pos >= (length>0?-length-300:0))
			{
				viewport.oy = pos;
				IInput.TouchDY = IInput.TouchY;
				reMove = true;
			}
			
			if(Math.abs(oy - viewport.oy)>0)
				return true;
		}
		// Unlike move_bar_l, the release check also runs in a frame that moved.
		if(IInput.OnTouchUp && reMove)
		{
			reMove = false;
			isMove = true;
		}
		return false;
	}
	
	/**
	 * Vertical twin of auto_bar_l, working on oy.
	 */
	public static boolean auto_bar(IViewport viewport,int length)
	{
		boolean takePart = false;
		int moveSpeed = 30;
		if(isMove)
		{
			if(viewport.oy > 0)
			{
				if(viewport.oy - moveSpeed <= 0)
				{
					viewport.oy = 0;
					isMove = false;
				}
				else
				{
					viewport.oy -= moveSpeed;
					takePart = true;
				}
			}else if(viewport.oy < -length)
			{
				if(viewport.oy + moveSpeed >= -length)
				{
					viewport.oy = -length;
					isMove = false;
				}else
				{
					viewport.oy += moveSpeed;
					takePart = true;
				}
			}else
			{
				isMove = false;
			}
		}
		return takePart;
	}
	
	/**
	 * Linear search by id; returns null when no notice matches.
	 */
	public static DNotice FindNotice(int id)
	{
		for(DNotice n:RV.notices)
			if(n.id == id)
				return n;
		return null;
	}
	
	public static int Login()
	{
		return -1;
	}
	
	/**
	 * 3725 seconds gives 1时2分5秒; 125 gives 2分5秒.
	 */
	public static String makerTime(int all)
	{
		if(all >= 3600)
			return (all/3600)+"时"+(all/60%60)+"分"+all%60+"秒";
		else if(all >= 60)
			return (all/60)+"分"+all%60+"秒";
		else
			return all+"秒";
	}
	
	/**
	 * 3725 gives 01:02:05; %02d sets a minimum width, so 100 or more hours prints three digits.
	 */
	public static String makerTimeAll(int all)
	{
		if(all >= 3600)
			return String.format("%02d", all/3600)+":"+String.format("%02d", (all/60%60))+":"+String.format("%02d", all%60);
		else if(all >= 60)
			return "00:"+String.format("%02d", (all/60))+":"+String.format("%02d", all%60);
		else
			return "00:00:"+String.format("%02d", all);
	}
	
	/**
	 * An unmapped name falls back to 404_state.png; a name mapped to 7 with state 2 gives 7_2.png.
	 */
	public static String getFace(String name,int state)
	{
		String f = "404_"+state+".png";
		Integer i = RV.face.get(name);
		if(i != null)
			f = i+"_"+state+".png";
		
		return f;
	}
	
	/**
	 * At 1,000,000,000 or more, shows units of 亿 (divide by 100,000,000), and above 100,000 units
	 * of 万; 250000 gives 25万, while exactly 100000 prints unchanged.
	 */
	public static String makerMoney(int all)
	{
		if(all >= 1000000000)
			return (all/100000000)+"亿";
		else if(all > 100000)
			return (all/10000)+"万";
		else
			return all+"";
	}

	/**
	 * The key is looked up in RV.fileList; an IOException is swallowed and null returned.
	 */
	public static Bitmap loadBitmap(String str) {
		Bitmap bitmap = null;
		try {
			bitmap = IBitmap.BBitmap(RV.fileList.get(str));
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * Returns false only when teach.update() is true, back was not pressed, and NoTouch is off.
	 * The exit message is sent at most once because isEXIT stays set.
	 */
	public static boolean updateTouch() {
		boolean ht = true;
		if(IInput.OnTouchDown)
		{
			// The touch particle follows every touch-down, before the tutorial check.
			RV.TouchParticle.x = IInput.TouchXG();
			RV.TouchParticle.y = IInput.TouchYG();
			RV.TouchParticle.update();
		}
		
		if(RV.teach.update())
		{
			// Spins the loading icon at 12 while pressed and 3.5 otherwise, so RV.rTask must
			// already exist.
			if(IInput.OnTouchDown)
				RV.rTask.changeSpeed(12.0F);
			else
				RV.rTask.changeSpeed(3.5F);
			if(IInput.BackButton && !RV.isEXIT)
			{
				RV.isEXIT = true;
				MainActivity.EXIT.sendMessage(MainActivity.EXIT.obtainMessage());
			}else if(!RV.NoTouch)
				ht = false;
			else
				ht = true;
		}
		return ht;
	}

	public static ISprite makerMask(int z) {
		ISprite mask = new ISprite(RV.Mask);
		mask.setZ(z);
		// Scaled 1000 times and hidden; callers such as MWin fade it in.
		mask.zoomX = 1000;
		mask.zoomY = 1000;
		mask.visible = false;
		return mask;
	}

	public static Bitmap userFace(int type) {
		Bitmap b = null;
		// A face above 100 first tries face_type.png under SDPath, then the bundled image for face
		// minus 100; face 103 falls back to face3_type.png.
		if(RV.User.face>100)
		{
			b = BitmapFactory.decodeFile(RV.SDPath+"face_"+type+".png");
			if(b==null)
				b = loadBitmap("face/face" + (RV.User.face-100) + "_" + type + ".png");
		}else
			b = loadBitmap("face/face" + RV.User.face + "_" + type + ".png");
		return b;
	}

	public static IColor getUColor() {
		return new IColor(89, 54, 58);
	}

	public static IColor getUColor2() {
		return new IColor(255, 202, 127);
	}
	
	/**
	 * Text escape with the same RGB as getUColor; getSColor2 matches getUColor2.
	 */
	public static String getSColor()
	{
		return "\\c[89,54,58]";
	}
	
	public static String getSColor2()
	{
		return "\\c[255,202,127]";
	}
	
	/**
	 * Counts type-1 items whose equip config level is below 4; findEquipCof must find a config for
	 * each one.
	 */
	public static int getEquipNum()
	{
		int num = 0;
		for(DItem di:RV.User.item)
			if(di.type == 1)
			{
				DEquipCof ec = LItem.findEquipCof(di.id);
				if(ec.lv < 4)
					num++;
			}
		return num;
	}
	
	/**
	 * True as soon as any type-1 item's config has part p.
	 */
	public static boolean equipExis(int p)
	{
		boolean e = false;
		for(DItem di:RV.User.item)
			if(di.type == 1)
			{
				DEquipCof ec = LItem.findEquipCof(di.id);
				if(ec.part == p)
				{
					e = true;
					break;
				}
			}
		
		return e;
	}
}
