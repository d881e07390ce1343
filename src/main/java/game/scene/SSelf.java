/*
 * Shows the player profile screen: a stats panel (draw), a title-detail panel (draw2) and a
 * scrollable list of every known title. Taps start renaming, face changes or title changes. Server
 * calls run as RT.Event objects handed to RV.rTask. Input from the platform comes back through the
 * shared RV.eNumber and RV.facePath strings, which update() checks every frame. The panels are
 * redrawn with updateDraw and updateTitle whenever a change succeeds.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DTitle;
import game.logic.LUser;
import game.mini_other.MMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;

public class SSelf extends SBase{
	ISprite back,draw,draw2;
	IScrollbar bar;
	IButton close,name,face,title;
	
	/**
	 * Set by cface after a successful upload, so the face branch in update runs again on the next
	 * frame.
	 */
	boolean cfaced;
	MMessageBox messageBox;
	
	/**
	 * Held here because RV.eNumber is cleared once the confirm box opens.
	 */
	String newName;
	
	/**
	 * Index 0 and 1 are the normal and pressed title-button images; index 2 is a grayscale copy of
	 * index 0, used when the selected title cannot be applied.
	 */
	Bitmap[] bs;
	
	ISprite[] titles;
	IViewport viewport;
	/**
	 * sTitle is the id of the tapped title, or -1 before any tap, which hides the second block in
	 * updateTitle.
	 */
	int endPos,sTitle;
	
	public void Init(){
		sTitle=-1;
		cfaced = false;
		//初始化背景图,关掉,个人资料面板,二次面板,经验条,更换头像,更换称号,改名字(ID),称号布局(可滚动),称号示例,信息框(确认)
		 back=new ISprite(RF.loadBitmap("information/information_back.jpg"));
		 draw=new ISprite(IBitmap.CBitmap(410, 395));
		 draw.x=36;draw.y=145;
		 draw.setZ(50);
		 
		 draw2=new ISprite(IBitmap.CBitmap(202, 335));
		 draw2.x=34;draw2.y=353;
		 draw2.setZ(51);
		 
		 // Both panels are drawn now, before the first update, so the screen opens filled in.
		 updateTitle();
		 updateDraw();
		 
		 bar=new IScrollbar(RF.loadBitmap("information/bar_0.png"),RF.loadBitmap("information/bar_1.png"),RV.User.expNow,RV.User.expMax);
		 bar.setZ(5);bar.setX(draw.x+8);bar.setY(draw.y+127);
		 
		 close=new IButton(RF.loadBitmap("back_0.png"),RF.loadBitmap("back_1.png"));
		    close.setZ(2);close.setX(5);close.setY(5);
		    
		 face=new IButton(RF.loadBitmap("information/changeface_0.png"),RF.loadBitmap("information/changeface_1.png"));
		 face.setZ(3);face.setX(draw.x+8);face.setY(draw.y+153);
		 
		 name=new IButton(RF.loadBitmap("information/changeid_0.png"),RF.loadBitmap("information/changeid_1.png"));
		 name.setZ(3);name.setX(draw.x+105);name.setY(draw.y+153);
		 
		 bs=new Bitmap[]{RF.loadBitmap("information/changetitle_0.png"),RF.loadBitmap("information/changetitle_1.png"),null};
		  bs[2]=IBitmap.toGrayscale(bs[0],false);
		  title=new IButton(bs[0],bs[1]);
		  title.setZ(3);title.setX(draw.x+50);title.setY(draw.y+490);title.setVisible(false);
		  
		  
		  viewport = new IViewport(draw.x+219, draw.y+287, 240, 247);
		  viewport.setZ(15);
		 
		  titles = new ISprite[RV.title.data.length];
		  Bitmap[] bss = new Bitmap[]{RF.loadBitmap("information/title_bar.png"),RF.loadBitmap("information/title_bar2.png")};
		  for(int i=0;i<titles.length;i++){
			  DTitle.title t = RV.title.data[i];
			  // Each row is a 182x28 sprite inside the viewport, placed 32 px below the previous
			  // one; its tag keeps the title record for tap handling.
			  titles[i] = new ISprite(IBitmap.CBitmap(182, 28),viewport);
			  
			  if (RV.User.findTitle(t.id)>=0) {
				  
				//已获得与未获得的称号使用不同底图
				  titles[i].drawBitmap(bss[0], 0, 0, false);
			  }else{
			      titles[i].drawBitmap(bss[1], 0, 0, false);
			  }
			  titles[i].drawBitmap(RF.loadBitmap("title/title" + t.id + ".png"), 45, 5, true);
			  titles[i].setZ(i);
			  titles[i].x = 2;
			  titles[i].y = i*32+3;
			  titles[i].tag = t;
		  }
		  
		  // Scroll limit used by move_bar and auto_bar, e.g. 10 titles give 10*32 - 247 + 50 =
		  // 123.
		  endPos = titles.length*32 -viewport.height+50;
		  // The row backgrounds have already been drawn into each sprite, so the source bitmaps
		  // can be freed.
		  bss[0].recycle();
		  bss[1].recycle();
		  
		  
		  // Clearing these here means input left over from before this screen opened is not taken
		  // for a new rename or face.
		  RV.eNumber = "";
		  RV.facePath = "";
		  messageBox = new MMessageBox();
	}
	
	public void updateTitle(){
		
		draw2.clearBitmap();
		// Lists only stats above zero, one line every 20 px, so the number of lines depends on the
		// title.
		DTitle.title t = RV.title.findTitle(RV.User.title);
		draw2.drawText(RF.getSColor2()+"\\s[18]我的称号:", 10,50);
		draw2.drawBitmap(RF.loadBitmap("title/title" + t.id + ".png"), 88, 53, true);
		
		String[] str = new String[]{"体能","气质","演技","歌艺","动感","口才","魅力","学识"};
		int line=0;
		for(int i=0;i<t.pow.length;i++){
			if(t.pow[i]>0){
			draw2.drawText(RF.getSColor2()+"\\s[16]" + str[i] + "："+t.pow[i], 13,75+line*20);
			line++;
			}
		}
		
		// The selected title is drawn 115 px (18 + 97) below the equipped one, using the same
		// layout.
		if (sTitle>=0) {
			t = RV.title.findTitle(sTitle);
			draw2.drawText(RF.getSColor2()+"\\s[18]选择称号:", 10,50+18+97);
			draw2.drawBitmap(RF.loadBitmap("title/title" + t.id + ".png"), 88, 53+18+97, true);
			line=0;
			for(int i=0;i<t.pow.length;i++){
				if(t.pow[i]>0){
				draw2.drawText(RF.getSColor2()+"\\s[16]" + str[i] + "："+t.pow[i], 13,75+18+97+line*20);
				line++;
				}
			}
		}
		
		draw2.updateBitmap();
	}
	
	//重绘个人资料面板
	public void updateDraw(){
		draw.clearBitmap();
		
		draw.drawBitmap(RF.userFace(2), 7, 9, true);
		draw.drawBitmap(RF.loadBitmap("vip/vip"+RV.User.vipLevel+".png"), 112, 16, true);
		draw.drawBitmap(RF.loadBitmap("title/title"+RV.User.title+".png"), 103, 41, true);
		
		// Names of 7 or more characters use the smaller 14 size.
		if (RV.User.name.length()<7)
			draw.drawText(RF.getSColor2()+"\\s[16]" + RV.User.name,95,66);
		else
			draw.drawText(RF.getSColor2()+"\\s[14]" + RV.User.name,95,66);

		draw.drawText("\\s[16]Lv." + RV.User.level,10,100);
		
		Paint p=new Paint();
		p.setTextSize(14);
		
		int w = IFont.GetWidth(""+RV.User.expNow+" / "+RV.User.expMax, p);//经验文字居中
		// Centers the text in a 186 px wide bar starting at x 7, e.g. a 60 px text starts at 7 +
		// 63 = 70.
		draw.drawText("\\s[14]" + RV.User.expNow+" / "+RV.User.expMax, 7+(186-w)/2,125,2,IColor.Black());
		
		String[] str_ = new String[]{"体能","气质","演技","歌艺","动感","口才","魅力","学识"};
		for(int i=0;i<8;i++)
			draw.drawText(RF.getSColor2()+"\\s[14]" + str_[i] +"："+RV.User.madeEndPow(i), 230,40+i*21);//展示属性(能力值)
		draw.drawText("\\c[14,157,199]\\s[16]星实力："+RV.User.ability, 250, 212);
		
		draw.updateBitmap();
	}
	
	
	public void update(){
		/* 触摸触发器，焦点获取*/
	    if (RF.updateTouch()) return;
		// Scrolling gestures take the frame before any button, so a drag in the list does not also
		// count as a tap.
		if (RF.move_bar(viewport, endPos)) return;
		if (RF.auto_bar(viewport, endPos)) return;
		if (messageBox.update()) return;
		close.update();
		if(close.isClick()){dispose();IVal.scene = new SMain();return;}
		
		for(int i=0;i<titles.length;i++){//标题展示框
			// A row counts as picked on touch-up, so scrolling with a finger down picks nothing.
			if (titles[i].isSelected() && IInput.OnTouchUp){
				DTitle.title t = (DTitle.title)titles[i].tag;
				
				// Starts from the normal images, then switches to the grayscale one when the title
				// is not owned or is already equipped.
				title.setBitmap(bs[0], bs[1], false);
				if (RV.User.findTitle(t.id)==-1) {
					title.setBitmap(bs[2], bs[2], false);
					MainActivity.ShowTips(t.name,t.from);//提示该称号名称与获得途径
				}//称号拥有状态查询
				if(t.id==RV.User.title){
					title.setBitmap(bs[2], bs[2], false);
				}
				title.setVisible(true);
				sTitle = t.id;
				updateTitle();
				return;
			}
		}
		
		title.update();//更换
		if (title.isClick()){
		    DTitle.title t = RV.title.findTitle(sTitle);
			// Checked again on click, because the button stays visible and clickable even when it
			// looks gray.
			if (RV.User.findTitle(t.id)==-1) {
				MainActivity.ShowToast("称号未获得");
			} else if (t.id != RV.User.title) {
	        	RV.rTask.SetMainEvent(cTitle);
			}
		}
		
		face.update();
		if(face.isClick()){
			 if (RV.User.vipLevel<4) {
				 MainActivity.ShowToast("VIP4开启更换自定义头像功能");
				 return;
			 }
			 MainActivity.selectPic();
			 return;
		}

		name.update();
		if(name.isClick()){
			MainActivity.ShowNum("请输入名称");
			return;
		}
		
		// ShowNum delivers the typed name through RV.eNumber; the text is moved to newName and
		// cleared so the confirm box opens only once.
		if(!RV.eNumber.equals("")){
			messageBox.init("是否花费300钻石将名称修改为\\n\\n"+RV.eNumber);
			messageBox.mark = 1;
			newName = RV.eNumber;
			RV.eNumber = "";
		}
		
		// With face 100 or above, the picked image is written straight to storage; below that,
		// cface runs first, and on success sets cfaced so this branch runs again.
		if(!RV.facePath.equals("") || cfaced){
			if (RV.User.face>=100) {
				uploadfile();
				updateDraw();
				RV.facePath = "";
			}else
				RV.rTask.SetMainEvent(cface);

			cfaced = false;
		}
		
		// Status 1 is the confirmed answer; mark 1 ties it to the rename box, and status is reset
		// so the answer is handled once.
		if (messageBox.status==1) {
			if (messageBox.mark == 1) {
				// The rename starts only with at least 300 gems.
				if(RV.User.gem>=300)
				   RV.rTask.SetMainEvent(cname);
				else 
				   MainActivity.ShowToast("钻石不足");
			}
			
			
			messageBox.status = 0;
		}
	}
	
	
	/**
	 * SEvent makes the rename call and keeps its result; EEvent redraws the profile only on
	 * success.
	 */
	RT.Event cname = new RT.Event(){
		boolean succeeded;
		public boolean SEvent() {
			succeeded = LUser.cName(newName);
			return false;
		}

		public boolean EEvent() {
			if (succeeded) {
				MainActivity.ShowToast("名称修改成功");
				updateDraw();
			}
			return false;
		}
	};
	
	RT.Event cface = new RT.Event(){
		boolean succeeded;
		public boolean SEvent() {
			succeeded = LUser.cFace();
			return false;
		}

		// On failure the picked path is dropped, so update does not retry with it.
		public boolean EEvent() {
			if (succeeded) {
				cfaced = true;
			} else RV.facePath = "";
			return false;
		}
	};
	
	RT.Event cTitle = new RT.Event(){
		boolean succeeded;
		public boolean SEvent() {
			succeeded = LUser.cTitle(sTitle);
			return false;
		}

		public boolean EEvent() {
			if (succeeded) {
				MainActivity.ShowToast("称号替换成功");
				updateDraw();//更新个人资料面板
		        updateTitle();//更新称号面板
				title.setBitmap(bs[2], bs[2], false);
			}
			return false;
		}
	};
	
	/**
	 * bs[2] is kept by the title button, while bs[0] and bs[1] are recycled after the button is
	 * disposed.
	 */
	public void dispose(){
		draw.dispose();draw2.dispose();
		back.dispose();
		bar.dispose();
		face.dispose();
		name.dispose();
		close.dispose();
		title.dispose();
		for(int i=0;i<titles.length;i++)
			 titles[i].dispose();
		titles=null;
		viewport.dispose();
		
		bs[0].recycle();
		bs[1].recycle();
		bs = null;
	}

	
	   /**
	    * Scales the file at RV.facePath so its shorter side is 78 and centers it by cropping the
	    * longer side. For example, 156x100 gives zoom 0.78 and dx = (78 - 121.68)/2, which becomes
	    * -21. Type 2 also makes it round. Returns null when the file cannot be decoded.
	    */
	   public Bitmap MakerNewFace(int type) {
		   Bitmap bitmap = null;
		   Bitmap drawface = IBitmap.CBitmap(78, 78);

		   Bitmap bmp = BitmapFactory.decodeFile(RV.facePath);

		   if (bmp==null) {
			   MainActivity.ShowToast("图片错误，换一张试试看:>");
			   return null;
		   }else{
				Canvas g = new Canvas(drawface);
				Matrix matrix = new Matrix();
				int dx = 0;
				int dy = 0;
				float zoom = 0;
				if (bmp.getWidth()>bmp.getHeight()) {
					zoom = (78*1.0f / bmp.getHeight()*1.0f);
					dx = (int) ((78-bmp.getWidth()*zoom)/2);
				}else{
					zoom = (78*1.0f / bmp.getWidth()*1.0f);
					dy = (int) ((78-bmp.getHeight()*zoom)/2);
				}
				matrix.postScale(zoom, zoom);
				matrix.postTranslate(dx, dy);
				
				g.drawBitmap(bmp, matrix, null);
				
				bmp.recycle();
				if (type==2) drawface = toRoundBitmap(drawface);
				bitmap = drawface;
		   }
		return bitmap;
	  }
	   
	/**
	 * Crops the bitmap to a centered square of its shorter side and masks it to a circle. For
	 * example, 100x60 has clip 20, source rect (20,0,80,60), a 60x60 output and radius 30. The
	 * input bitmap is recycled.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		Bitmap output = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		paint.setAntiAlias(true);

		// The circle is drawn first so that SRC_IN keeps only the image pixels that fall inside
		// it, leaving the corners transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawCircle(roundPx, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		
		
		bitmap.recycle();
		return output;
	}
	   
	   /**
	    * Writes the square face as face_1 and the round face as face_2. Returns false when there
	    * is no storage path or a face could not be written.
	    */
	   public boolean uploadfile() {
		   boolean s = true;
		   if (RV.SDPath != null) {
				s = IBitmap.saveBmp(RV.SDPath+"face_1.png", MakerNewFace(1), Bitmap.CompressFormat.PNG);
				// The round face is still written even if the square one failed; &= only combines
				// the two results.
				s &= IBitmap.saveBmp(RV.SDPath+"face_2.png", MakerNewFace(2), Bitmap.CompressFormat.PNG);
				if (!s)
					MainActivity.ShowToast("头像保存失败");
			} else {
				MainActivity.ShowToast("SD卡不存在，无法文件储存本地并上传");
				s = false;
			}
		 return s;
	   }
}
