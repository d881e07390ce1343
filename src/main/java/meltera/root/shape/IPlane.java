package meltera.root.shape;

import android.graphics.Bitmap;

import meltera.rt.IColor;
import meltera.rt.IVal;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**  <p>IPlane 类 <p>
 * 用于显示游戏画面的基本单位，一般用于制作精灵与场景。
 * 同时提供一般的动画功能   <p>
 * IPlane 类包含:移动 Slide,淡出 Fade,旋转 Rotate,缩放 Scale,抛物线 Parabola <p>
 */
public  class IPlane extends IMesh {
	private float[] textureCoordinates = null;
	
	//Properties:
	protected float tmpOpacity = 0;
	protected float endOpacity = 0;
	protected float diffO = 0;
	protected int fadeFrames = 0;
	
	protected float tmpX = 0, tmpY = 0;
	protected int endX = 0, endY = 0;
	protected float diffX = 0, diffY = 0;
	protected int slideFrames = 0;
	
	/**
	 * Tracks scale animation progress. It is separate from IMesh's private tempZoomX, which tracks
	 * the last vertex rebuild.
	 */
	protected float tmpZoomX = 0, tmpZoomY = 0;
	protected float endZoomX = 0, endZoomY = 0;
	protected float diffZoomX = 0, diffZoomY = 0;
	protected int scaleFrames = 0;
	
	
	/** 
	* 抛物线公式：y=a*x*x+b
	* tmpA<0 & tmpB>0
	*/ 
	protected float tmpA = 0;//二次项的系数
	protected int tmpB = 0;//y轴的截距
	protected int tmpC = 0;//y轴的零点位置
	// 移动方向
	// 方向的矫正
	protected float PstartX = 0f,diffPX = 0f,tmpPX = 0f;
	protected boolean LeftPX = false;	
	// 移动时长
	protected int parabolaFrames = 0;	
	
	protected float tmpRotateSpeed = 0;
	
	protected float tempAngle = 0;
	protected float endAngle = 0;
	protected float diffAngle = 0;
	protected float RotateFrames = 0;
	//Action stuff:
	protected int wait = 0;
	
	public boolean actionLoop;
	List<actionDo> actionList;
	List<actionDo> tempActionList;
	
	/**
	 * Builds no quad, so initTexture must run before draw.
	 */
	public IPlane(){
		actionList = new ArrayList<actionDo>();
		tempActionList = new ArrayList<actionDo>();
	}
	
	/** 
	 * width、height表示图形的大小,c表示图形的颜色 <p>   
	 * @param width IPlane的宽度
	 * @param height IPlane的高度
	 * @param c IPlane的颜色
	 * **/
	public IPlane(int width, int height, IColor c){
		actionList = new ArrayList<actionDo>();
		tempActionList = new ArrayList<actionDo>();
		short indices[] = {
				0, 1, 2,
				1, 3, 2
		};
		
	    float vertices[] = {
				toGLX(0.0f), toGLY(height),  0.0f,
				toGLX(width), toGLY(height),  0.0f,
				toGLX(0.0f), toGLY(0.0f), 0.0f,
				toGLX(width), toGLY(0.0f), 0.0f
		};

		rgba = c.OColor();
		setIndices(indices);
		setVertices(vertices);
	}
	
	
	/**
	 * 通过BitMap创建一个纹理对象 <p>
	 * @param bitmap 创建IPlane对象的BitMap
	 * 此构造函数创建了一个纹理对象.纹理在OpenGl中是一个二维图形并且拥有自己的坐标系.但是由于
	 * OpenGL在绘图时的坐标系统与纹理坐标不同，在没有变换坐标系的情况下，直接绘图会出现翻转180度的
	 * 情况.因此我们可以通过设置纹理的初始坐标的方式来进行纹理的逆转操作 <p>
	 * 分辨率一般都设定为2^n,否则会出现alpha失败、各种异常、警告具体可参见google官方api文档
	 * */
	public IPlane(Bitmap bitmap){
		actionList = new ArrayList<actionDo>();
		tempActionList = new ArrayList<actionDo>();
		initTexture(bitmap);
	}
	
