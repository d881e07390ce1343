/*
 * A sprite that keeps a backing Bitmap, hands it to the IPlane base as a texture, and on
 * construction registers itself either with its viewport or with IVal.xgMain.sb, then draws itself
 * on each update. The drawing helpers paint only into mBitmap with a Canvas, and updateBitmap
 * passes the bitmap to loadBitmap again. Text drawing first rewrites escape codes into the control
 * chars 200, 201 and 202, then walks the text one char at a time. Hit tests map touch coordinates
 * through IVal.SZoom, the scene offsets and the viewport offset.
 */
package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import cedong.time.if2d.game.IRun;

import meltera.root.shape.IPlane;

import javax.microedition.khronos.opengles.GL10;

/**
 * 图形精灵类
 * */
public class ISprite extends IPlane {
	
	public int width;
	public int height;
	
	public Object tag;
	public Paint paint;
	
	/**
	 * A null bitmap is replaced by a 100x100 red placeholder with white text, so the sprite still
	 * gets a texture and a size.
	 */
	public ISprite(Bitmap bitmap){
		if(bitmap == null){
			bitmap = IBitmap.CBitmap(100,100);
			Canvas c = new Canvas(bitmap);
			Paint p = new Paint();
			p.setColor(Color.RED);
			c.drawRect(new Rect(0,0,100,100), p);
			p.setColor(Color.WHITE);
			c.drawText("位图加载失败", 10, 30, p);
		}
		initTexture(bitmap);
		if(bitmap != null && !bitmap.isRecycled()){
			init(bitmap.getWidth(),bitmap.getHeight());
		}
	}
	
	public ISprite(Bitmap bitmap,IViewport v){
		if(bitmap == null){
			bitmap = IBitmap.CBitmap(100,100);
			Canvas c = new Canvas(bitmap);
			Paint p = new Paint();
			p.setColor(Color.RED);
			c.drawRect(new Rect(0,0,100,100), p);
			p.setColor(Color.WHITE);
			c.drawText("位图加载失败", 10, 30, p);
		}
		initTexture(bitmap);
		// The viewport is set before init, because init uses it to choose which list the sprite
		// joins.
		viewport = v;
		if(bitmap != null && !bitmap.isRecycled()){
			init(bitmap.getWidth(),bitmap.getHeight());
		}
	}
	
	public ISprite(int w,int h,IColor color){
		Bitmap bitmap = IBitmap.CBitmap(w, h);
		// With a null color the new bitmap is left unpainted.
		if(color != null){
			Canvas c = new Canvas(bitmap);
			Paint p = new Paint();
			p.setColor(color.CColor());
			c.drawRect(new Rect(0,0,w,h), p);
		}
		initTexture(bitmap);
		if(bitmap != null && !bitmap.isRecycled()){
			init(bitmap.getWidth(),bitmap.getHeight());
		}
	}
	
	/**
	 * Unlike changeBitmap, this does not update width and height or call initTexture, so GetRect
	 * and the hit tests keep the old size.
	 */
	public ISprite setBitmap(Bitmap bitmap){
		if(bitmap == null){
			bitmap = IBitmap.CBitmap(100,100);
			Canvas c = new Canvas(bitmap);
			Paint p = new Paint();
			p.setColor(Color.RED);
			c.drawRect(new Rect(0,0,100,100), p);
			p.setColor(Color.WHITE);
			c.drawText("位图加载失败", 10, 30, p);
		}
		mBitmap = bitmap;
		loadBitmap(mBitmap);
		return this;
	}
	
	public ISprite changeBitmap(Bitmap bitmap){
		mBitmap = bitmap;
		if(mBitmap == null){
			mBitmap = IBitmap.CBitmap(100,100);
			Canvas c = new Canvas(mBitmap);
			Paint p = new Paint();
			p.setColor(Color.RED);
			c.drawRect(new Rect(0,0,100,100), p);
			p.setColor(Color.WHITE);
			c.drawText("位图加载失败", 10, 30, p);
		}
		// Width and height are refreshed before the texture is rebuilt, so hit tests match the new
		// bitmap.
		width = mBitmap.getWidth();
		height = mBitmap.getHeight();
		initTexture(mBitmap);
		loadBitmap(mBitmap);
		return this;
	}
	
	public ISprite setLight(int v){
		// The value is clamped to 0..100 and mapped to 0..1 on the three colour channels, e.g. 50
		// gives 100/200 = 0.5; alpha is not touched.
		if(v < 0) v = 0;
		if(v > 100) v = 100;
		float zf = v * 2 * 1.0f / 200.f;
		rgba[0]= zf;
		rgba[1]= zf;
		rgba[2]= zf;
		return this;
	}
	
