/*
 * Draws a touch button from two bitmaps, a normal one and a pressed one, shown on a background
 * sprite. It can add an overlay sprite for custom drawing at z+1 and a title sprite at z+2, both
 * the size of the background. update(), called each frame, works out mouseOn from touch input,
 * shows the matching bitmap and plays the move sound when the bitmap changes. isClick consumes the
 * touch-up event. Position, zoom, visibility, opacity and the tweens are copied to every sprite
 * that exists.
 */
package meltera.rt;

import android.graphics.Bitmap;

/***********************************************************
 * 按钮控制类
 */
public class IButton
{
	public Object tag;
	public ISound click,move;
	public int index;
	/**
	 * isMoved keeps the button in its pressed look; isClickMove sets it and only setBitmap clears
	 * it.
	 */
	public boolean isMoved,mouseOn,isNoUp;
    private ISprite back;
	private ISprite draw1,draw2;
	/**
	 * image[0] is the normal bitmap and image[1] the pressed one; both slots may hold the same
	 * bitmap.
	 */
	private Bitmap[] image=new Bitmap[2];
	private String name;
	
	/***********************************************************
	 *创建一个图片按钮  
	 */
	public IButton(Bitmap bmp1,Bitmap bmp2)
	{
		image[0]=bmp1;
		image[1]=bmp2;
		back=new ISprite(image[0]);
		// Puts the sprite on the normal bitmap, the one update() shows while the button is not
		// pressed.
		back.setBitmap(image[0]);
		setZ(0);
	}
	public IButton(Bitmap bmp1,Bitmap bmp2,String text,IViewport v,boolean isNeedDraw)
	{
		image[0]=bmp1;
		image[1]=bmp2;
		back=new ISprite(image[0],v);
		back.setBitmap(image[0]);
		// Without isNeedDraw, draw2 stays null and getSprite returns null.
		if(isNeedDraw)
        draw2=new ISprite(IBitmap.CBitmap(back.width,back.height),v);
		name=text;
		// text must not be null. With empty text, draw1 stays null, so getText returns null and
		// the drawTitle methods throw.
		if(name.length()>0){
			draw1=new ISprite(IBitmap.CBitmap(back.width,back.height),v);
			drawTitle(text,IVal.FONT_COLOR, IVal.FONT_SIZE);
		}
		setZ(0);
	}
	/***********************************************************
	 * bmp1正常图片，bmp2选择图片
	 */
	public void setBitmap(Bitmap bmp1,Bitmap bmp2,boolean dispose)
	{
		// If both slots hold the same bitmap, the isRecycled check keeps it from being recycled
		// twice.
		if(dispose){
			if( !image[0].isRecycled()){
				image[0].recycle( );
				image[0]=null;
			}
			if( !image[1].isRecycled()){
				image[1].recycle( );
				image[1]=null;
			}
		}
		image[0]=bmp1;
		image[1]=bmp2;
		back.setBitmap(image[0]);
		// Sets the new normal bitmap on the sprite and refreshes it at once.
		back.updateBitmap( );
		isMoved=false;
	}
	/***********************************************************
	 * 设置按钮图像
	 */
	public void setBitmap(String image1,String image2,boolean isAssets)
	{
		// This overload does not touch the background sprite. The new bitmap appears on the next
		// update(), when it differs from the one shown.
		if( !image[0].isRecycled()){
			image[0].recycle( );
			image[0]=null;
		}
		if( !image[1].isRecycled()){
			image[1].recycle( );
			image[1]=null;
		}
		// When both paths are empty, 1x1 blank bitmaps act as placeholders.
		if((image1==null||image1.length()==0)&&(image2==null||image2.length()==0))
		{
			image[0]=Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888);
			image[1]=Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888);
		}
		else
		{
			if(image1!=null&&image1.length()>0){
				if(image2!=null&&image2.length()>0){	
					image[0]=isAssets?IBitmap.ABitmap(image1):IBitmap.SDBitmap(image1);
					image[1]=isAssets?IBitmap.ABitmap(image2):IBitmap.SDBitmap(image2);
				}else{
					Bitmap b=isAssets?IBitmap.ABitmap(image1):IBitmap.SDBitmap(image1);
					// With only one path, both states share one bitmap, so pressing the button
					// changes nothing on screen.
					image[0]=image[1]=b;
				}
			}else{
				Bitmap b=isAssets?IBitmap.ABitmap(image2):IBitmap.SDBitmap(image2);
				image[0]=image[1]=b;
			}
		}
		isMoved=false;
	}
	/***********************************************************
	 * 按钮绘制层（可使用getSprite().drawText来绘制按钮内内容）
	 */
	public ISprite getSprite()
	{
		return draw2;
	}
	/***********************************************************
	 * 获取按钮标题渲染类
	 */
	public ISprite getText()
	{
		return draw1;
	}
	/***********************************************************
	 * 绘制按钮标题（居中）
	 */
	public void drawTitle(String str)
	{
		drawTitle(str,IVal.FONT_COLOR,IVal.FONT_SIZE);
	}
	/***********************************************************
	 * 交换bitmap图像
	 */
	public void exchange()
	{
		// The swap shows on the next update(), which picks the bitmap by mouseOn.
		Bitmap bmp=image[0];
		image[0]=image[1];
		image[1]=bmp;
	}
	/***********************************************************
	 * 绘制按钮标题
	 */
	public void drawTitle(String str,int x,int y)
	{
		draw1.clearBitmap();
		int w,h;
		// The text size is always IVal.FONT_SIZE here; x and y set only the position.
		draw1.paint.setTextSize(IVal.FONT_SIZE);
		w=IFont.GetWidth(str,draw1.paint);
		h=IFont.GetHeight(str,draw1.paint);
		// x、y均为-1时居中绘制
		if(x==-1&&y==-1)
		draw1.drawText(str,(draw1.width-w)/2,(draw1.height-h)/2);
		else draw1.drawText(str,x,y);
		draw1.updateBitmap();
	}
	/***********************************************************
	 * 绘制按钮标题
	 */
	public void drawTitle(String str,IColor color,float size)
	{
		draw1.clearBitmap();
		int w,h;
		draw1.paint.setTextSize(size);
		w=IFont.GetWidth(str,draw1.paint);
		h=IFont.GetHeight(str,draw1.paint);
		// Always centred, in the given colour and size, unlike the overload that takes a position.
		draw1.drawText(str,(draw1.width-w)/2,(draw1.height-h)/2,color,size);
		draw1.updateBitmap();
	}
	/***********************************************************
	 * 按钮释放
	 */
	public void dispose()
	{
		if(draw1!=null)
			draw1.dispose();
		if(draw2!=null)
			draw2.dispose();
		// The images are recycled before back.dispose(), and each slot is checked, so a bitmap
		// shared by both slots is recycled once.
		if(image[0]!=null&&!image[0].isRecycled()){
			image[0].recycle();
			image[0]=null;
		}
		if(image[1]!=null&&!image[1].isRecycled()){
			image[1].recycle();
			image[1]=null;
		}
		back.dispose();
	}
	/***********************************************************
	 * 核心资料释放
	 */
	public void disposeMin()
	{
		// Frees only the sprites' core data and leaves the button bitmaps alive.
		if(draw1!=null)
			draw1.disposeMin();
		if(draw2!=null)
			draw2.disposeMin();
		back.disposeMin();
	}
	/***********************************************************
	 * 是否选中
	 */
	public boolean isSelected()
	{
		return mouseOn;
	}
	/***********************************************************
	 * 是否点击（只在触摸抬起）
	 */
	public boolean isClick()
	{
		// A click needs a visible button, a touch release and a touch over the sprite. Clearing
		// OnTouchUp means only the first button checked in a frame reports the release.
		boolean btn = back.visible&&(IInput.OnTouchUp&&back.isSelected());
		if(btn) IInput.OnTouchUp=false;
		if(btn&&click!=null)
			click.play();
		return btn;
	}
	
	public boolean isClickMove()
	{
		// Side effect: isMoved stays true, so update() keeps the button pressed until setBitmap is
		// called.
		isMoved=true;
		return back.isSelected()&&IInput.OnTouchClick();
	}
	
	public boolean isDown()
	{
		return back.isSelected()&&IInput.OnTouchDown;
	}
	/***********************************************************
	 * 去除选择状态
	 */
	public void cancelSelect()
	{
		// mouseOn is cleared first, so image[0] is shown. isMoved is not cleared, so the next
		// update() can select the button again.
		if(mouseOn){
			mouseOn=false;
			Bitmap bmp=image[mouseOn?1:0];
			if(bmp!=back.getBitmap())
				back.setBitmap(bmp);
		}
	}
	
	/***********************************************************
	 * 获取按钮X坐标
	 */
	public int getX()
	{
		return back.x;
	}
	/***********************************************************
	 * 获取按钮Y坐标
	 */
	public int getY()
	{
		return back.y;
	}
	/***********************************************************
	 * 获取按钮Z 图层
	 */
	public int getZ()
	{
		return back.z;
	}
	/***********************************************************
	 * 设置X坐标
	 */
	public void setX(int x)
	{
		back.x=x;
		if(draw1!=null)draw1.x=x;
		if(draw2!=null)draw2.x=x;
	}
	/***********************************************************
	 * 设置Y坐标
	 */
	public void setY(int y)
	{
		back.y=y;
		if(draw1!=null)draw1.y=y;
		if(draw2!=null)draw2.y=y;
	}
	/***********************************************************
	 * 设置Z图层
	 */
	public void setZ(int z)
	{
		// The overlay sits one layer above the background and the title two layers above, so the
		// title is drawn over custom content.
		back.setZ(z);
		if(draw1!=null)draw1.setZ(z+2);
		if(draw2!=null)draw2.setZ(z+1);
	}
	/***********************************************************
	 * 设置按钮缩放率X
	 */
	public void setZoomX(float x)
	{
		back.zoomX=x;
		if(draw1!=null)draw1.zoomX=x;
		if(draw2!=null)draw2.zoomX=x;
	}
	/***********************************************************
	 * 设置按钮缩放率Y
	 */
	public void setZoomY(float y)
	{
		back.zoomY=y;
		if(draw1!=null)draw1.zoomY=y;
		if(draw2!=null)draw2.zoomY=y;
	}
	/***********************************************************
	 * 设置按钮显示
	 */
	public void setVisible(boolean v)
	{
		back.visible=v;
		if(draw1!=null)draw1.visible=v;
		if(draw2!=null)draw2.visible=v;
	}
	
	public void setFade(float o, int frame)
	{
		back.fadeTo(o,frame);
		if(draw1!=null)draw1.fadeTo(o,frame);
		if(draw2!=null)draw2.fadeTo(o,frame);
	}
	
	public void setSlide(int x,int y,int frame)
	{
		back.slideTo(x,y,frame);
		if(draw1!=null)draw1.slideTo(x,y,frame);
		if(draw2!=null)draw2.slideTo(x,y,frame);
	}
	
	public void setScale(float x,float y,int frame)
	{
		back.scaleTo(x,y,frame);
		if(draw1!=null)draw1.scaleTo(x,y,frame);
		if(draw2!=null)draw2.scaleTo(x,y,frame);
	}
	/***********************************************************
	 * 按钮宽度
	 */
	public int width()
	{
		return back.width;
	}
	/***********************************************************
	 * 按钮高度
	 */
	public int height()
	{
		return back.height;
	}
	/***********************************************************
	 * 设置不透明值
	 */
	public void setOpacity(float o)
	{
		back.opacity=o;
		if(draw1!=null)draw1.opacity=o;
		if(draw2!=null)draw2.opacity=o;
	}

	/***********************************************************
	 * 按钮刷新 (更新)
	 */
	public boolean update()
	{
		// mouseOn is worked out even for hidden buttons, but a hidden button does not redraw and
		// update returns false.
		mouseOn=isMoved||(back.isSelected()&&IInput.OnTouchDown);
        if(back.visible)
        {
            Bitmap bmp=image[mouseOn?1:0];
            if(bmp!=back.getBitmap()){
            	back.setBitmap(bmp);
                if(move!=null)
                    move.play();
            }
            return mouseOn;
        }
		return false;
	}
}