	/**
	 * 设置纹理初始坐标系 <p>
	 * @param bitmap 纹理的下标索引顺序和我们看到图片正向顺序是相反(上下和左右颠倒),这里把它颠倒过来
	 * */
	protected void initTexture(Bitmap bitmap){
		short indices[] = {
				0, 1, 2,
				1, 3, 2
		};
		//初始坐标下标顺序
		 float vertices[] = {	
			 toGLX(0.0f), toGLY(bitmap.getHeight()*IVal.ZoomBitmap),  0.0f,//1
			 toGLX(bitmap.getWidth()*IVal.ZoomBitmap), toGLY(bitmap.getHeight()*IVal.ZoomBitmap),  0.0f, //2
			 toGLX(0.0f), toGLY(0.0f), 0.0f,//3				
			 toGLX(bitmap.getWidth()*IVal.ZoomBitmap), toGLY(0.0f), 0.0f//4
		};	
		setIndices(indices);
		setVertices(vertices);
		//Set the Texture...
		if(bitmap!=null){
			// loadBitmap only flags the upload; the texture is created on the next draw.
			loadBitmap(bitmap);
			// This private version always writes unmirrored coordinates; IMesh's draw replaces
			// them once mirror is set.
			updateTextureCoordinates();
		}
	}
	
	/** Class IPlane <p> 如果有效果需要执行,返回 true */
	public boolean isAnim(){
		// Parabola motion and constant rotation are not counted.
		return fadeFrames > 0 || slideFrames > 0 || scaleFrames > 0 || RotateFrames>0;
	}
	
	/** Class IPlane <p> 停止当前特效 */
	public void stopAnim(){
		// Each running effect jumps to its end value; parabola motion keeps running.
		if (fadeFrames > 0){
			fadeFrames = 0;
			opacity = endOpacity;
		}
		if (slideFrames > 0){
			slideFrames = 0;
			x = endX; y = endY;
		}
		if (scaleFrames > 0){
			scaleFrames = 0;
			zoomX = endZoomX; zoomY = endZoomY;
		}
		if(RotateFrames > 0){
			RotateFrames = 0;
			angle = endAngle;
		}
		stopRotate();
	}
	
	/** class IPlane <p> 
	 * 圆形运动:旋转<p>
	 * @param bAngle 表示开始角度
	 * @param eAngle 表示结束角度
	 * @param frames 表示旋转帧数 
	 */
	public void rotate(float bAngle, float eAngle, int frames){
		if (frames <= 0) 
		{
			angle = eAngle;
		}
		else
		{
			RotateFrames = frames;
			endAngle = eAngle;
			diffAngle = (eAngle - bAngle)/ (frames*1.0f);
			// A zero step means start equals end, so no animation is scheduled and angle is simply
			// set below.
			if (diffAngle == 0)
			{
				diffAngle = 1;
				RotateFrames = 0;
			}
			tempAngle = bAngle;
			angle = bAngle; //Set-up...
		}		
	}
	
	/** 
	 * 旋转到指定角度
	 * @param eAngle 目标角度
	 * @param frames 过程时长(帧数表示) 
	 */
	public void rotateTo(float eAngle, int frames){
		rotate(angle, eAngle, frames);
	}
	
	private void rotateUpdate()
	{
		if (RotateFrames <= 0) return;
		// Counting down before stepping means N frames give N-1 steps and then a snap to the end.
		// Example: rotate(0, 90, 3) yields 30, 60, then 90.
		RotateFrames--;
		if (RotateFrames <= 0) 
		{
			angle = endAngle;
			return;
		}
		
		tempAngle += diffAngle;
		angle = tempAngle;
	}
	
	/**Class IPlane <p> 
	 * 渐变 <p>
	 * @param bOpacity 开始透明度
	 * @param eOpacity 结束透明度
	 * @param frames 过程时长(帧数)  <p>
	 * 透明度大小为0.0~1.0 参数范围也在 0.0f~1.0f之间
	 * */
	public void fade(float bOpacity, float eOpacity, int frames){
		if(frames <= 0){
			opacity = eOpacity;
			visible = opacity > 0;
		}else{
			fadeFrames = frames;
			endOpacity = eOpacity;
			diffO = (eOpacity - bOpacity) / (frames * 1.0f);
			if (diffO == 0) {
                diffO = 1;
                fadeFrames = 0;
			}
			tmpOpacity = bOpacity;
			opacity = bOpacity; // Set-up...
		}
	}

	
	/** 
	 * 透明度变换到结束值<p>
	 * 透明度大小为0~1, 从当前透明度开始渐变。
	 * */
	public void fadeTo(float eOpacity, int frames){
		fade(opacity, eOpacity, frames);
	}

	
 	/** 更新透明度<p> 
 	 * 在不断更新过程中执行，可以有平滑的效果。防止图像透明度的突然突变。
 	 *   */
	private void updateFade(){
		if (fadeFrames > 0) 
		{
			fadeFrames--;
			if (fadeFrames <= 0) { opacity = endOpacity; }
			else
			{
				tmpOpacity += diffO;
				opacity = tmpOpacity;
			}
			// Visibility follows opacity, so a mesh faded to 0 stops drawing and one faded in from
			// 0 becomes visible again.
			visible = opacity > 0;
		}
	}
	
	
	/** 直线移动 <p>
	 * @param bX 开始x坐标 
	 * @param bY 开始y坐标
	 * @param eX 结束x坐标
	 * @param eY 结束y坐标
	 * @param frames 过程时长(帧数)
	 * */
	public void slide(int bX, int bY, int eX, int eY, int frames) {
		if (frames <= 0) {
			x = eX; y = eY; 
		} else {
			slideFrames = frames;
			endX = eX; endY = eY;
			diffX = (endX - bX) / (frames * 1.0f);
			diffY = (endY - bY) / (frames * 1.0f);
			tmpX = bX; tmpY = bY;
			x = bX; y = bY; // Set-up...
		}
	}
	
