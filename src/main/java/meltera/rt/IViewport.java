/*
 * A clipped container that registers itself with IVal.xgMain.sb and keeps its own z-sorted list of
 * sprites. On each update it advances an offset animation, then draws its sprites inside a GL
 * scissor rectangle. Sprites built with a viewport join the list through add and read ox and oy in
 * their hit tests.
 */
package meltera.rt;

import android.graphics.Rect;

import meltera.root.shape.IPlane;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 视图口
 * */
public class IViewport extends IPlane {

	/**
	 * The sprites are kept in ascending z by Set_Z, so higher z is drawn later and appears on top.
	 */
	private List<ISprite> list;
	
	public int width;
	public int height;
	
	public int ox;
	public int oy;
	
	private float tmpOX = 0;
	private float tmpOY = 0;
	private int endOX = 0;
	private int endOY = 0;
	private float diffOX = 0;
	private float diffOY = 0;
	private int OFrames = 0;
	
	public IViewport(int x,int y,int width,int height){
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		init();
	}
	
	public IViewport(Rect rect){
		x = rect.left;
		y = rect.top;
		width = rect.right - rect.left;
		height = rect.bottom - rect.top;
		init();
	}
	
	private void init(){
		list = new ArrayList<ISprite>();
		IVal.xgMain.sb.add(this);
		setZ(z);
	}
	
	public void update(GL10 gl) {
		super.update(gl);
		updateShifting();
		draw(gl);
	}
	
	public void dispose(){
		super.dispose();
		IVal.xgMain.sb.Remove(this);
	}
	
	public void draw(GL10 gl){
		gl.glPushMatrix();
		gl.glColor4f(1.0f, 1.0f, 1.0f, opacity);
		gl.glEnable(gl.GL_SCISSOR_TEST);
		float ty = y * IVal.SZoom;
		float theight = height * IVal.SZoom;
		// The GL scissor origin is bottom-left, so y is flipped; e.g. SHeight 800, y 100, height
		// 200, SZoom 1 and SceneDY 0 give a bottom of 500.
		gl.glScissor(IVal.SceneDX + (int)(x * IVal.SZoom), (int) (IVal.SHeight - theight - ty - IVal.SceneDY), (int)(width * IVal.SZoom), (int)(theight));
		for(int i = 0;i < list.size();i++){
			list.get(i).update(gl);
			list.get(i).draw(gl);
		}
		gl.glDisable(gl.GL_SCISSOR_TEST);
		gl.glPopMatrix();
	}
	
	public int getSize(){
		return list.size();
	}
	
    public IPlane setZ(int z){
    	this.z = z;
    	IVal.xgMain.sb.set_zs();
    	return this;
    }
    
    protected void Set_Z(){
    	// A bubble sort that only swaps on a strictly greater z, so sprites with equal z keep
    	// their insertion order.
    	for (int i = 0; i < list.size() - 1; i++) {
			for (int j = 0; j < list.size() - 1 - i; j++) {
				if(list.get(j).z > list.get(j+1).z){
					ISprite tempS = list.get(j);
					list.set(j, list.get(j+1));
					list.set(j+1, tempS);
				}
			}
		}
    }
	
	public void add(ISprite s){
		list.add(s);
	}
	
	public void Remove(ISprite s){
		list.remove(s);
	}
	
	public boolean IsIn(){
		int x = (int) (this.x * IVal.SZoom);
		int y = (int) (this.y * IVal.SZoom);
		int right = x + (int) (width * IVal.SZoom);
		int bottom = y + (int) (height * IVal.SZoom);
		// The bounds are inclusive and the scene offsets are not subtracted.
		return IInput.TouchX >= x && IInput.TouchX <= right && IInput.TouchY >= y && IInput.TouchY <= bottom;
	}
	
	public boolean isShifting(){
		return OFrames > 0;
	}
	
	public void Shifting(int bOX,int bOY,int eOX,int eOY,int frames){
		// A zero or negative frame count jumps straight to the end offset, ending a running shift.
		if(frames <= 0){
			OFrames = 0;
			ox = eOX;
			oy = eOY;
		}else{
			OFrames = frames;
			endOX = eOX;
			endOY = eOY;
			// This is the per-frame step; e.g. 0 to 100 over 4 frames gives 25.
			diffOX = (eOX - bOX) / (frames * 1.0f);
			diffOY = (eOY - bOY) / (frames * 1.0f);
			tmpOX = bOX;
			tmpOY = bOY;
			ox = bOX;
			oy = bOY;
		}
	}
	
	public void ShiftingTo(int eOX,int eOY,int frames){
		Shifting(ox,oy,eOX,eOY,frames);
	}
	
	private void updateShifting(){
		if(OFrames > 0){
			OFrames--;
			// With 4 frames, the updates give 25, 50 and 75, and the last one snaps to 100 so
			// float rounding cannot leave the offset short.
			if(OFrames <= 0){
				ox = endOX;
				oy = endOY;
			}else{
				tmpOX += diffOX;
				tmpOY += diffOY;
				ox = (int)tmpOX;
				oy = (int)tmpOY;
			}
		}
	}
}
