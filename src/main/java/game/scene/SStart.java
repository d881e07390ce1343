/*
 * A startup loading scene that prepares shared game state, shows a short loading caption, then
 * moves to the login scene. Init must run first: it sets the Android context, loads the save,
 * brings the on-SD resource index up to date through makerRes, and creates any missing shared
 * objects held in RV. Each update then counts down wait; at zero it fetches a JSON config from the
 * debug or release endpoint, disposes its own sprites and installs an SLogin built from that
 * result.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.IRWFile;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IWeb;

import weldavan.game.scene.SBase;

import game.data.DFileList;
import game.data.DSave;
import game.logic.LTeach;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.json.JSONObject;

public class SStart extends SBase
{
	/**
	 * Countdown of update calls before leaving the scene; Init resets it to 138, and -1 marks that
	 * the switch has already happened.
	 */
	int wait = 140;
	ISprite back;
	ISprite draw;
	String str;
	String token;
	boolean isStart = false;
	@Override
	public void Init() {
		// Set before the save load and makerRes, because makerRes opens packaged assets through
		// IVal.context.
		IVal.context = RV.activity;
		RV.save = new DSave();
		RV.save.Load();
		makerRes();
		// These RV objects are created only when still null, so entering this scene again reuses
		// them.
		if(RV.TouchParticle == null){
			Bitmap TouchParticle[] = {RF.loadBitmap("light/tl.png")};
			RV.TouchParticle = new IParticle(TouchParticle, 15, 30, 1,null);
			RV.TouchParticle.radii = 20;
			RV.TouchParticle.setZ(10000000);
		}
		if(RV.Mask == null){
			// A 1x1 bitmap filled with black at alpha 100 of 255, a translucent overlay.
			RV.Mask = IBitmap.CBitmap(1, 1);
			Canvas temp = new Canvas(RV.Mask);
			Paint p = new Paint();
			p.setColor(Color.argb(100, 0, 0, 0));
			temp.drawRect(new Rect(0,0,1,1), p);
		}
		back = new ISprite(RF.loadBitmap("open_game/background.jpg"));
		if(RV.rTask == null){RV.rTask = new RT();}
		if(RV.teach == null){RV.teach = new LTeach();}
		if(RV.Point==null){RV.Point = RF.loadBitmap("point.png");}
		RV.time = 0;
		draw = new ISprite(IBitmap.CBitmap(480, 50));
		draw.setZ(10);
		Paint cBufPaint = new Paint();
		cBufPaint.setTextSize(20);
		String textStrs[] = {
				"资源加载中......",
				"Now Loading....."
				};
		Random rand = new Random();
		int ret = rand.nextInt(textStrs.length);
		draw.drawText("\\s[18]\\c[255,255,255]"+textStrs[ret],0,0);
		// Right-aligns the caption so it ends at x = 470; a caption 150 wide gives x = 320. The
		// width is measured with a 20-size paint.
		draw.x = 470-IFont.GetWidth(textStrs[ret],cBufPaint);
		draw.y = 775;
		draw.updateBitmap();
		wait = 138;
	}

	@Override
	public void update() {
		// The countdown only advances on calls where RF.updateTouch returns false.
		if(!RF.updateTouch()){
			if(wait > 0){
				wait--;
				if(wait == 0){
					// Setting -1 stops both the decrement and this branch, so the fetch and scene
					// switch happen once.
					wait = -1;
					JSONObject res = null;
					if(IVal.DEBUG)
						res = IWeb.getJsonObj(RV.ConfigUrl+"cof/scof_debug.php");
					else
						res = IWeb.getJsonObj(RV.ConfigUrl+"cof/scof.php");
					dispose();
					IVal.scene = new SLogin(res);
				}
			}
		}
	}

	@Override
	public void dispose() {
		draw.dispose();
		back.dispose();
	}
	
	
	/**
	 * Needs RV.SDPath to end with a path separator, since names are appended to it directly.
	 * Without SDPath it sets RV.IsSD false and shows a toast; otherwise it creates the folder and
	 * its update/ subfolder and ensures fmap.b exists. It then loads that file into RV.fileList.
	 */
	public void makerRes(){
		if(RV.SDPath!=null){
			String gamepath=RV.SDPath;
			File fileFolder = new File(gamepath);
	        fileFolder.mkdirs();
	        gamepath=RV.SDPath+"update/";
	        fileFolder = new File(gamepath);
	        fileFolder.mkdirs();
	        gamepath=RV.SDPath+"fmap.b";
	        File f=new File(gamepath);
	        if(!f.exists())//不存在
	        {
	        	copyFileList(RV.SDPath);//复制文件索引控制文件
	        }
	        // Any exception here is only printed; RV.IsSD is still set true afterwards.
	        try{
		        FileInputStream fis = new FileInputStream(f);//打开SD内控制文件
		        InputStream is = IVal.context.getAssets().open("pack/fmap.b");//打开assert内控制文件
	        	DFileList defmap = new DFileList(new IRWFile(is));//生成一个控制文件，用户获取版本号
	        	RV.fileList = new DFileList(new IRWFile(fis));//生成一个控制文件，用户获取版本号
	        	// A higher ver in the packaged index means a newer build, so the SD copy is
	        	// overwritten and read again.
	        	if(defmap.ver > RV.fileList.ver)//资源包比SD内控制文件的版本高
	        	{
	        		// The SD copy is rewritten while its old stream is open, so that stream is
	        		// closed and the file reopened to read the new contents.
	        		copyFileList(RV.SDPath);
	        		fis.close();
	        		fis = new FileInputStream(f);
	        		RV.fileList = new DFileList(new IRWFile(fis));
	        	}
	        	fis.close();
	        	is.close();
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	        RV.IsSD = true;
		}else{
			RV.IsSD = false;
			MainActivity.ShowToast("您没有安装SD卡，不能运行游戏_(:з」∠)_");
		}
	}
	
	/**
	 * Copies packaged pack/fmap.b over gamepath + "fmap.b" in 1024-byte chunks, truncating any
	 * existing file; failures are printed, not thrown.
	 */
	public void copyFileList(String gamepath)
	{
        gamepath=gamepath+"fmap.b";		
		File f=new File(gamepath);
		try{
	    	OutputStream output=new FileOutputStream(f);
		    byte[] b=new byte[1024];
		    int i=0;
		    InputStream is = IVal.context.getAssets().open("pack/fmap.b");
		    // read returns -1 at end of stream, which ends the loop.
		    while((i=is.read(b))>0)
		    {
		    	output.write(b,0,i);
		    }
		    is.close();
		    output.close();
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}

}