	/** 直线移动到指定坐标<p>
	 * @param eX 目标x坐标
	 * @param eY 目标y坐标
	 * @param frames 过程时长(帧数)
	*/
	public void slideTo(int eX, int eY, int frames) {
		slide(x, y, eX, eY, frames);
	}



 	/** 更新坐标 <p> 
 	 * 每帧推进一步,使位置变化平滑.
 	 * */
	private void updateSlide() {
		if (slideFrames > 0) { 
			slideFrames--;
			if (slideFrames <= 0) { x = endX; y = endY; }
			else 
			{			
				tmpX += diffX;
				tmpY += diffY;
				// The cast truncates, and the last frame snaps to the exact end. Example: 0 to 10
				// over 4 frames gives 2, 5, 7, then 10.
				x = (int)tmpX; y = (int)tmpY;
			}
		}
	}
	
	
	/** 缩放(放大，缩小) <p>
	 * @param bzx 开始缩放倍数(x轴方向) 
	 * @param bzy 开始缩放倍数(y轴方向)
	 * @param ezx 结束缩放倍数(x轴方向)
	 * @param ezy 结束缩放倍数(y轴方向)
	 * @param frames 过程时长(帧数)
	 * 1:正常大小 0.5:缩小 2:放大
	 * */
	public void scale(float bzx, float bzy, float ezx, float ezy, int frames) {
		if (frames <= 0) {
			zoomX = ezx; zoomY = ezy; 
		} else {
			scaleFrames = frames; //Total...
			endZoomX = ezx; endZoomY = ezy;	
			diffZoomX = (endZoomX - bzx) / frames *1.0f;
			diffZoomY = (endZoomY - bzy) / frames *1.0f;
			tmpZoomX = bzx; tmpZoomY = bzy; 
			zoomX = bzx; zoomY = bzy;
		} 
	}
	
	
	/** 在源基础上缩小或放大 <br>
	 * @param ezx 目标x轴缩放倍数
	 * @param ezy 目标y轴缩放倍数
	 * @param frames 过程时长
	*/
	public void scaleTo(float ezx, float ezy, int frames) {
		scale(zoomX, zoomY, ezx, ezy, frames);
	}
	

 	/** 及时刷新缩放效果 <br> 
 	 * 每帧推进一步,使缩放变化平滑.
 	 * */
	private void updateScale() {
		if (scaleFrames > 0) {
			scaleFrames--;
			if (scaleFrames <= 0) { zoomX = endZoomX; zoomY = endZoomY; }
			else 
			{
				tmpZoomX += diffZoomX;
				tmpZoomY += diffZoomY;
				zoomX = tmpZoomX;
				zoomY = tmpZoomY;
			}
		}
	 } 
 
	

	/** 抛物线运动 <p>
	 * @param xRoat 抛物线公式 y=a*x*x+b 中的 a, a<0
	 * @param height 抛物线公式中的 b, 即最高点, b>0
	 * @param frames 过程时长(帧数)
	 * @param left 开始的出发点.true为左边,false为右边
	 * @param cycleNumber 抛物线的周期数 <p>
	 * */
	public void parabola(float xRoat, int height, int frames, boolean left,int cycleNumber) 
	{
			
		// tmpC keeps the starting y as the baseline. PstartX is the root of a*x*x+b=0, so a must
		// be negative and b positive, or it is NaN. frames must be positive.
		tmpA = xRoat; tmpB = height; tmpC = y; //Set-up...
		PstartX = (float)Math.sqrt(-tmpB/tmpA);
		//1.确定移动方向...
		LeftPX = left;
		//2.确定时长...
		parabolaFrames = frames;
		//3.确定起点与步长...
		tmpPX = -Math.abs(PstartX);
		// Motion starts at the left root. With cycleNumber 0 the total travel of twice the root
		// reaches the right root on the last frame. Example: a=-1, height 100 and 20 frames give
		// root 10 and step 1; y rises up to 100 above the start and comes back. A larger
		// cycleNumber carries x past the right root, where y falls below the start.
		diffPX = Math.abs(PstartX) * (cycleNumber+2) / parabolaFrames * 1.0f;
	}
	