    public ISprite setZ(int z){
    	this.z = z;
    	// After the z is stored, the list that holds this sprite is re-sorted.
    	if(viewport == null){
	    	IVal.xgMain.sb.set_zs();
    	}else{
    		viewport.Set_Z();
    	} 
    	return this;
    }
    
    public void setXY(int x,int y){
    	this.x = x;
    	this.y = y;
    }
	
	public void dispose(){
		// The order is base cleanup, then freeing the bitmap, then removing the sprite from its
		// draw list.
		super.dispose();
		disposeBitmap();
		disposeMin();
	}
	
	/**
	 * 释放位图缓存
	 * */
	public void disposeBitmap(){
		IBitmap.dispose(IRun.gl, mBitmap);
		mBitmap = null;
	}
	
	/**
	 * 释放该精灵
	 * */
	public void disposeMin(){
		if(viewport == null){
			IVal.xgMain.sb.Remove(this);
		}else{
			viewport.Remove(this);
		}
	}
	
	public void update(GL10 gl) {
		super.update(gl);
		draw(gl);
	}
	
	/**
	 * 清除位图,仅将位图清成透明的
	 * */
	public void clearBitmap(){
		if(mBitmap != null && !mBitmap.isRecycled()){
			Canvas c = new Canvas(mBitmap);
			// CLEAR mode sets every pixel to fully transparent; drawing TRANSPARENT in the default
			// blend mode would leave the pixels unchanged.
			c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
	}
	
	/**
	 * 更新位图缓存到GL
	 * */
	public void updateBitmap(){
		loadBitmap(mBitmap);
	}
	
	/**
	 * 获得位图
	 * */
	public Bitmap getBitmap(){
		return mBitmap;
	}
	
	/**
	 * 得到当前精灵位置,大小 的一个矩形
	 * */
	public Rect GetRect(){
		// This is in sprite units scaled by zoom, without SZoom; e.g. x=10, width=50 and zoomX=2
		// give right=110.
		return new Rect(x,y,(int)(x + width * zoomX),(int)(y + height * zoomY));
	}
	
	/**
	 *  绘制图像
	 *  dispose 是否释放该位图内存
	 * */
	public void drawBitmap(Bitmap bitmap,int x,int y,boolean dispose){
		if(mBitmap != null){
			Canvas c = new Canvas(mBitmap);
			c.drawBitmap(bitmap, x, y,null);
			// The source is recycled only after it has been drawn. When mBitmap is null, bitmap is left
			// untouched.
			if(dispose) bitmap.recycle();
		}
	}
	
	/**
	 * 绘画矩形
	 * */
	public void drawRect(Rect rect,IColor color){
		if(mBitmap != null){
			Canvas c = new Canvas(mBitmap);
			// This uses the shared paint, so its color stays changed after the call.
			paint.setColor(color.CColor());
			c.drawRect(rect, paint);
		}
	}
	
	/**
	 * 绘画数字
	 * */
	public void drawNum(IFont font,int num,int x,int y){
		// Each decimal digit is looked up with font.getNum and placed left to right, with dx
		// advancing by each glyph's width; num must not be negative, because the minus sign would
		// reach Integer.valueOf.
		String str = num + "";
		char[] chars = str.toCharArray();
		int dx = 0;
		for (int i = 0; i < chars.length; i++) {
			String t = String.valueOf(chars[i]);
			int n = Integer.valueOf(t);
			Bitmap b = font.getNum(n);
			if(b != null){
				Canvas c = new Canvas(mBitmap);
				Matrix m = new Matrix();
				m.setValues(new float[]{
						1,0,dx + x,
						0,1,y,
						0,0,1
				});
				c.drawBitmap(b, m, paint);
				dx += b.getWidth();
				// The glyph is recycled after drawing, so each bitmap that getNum returns is used
				// only once.
				if(!b.isRecycled()) b.recycle();
			}
		}
	}
	
	/**
	 * 绘画文本
	 * @param s 内容
	 * @param x 绘制对象x轴位置
	 * @param y 绘制对象y轴位置
	 * @param color 颜色
	 * @param Size 字号
	 * */
	public void drawText(String s,int x, int y,IColor color,float Size){
		paint.setColor(color.CColor());
		paint.setTextSize(Size);
		// y is the top of the text; adding the height of "|" turns it into the baseline that
		// Canvas.drawText expects.
		y = y + IFont.GetHeight("|", paint);
		if(mBitmap != null){
			Canvas g = new Canvas(mBitmap);
			g.drawText(s, x, y, paint);
		}
		// After drawing, paint is reset to the default size and color for the other helpers.
		paint.setTextSize(IVal.FONT_SIZE);
		paint.setColor(IVal.FONT_COLOR.CColor());
	}
	
	public void drawText(String content){
		// The short overloads delegate with type 0, the default color and no wrapping.
		drawText(content,0,0,0,IVal.FONT_COLOR,false,0);
	}
	
	public void drawText(String content,int x,int y){
		drawText(content,x,y,0,IVal.FONT_COLOR,false,0);
	}
	
	public void drawText(String content,int x, int y ,boolean autoL,int size){
		drawText(content,x,y,0,IVal.FONT_COLOR,autoL,size);
	}
	
	public void drawText(String content, int x, int y,int type,IColor wcolor) {
		drawText(content,x,y,type,wcolor,false,0);
	}
	
	/**
	 * 绘制文本
	 * @param content 文本内容
	 * @param x 文本绘制x轴
	 * @param y 文本绘制y轴
	 * @param type 类型 0默认 1阴影 2描边
	 * @param wcolor 当type为1时 wcolor为阴影颜色 当type为2时 wcolor为描边色
	 * @param autoL 是否自动换行
	 * @param size 自动换行的宽度
	 * */
	public void drawText(String content, int x, int y,int type,IColor wcolor,boolean autoL,int size) {
		// TextAnalysis turns \N, \C[r,g,b] and \S[n] into control chars, and the loop then pops
		// one char at a time.
		String showText = TextAnalysis(content);
		int now_x = x;
		int now_y = y;
		// The color is reset at the start of each call, but a size set by \S stays on paint after
		// the call returns.
		paint.setColor(IVal.FONT_COLOR.CColor());
		Canvas g = null;
		if(mBitmap != null) g = new Canvas(mBitmap);
		String min;
		while (showText.length() > 0) {
			min = showText.substring(0, 1);
			showText = showText.substring(1, showText.length());
			char texc = min.toCharArray()[0];
			IColor color = IVal.FONT_COLOR;
			if (texc == 200) {
				// 换行符
				now_y += IFont.GetHeight(min, paint) * IVal.Space;
				now_x = x;
				continue;
			} else if (texc == 201) {
				// The bracketed r,g,b is cut off the front, and the color applies to every later
				// char until it is changed.
				String[] returnS = TextToTemp(showText, "[", "]","\\[([0-9]+[，,][0-9]+[，,][0-9]+)]");
				IColor color1 = new IColor(returnS[0]);
				paint.setColor(color1.CColor());
				showText = returnS[1];
				continue;
			}else if(texc == 202){
				// 字号变换
				String[] returnS = TextToTemp(showText, "[", "]",
						"\\[([0-9]+)]");
				paint.setTextSize(Integer.parseInt(returnS[0]));
				showText = returnS[1];
				continue;
			}
			
			
			/* 绘制处理 */
			if(g != null){
				// Shadow or stroke is drawn first, so the glyph in the current color sits on top.
				int yy = now_y + IFont.GetHeight("|", paint);
				int colort = paint.getColor();
				if (type == 1) {
					DrawShadowText(g, min, wcolor, now_x, yy);
				} else if (type == 2) {
					DrawStrokeText(g, min, wcolor, now_x, yy);
				}
				paint.setColor(colort);
				g.drawText(min, now_x, yy, paint);
				now_x += IFont.GetWidth(min, paint);
				/* 当绘制X 达到 size 时 自动换行 */
				if(now_x >= size && autoL){
					showText = CharToAScII(200) + showText;
				}
			}
		}
	}
	
	/**
	 * 该精灵是否被点击 (判定区域由精灵位置和大小决定)
	 * */
	public boolean isSelected(){
		// This is the box test with zero extra offset.
		return IsSelected(0 ,0);
	}
	/**
	 * 该精灵是否被点击(按绘画出来的部分算点击,无色块部分算为非点击区域)
	 * */
	public boolean isSelectedO(){
		boolean s = false;
		if(isSelected()){
			// Touch is mapped into bitmap pixels, through the viewport's place and offset and the
			// sprite's zoom. Only pixels with alpha above 0 count as a hit.
			int vx = viewport == null ? 0 : viewport.x + viewport.ox, vy = viewport == null ? 0 : viewport.y + viewport.oy;
			int x = (int) (((IInput.TouchX - IVal.SceneDX) * IVal.SZoomF - vx - this.x) / zoomX);
			int y = (int) (((IInput.TouchY - IVal.SceneDY) * IVal.SZoomF - vy - this.y) / zoomY);
			// Only after the box test passes is the touch mapped to a pixel and its alpha read.
			if(mBitmap != null && Color.alpha(mBitmap.getPixel(x, y)) > 0) {
				s = true;
			}
		}
		return s;
	}
	
	public boolean IsSelected(int dx ,int dy){
		boolean c = false;
		// A missing or recycled bitmap is never a hit.
		if(mBitmap != null && !mBitmap.isRecycled()){
			int x,y;
			if(viewport == null){
				// The sprite's screen position is (viewport origin + viewport offset + position) *
				// SZoom.
				x = (int) (this.x * IVal.SZoom);
			}else{
				x = (int)  ((viewport.ox + viewport.x + this.x) * IVal.SZoom);
			}
			if(viewport == null){
				y = (int) (this.y * IVal.SZoom);
			}else{
				y = (int) ((viewport.oy + viewport.y + this.y) * IVal.SZoom);
			}
			/* 如果是装在进viewport的*/
			if(viewport == null || 
					!(IInput.TouchX > (int)((viewport.x + viewport.width) * IVal.SZoom)) && 
					!(IInput.TouchX < (int)(viewport.x * IVal.SZoom)) &&
					!(IInput.TouchY > (int)((viewport.y + viewport.height) * IVal.SZoom)) &&
					!(IInput.TouchY < (int)(viewport.y * IVal.SZoom))){
				// The box is strict and scaled by SZoom and zoom; e.g. x=10, SZoom=2, width=50 and
				// zoomX=1 give a hit for TouchX-SceneDX from 21 to 119.
				if (IInput.TouchX - IVal.SceneDX > x
						&& IInput.TouchX - IVal.SceneDX < x + width * IVal.SZoom * zoomX
						&& IInput.TouchY - IVal.SceneDY > y
						&& IInput.TouchY - IVal.SceneDY < y + height * IVal.SZoom * zoomY) {
					c = true;
				}
			}
		}
		return c;
	}
	
	private void init(int width, int height) {
		// paint is created only here, so the drawing helpers rely on init having run.
		paint = new Paint();
		paint.setAntiAlias(true);
		this.width = width;
		this.height = height;
		if(viewport != null){
			viewport.add(this);
		}else{
			IVal.xgMain.sb.add(this);
		}
		// setZ re-sorts the list the sprite has just joined.
		setZ(z);
	}

	
	
	/**
	 * Returns the text inside the leading brackets, with spaces removed and full-width commas
	 * turned into ASCII, plus the rest; the cut assumes mainText starts with s. For example,
	 * "[255,0,0]abc" gives "255,0,0" and the rest from index 7+1+1=9, which is "abc".
	 */
	private String[] TextToTemp(String mainText, String s, String e, String rex){
		String tmp = mainText.substring(mainText.indexOf(s) + 1, mainText.indexOf(e));
		String s1 = mainText.substring(tmp.length() + s.length() + e.length(), mainText.length());
		tmp = tmp.replaceAll(rex, "$1").replaceAll(" ", "");
		tmp = tmp.replaceAll("，", ",");
		return new String[]{tmp,s1};
	}
	
	/**
	 * The shadow is one pixel down and right in the given color, and the paint color is restored
	 * afterwards.
	 */
	private void DrawShadowText(Canvas g, String str, IColor color, int x, int y) {
		int c = paint.getColor();
		paint.setColor(color.CColor());
		g.drawText(str, x + 1, y + 1, paint);
		paint.setColor(c);
	}
	
	/**
	 * The outline is drawn at the eight one-pixel offsets around the glyph.
	 */
	private void DrawStrokeText(Canvas g, String str, IColor color, int x, int y){
		int c = paint.getColor();
		paint.setColor(color.CColor());
		g.drawText(str, x + 1, y + 1, paint);
		g.drawText(str, x + 1, y + 0, paint);
		g.drawText(str, x + 1, y - 1, paint);
		g.drawText(str, x + 0, y - 1, paint);
		g.drawText(str, x - 1, y - 1, paint);
		g.drawText(str, x - 1, y + 0, paint);
		g.drawText(str, x - 1, y + 1, paint);
		g.drawText(str, x + 0, y + 1, paint);
		paint.setColor(c);
	}

	private String CharToAScII(int num) {
		return String.valueOf((char) num);
	}
	


	/**
	 * For example, "a\Nb" becomes a, char 200, b, and "\C[255,0,0]" becomes char 201 followed by
	 * "[255,0,0]".
	 */
	private String TextAnalysis(String str) {
		String s = new String(str);
		s = s.replaceAll("\\\\[Nn]", CharToAScII(200));
		s = s.replaceAll("\\\\[Cc]\\[([0-9]+,[0-9]+,[0-9]+)]",
				CharToAScII(201) + "[$1]");
		s = s.replaceAll("\\\\[Ss]\\[([0-9]+)]",
				CharToAScII(202) + "[$1]");
		return s;
	}
}
