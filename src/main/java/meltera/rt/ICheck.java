/*
 * Draws a checkbox or radio button: bmps[0] is the selected or pressed look and bmps[1] the normal
 * one, on a sprite with an optional centred title sprite above it. update(), called each frame,
 * treats a touch release over the sprite as a click and consumes it. clickBox then clears every
 * box in the linked list and selects this one, which gives radio-group behaviour. updateMoveOn
 * changes the bitmap only when selected or mouseOn differs from the values it last drew.
 */
package meltera.rt;

import android.graphics.Bitmap;

import java.util.List;

/***********************************************************
 * 	勾选框 单选框类
 */
public class ICheck
{
	public Object tag;
	private Bitmap[] bmps;
	private String text;
	private List<ICheck> checks;
	private ISprite sprBack,draw1;
	public boolean mouseOn=false,selected=false;
	/**
	 * The selected and mouseOn values last drawn, so the bitmap is set again only when one of them
	 * changes.
	 */
	private boolean tempSelect=false,tempMouseOn=false;
	
	/*******************************************************
	 * 勾选框 单选框类
	 */
	public ICheck(Bitmap bmp1,Bitmap bmp2,String text,IViewport viewport,boolean selected )
	{
		bmps = new Bitmap[]{ bmp1,bmp2 };
		// The first bitmap follows the starting selected state.
		sprBack=new ISprite(selected?bmps[0] :bmps[1],viewport);
		mouseOn = false;
		this.selected = selected;
		tempSelect=false;
		tempMouseOn = false;
		this.text=text;
		// text must not be null. With empty text, draw1 stays null and drawTitle throws.
		if(this.text.length()>0){
			draw1=new ISprite(IBitmap.CBitmap(sprBack.width,sprBack.height),viewport);
			drawTitle(text,-1,-1);
		}
	}
	/***********************************************************
	 * 绘制勾选框标题
	 */
	public void drawTitle(String str,int x,int y)
	{
		draw1.clearBitmap();
		int w,h;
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
	 * 设置关联勾选框
	 */
	public void setOtherCheck(List<ICheck> checks ){this.checks=checks;}
	/***********************************************************
	 * 释放
	 */
	public void dispose()
	{
		// Both bitmaps are recycled here, so they must not be shared with anything still drawing.
		if( bmps[0]!= null && !bmps[0].isRecycled()) bmps[0].recycle();
		if( bmps[1]!= null && !bmps[1].isRecycled()) bmps[1].recycle( );
		bmps = null;
		sprBack.dispose();
		if( draw1 != null )draw1.dispose();
	}
	/***********************************************************
	 * 设置勾选状态 * @param s true / false
	 */
	public void setSelected( boolean s )
	{
		selected = s;
	}
	/***********************************************************
	 * 点击勾选框
	 */
	public void clickBox()
	{
		// The linked list may include this box, since it is selected again after every box is
		// cleared.
		if(checks!=null)
		for(ICheck check:checks)
			check.setSelected(false);
		selected=true;
	}
	/***********************************************************
	 * 是否点击
	 */
	public boolean isClick()
	{
		// mouseOn is true only in the frame where update() consumed a release, so this must be
		// called after update() in that frame.
		return mouseOn && IInput.OnTouchClick( );
	}
	/***********************************************************
	 * 设置X坐标
	 */
	public void setX(int x)
	{
		sprBack.x=x;
		if(draw1!=null)draw1.x=x;
	}
	/***********************************************************
	 * 设置Y坐标
	 */
	public void setY(int y)
	{
		sprBack.y=y;
		if(draw1!=null)draw1.y=y;
	}
	/***********************************************************
	 * 设置Z层图
	 */
	public void setZ(int z)
	{
		sprBack.setZ(z);
		if(draw1!=null)draw1.setZ(z+1);
	}
	/***********************************************************
	 * 获取勾选框宽度
	 */
	public int getWidth()
	{return sprBack.width;}
	/***********************************************************
	 * 取得勾选框高度
	 */
	public int getHeight(){return sprBack.height;}
	/***********************************************************
	 * 设置勾选框显示与隐藏 * @param v true / false
	 */
	public void setVisible(boolean v)
	{
		sprBack.visible=v;
		if(draw1!=null)draw1.visible=v;
	}
	/***********************************************************
	 * 设置不透明值 * @param o 不透明值 ( Opacity )
	 */
	public void setOpacity(int o)
	{
		sprBack.opacity = o;
		if( draw1 != null )draw1.opacity=o;
	}
	/***********************************************************
	 * 勾选框刷新*  更新
	 */
	public void update(){
		// mouseOn lasts for the release frame only, and clearing OnTouchUp stops other controls
		// from seeing the same release.
		mouseOn = sprBack.isSelected()&&IInput.OnTouchUp;
		if(mouseOn){
			IInput.OnTouchUp=false;
			clickBox();
		}
		// While hidden, the image is not refreshed. The cached state stays old, so the change is
		// drawn when the box is shown again.
		if( sprBack.visible )
			updateMoveOn( );
	}
	/***********************************************************
	 * 点改变勾选框图像
	 */
	public void updateMoveOn()
	{
		// tempSelect starts false, so a box created selected sets bmps[0] again on its first
		// visible update. Boxes cleared by another box's clickBox switch to bmps[1] on their own
		// next update.
		if( tempSelect != selected || tempMouseOn != mouseOn ){
			if( selected ){
				sprBack.setBitmap(bmps[0]);
				tempMouseOn = mouseOn;
				tempSelect = selected;
			}else{
				Bitmap btm = bmps[mouseOn ?0:1];
				if( btm != sprBack.getBitmap( ))
					sprBack.setBitmap(btm);
				tempMouseOn=mouseOn;
				tempSelect=selected;
			}
		}
	}
}