 	/** 执行抛物线运动  根据时间的不断变化而变化 */
	private void parabolaupdate() 
	{			
		if(parabolaFrames>0){
			parabolaFrames--;
			tmpPX+=diffPX;
            int tmpY = (int)(tmpA*tmpPX*tmpPX + tmpB);
            // x moves by the truncated step, so a step below 1 leaves x unchanged while y still
            // follows the curve.
            if(LeftPX) x += (int)diffPX; else x -= (int)diffPX;
			// The height is subtracted from the baseline because screen Y grows downward.
			y = tmpC + (-tmpY);
		}
	}
	
	/** 匀速动作,在渲染器中会一直执行，所以执行效果会是匀速的  */
	public void startRotate(float speed) 
	{			
		tmpRotateSpeed = speed;
	}
	public void updateRotate() 
	{			
		// The modulo keeps angle between -360 and 360.
		if (tmpRotateSpeed != 0) angle = (angle + tmpRotateSpeed) % 360;
	}
	public void stopRotate()
	{
		tmpRotateSpeed = 0;
	}
	
	public void dispose() {
		
	}
	
	/** 该函数在渲染器中调用的,此函数封装了update系列函数  */
	public void update(GL10 gl) {
		updateFade();
		updateSlide();
		updateScale();
		// Constant rotation runs first. While a timed rotation is active, rotateUpdate then
		// overwrites angle, so the timed one wins.
		updateRotate();
		rotateUpdate();
		parabolaupdate();
		
		if(wait>0){
			wait--;
		}else{
			// Only one action starts per frame. Actions do not wait for running animations, only
			// for the wait counter.
			if(actionList.size()>0){
				actionList.get(0).doThis();
				actionList.remove(0);
			}
			// Once the list is empty, looping refills it with copies from tempActionList; the next
			// round starts on the next frame.
			if(actionLoop && actionList.size()==0){
				for(actionDo a : tempActionList){
					actionList.add(new actionDo(a.ac, a.args));
				}
			}
		}
	}
	

	public void endAction() {
		actionList.clear();
		tempActionList.clear();
		actionLoop = false;
	}
	

	private void updateTextureCoordinates() {
		textureCoordinates = new float[]{
			//Mapping coordinates for the vertices
				0.0f, 1.0f,
				1.0f, 1.0f,
				0.0f, 0.0f,
				1.0f, 0.0f
		};
		setTextureCoordinates(textureCoordinates);
	}
	
	public void addAction(action ac, float ... arg){
		// Both entries share the same args array.
		actionList.add(new actionDo(ac, arg));
		tempActionList.add(new actionDo(ac, arg));
	}
	public enum action{
		wait,move,zoom,fade,rotate
	}
	private class actionDo{
		action ac;
		float args[];
		public actionDo(action a, float ... args){
			ac = a;
			this.args = args;
		}
		
		public void doThis(){
			switch(ac){
			case wait:
				wait = (int) args[0];
				break;
			// Argument counts other than the ones listed below do nothing.
			case move:
				if(args.length==3)
					slideTo((int)args[0], (int)args[1], (int) args[2]);
				else if(args.length==5)
					slide((int)args[0], (int)args[1], (int) args[2], (int) args[3], (int) args[4]);
				break;
			case zoom:
				if(args.length==3)
					scaleTo(args[0], args[1], (int)args[2]);
				else if(args.length==5)
					scale(args[0], args[1], args[2], args[3], (int)args[4]);
				break;
			case fade:
				if(args.length==2)
					fadeTo(args[0],(int) args[1]);
				else if(args.length==3)
					fade(args[0], args[1],(int) args[2]);
				break;
			case rotate:
				if(args.length==1)
					startRotate(args[0]);
				else if(args.length==2)
					rotateTo(args[0],(int) args[1]);
				else if(args.length==3)
					rotate(args[0], args[1],(int) args[2]);
				break;
			}
		}
	}
}
