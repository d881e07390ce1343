/*
 * Loads bitmaps from external storage, assets, app resources or a byte array, and creates blank
 * bitmaps to draw on with a Canvas. Each loader catches its exceptions, prints the stack trace and
 * returns null on failure. Other helpers save a bitmap to a file and make a grayscale copy.
 * dispose also deletes the OpenGL texture recorded for a bitmap in IVal.TMap before it recycles
 * the bitmap.
 */
package meltera.rt;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/***********************************************************
 * Bitmap图片相关类方法
 */

public class IBitmap
{
	/***********************************************************
	 * 读取SD卡图片
	 */
	public static Bitmap SDBitmap(String filename)
	{
		Bitmap bitmap=null;
		try
		{
			File sdDir=Environment.getExternalStorageDirectory();
			// filename is relative to the external storage root; a missing file returns null
			// without an exception.
			String filepath=sdDir.toString()+"/"+filename;
			File f=new File(filepath);
			if(f.exists())
			bitmap=BitmapFactory.decodeFile(filepath);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	/***********************************************************
	 * 读取内置资源图片
	 */
	public static Bitmap ABitmap(String filename)
	{
		AssetManager am=IVal.context.getResources().getAssets();
		Bitmap image=null;
		try
		{
			InputStream is=am.open(filename);
			image=BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return image;
	}
	/***********************************************************
	 * 读取R文件夹图片
	 */
	public static Bitmap RBitmap(int resId)
	{
		Bitmap image=null;
		try
		{
			image=BitmapFactory.decodeResource(IVal.context.getResources(), resId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return image;
	}
	/***********************************************************
	 * 数组转Bitmap
	 */
	public static Bitmap BBitmap(byte[] data)
	{
		Bitmap image=null;
		try
		{
			// A null array throws inside the try, so the method returns null.
			image=BitmapFactory.decodeByteArray(data,0,data.length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return image;
	}
	/***********************************************************
	 * 创建一个空的Bitmap使用Canvas来绘图
	 */
	public static Bitmap CBitmap(int width,int height)
	{
		// ARGB_8888 takes 4 bytes per pixel, so 100x50 uses 20000 bytes.
		return Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
	}
	
	public static boolean dispose(GL10 gl, Bitmap bmp)
	{
		if(bmp!=null&&! bmp.isRecycled()){
			// TMap maps a bitmap to its GL texture id. The texture is deleted before recycling, so
			// the bitmap can still be used as the map key. GL calls need the thread that holds the
			// GL context.
			if(IVal.TMap.get(bmp)!=null){
				int[] tempT={(int)IVal.TMap.get(bmp)};
				gl.glDeleteTextures(1,tempT,0);
				IVal.TMap.remove(bmp);
			}
			bmp.recycle();
		}
		// Returns false in every case, whether or not anything was freed.
		return false;
	}

	/** True when the picture was written. */
	public static boolean saveBmp(String path, Bitmap bmp, Bitmap.CompressFormat format) {
		try {
			// Colons and question marks are removed from the whole path, directory part included.
			String mamePath=path.replaceAll(":","");
			mamePath=mamePath.replaceAll("\\?","");
			File f = new File(mamePath);
			if (!f.exists())
				f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f);
			try {
				// Quality 100 is the highest for lossy formats; Android ignores it for PNG.
				return bmp.compress(format,100,fos);
			} finally {
				fos.close();
			}
		}
		catch(Exception e)
		{}
		return false;
	}

		/***********************************************************
		 * 灰度Bitmap格式。
		 */
		public static Bitmap toGrayscale(Bitmap bmpOriginal,boolean isDispose)
		{
			if(bmpOriginal == null)
			return null;
			int height = bmpOriginal.getHeight();
			int width = bmpOriginal.getWidth();
			Bitmap bmpGrayscale = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmpGrayscale);
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			// Saturation 0 maps each pixel to its luminance while keeping alpha.
			cm.setSaturation(0);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(f);
			c.drawBitmap(bmpOriginal, 0, 0, paint);
			// The original is recycled only after it has been drawn onto the new bitmap.
			if(isDispose)
			bmpOriginal.recycle();
			return bmpGrayscale;
		}
		
}
