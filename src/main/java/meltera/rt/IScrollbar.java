/*
 * Draws a gauge from two bitmaps: back shows image[0] in full, while top shows image[1] through
 * viewport v, which reDrawBar resizes in proportion to value/max. update, called once per frame,
 * advances any value animation and redraws, but only while the bar is visible. dir picks the fill
 * direction, and dispose recycles both bitmaps, so they must not be used elsewhere afterwards.
 */
package meltera.rt;

import android.graphics.Bitmap;

public class IScrollbar {
	private ISprite back, top;
	private IViewport v;
	public int value;
	private int max;
	public Object tag;
	private Bitmap[] image;
	/**
	 * Value last drawn; the -1 set in Init forces the first draw.
	 */
	private int tempValue;
	public int dir = 0;
	
	private float tmpValue = 0;
	private int endValue = 0;
	private float diffValue = 0;
	private int valueFrames = 0;
	
	public IScrollbar(Bitmap bmp1, Bitmap bmp2, int value, int max) {
		Init(bmp1, bmp2, value, max);
	}

	public void Init(Bitmap bmp1, Bitmap bmp2, int val, int maxx) {
		image = new Bitmap[2];
		image[0] = bmp1;
		image[1] = bmp2;
		if(bmp1==null || bmp2==null) {
			return;
		}
		v=new IViewport(0,0,image[0].getWidth(),image[0].getHeight()+5);
		back=new ISprite(image[0]);
		top=new ISprite(image[1],v);
		max=maxx;
		value=val;
		tempValue=-1;
		reDrawBar();
	}
	/**
	 * Linear steps over frames: 0 to 100 in 4 frames adds 25 per update, giving 25, 50, 75, then
	 * exactly 100 on the last frame, so float drift cannot leave the end value off. frames of 0 or
	 * less sets eValue at once.
	 */
	public void valueAnim(int bValue, int eValue, int frames) {
		
		if (frames <= 0) {
			value = eValue;
			return;
		} else {
			valueFrames = frames;
			endValue = eValue;
			diffValue = (eValue - bValue) * 1.0f / (frames * 1.0f);
			tmpValue = bValue;
			value = bValue;
		}
	}

	public void valueAnimTo(int eValue, int frames) {
		valueAnim(value, eValue, frames);
	}
	
	private void updateValueAnim() {
		if(valueFrames>0) {
			valueFrames--;
			if(valueFrames<=0) {
				value = endValue;
			} else {
				tmpValue = tmpValue+diffValue;
				value = (int) tmpValue;
			}
		}
	}
	
	public void setX(int x) {
		back.x=x;
		v.x=x;
	}

	public void setY(int y) {
		back.y=y;
		v.y=y;
	}

	public void setZ(int z) {
		back.setZ(z);
		top.setZ(z+1);
		v.setZ(z+2);
	}

	public void SetVisible(boolean v) {
		back.visible=v;
		top.visible=v;
	}

	public int width() {
		return back.width;
	}

	public int height() {
		return back.height;
	}

	public void setOpacity(int o) {
		back.opacity=o;
		top.opacity=o;
	}

	public void setFade(float o, int frame) {
		back.fadeTo(o, frame);
		top.fadeTo(o, frame);
	}


	public void dispose() {
		back.dispose();
		top.dispose();
		if(image[0]!=null&&!image[0].isRecycled()){
			image[0].recycle();
			image[0]=null;
		}
		if(image[1]!=null&&!image[1].isRecycled()){
			image[1].recycle();
			image[1]=null;
		}
		v.dispose();
	}

	public void update() {
		if (back.visible) { 
			updateValueAnim();
			reDrawBar();
		}
	}
	/**
	 * Recomputes only when value has changed, so a new dir or max shows only after value changes.
	 * With top.width 200, max 100 and value 25: dir 0 sets width 50; dir 1 sets width 50, moves
	 * v.x 150 right of back.x and sets ox to -150; dir 2 and 3 do the same vertically. Only dir 1
	 * and 3 clamp value to max.
	 */
	public void reDrawBar(){
		if(tempValue!=value){
			tempValue=value;
			if(dir==1){
				v.x=back.x+top.width-(int)((top.width*(Math.min(max,value)*1.0f))/(max*1.0f));
				v.ox=-(top.width-(int)((top.width*(Math.min(max,value)*1.0f))/(max*1.0f)));
				v.width=(int)((top.width*(Math.min(max,value)*1.0f))/(max*1.0f));
			}else if(dir==2){
				v.width=top.width;
				v.height=(int)((top.height*(value*1.0f))/(max*1.0f));
			}else if(dir==3){
				v.width=top.width;
				v.y=back.y+top.height-(int)((top.height*(Math.min(max,value)*1.0f))/(max*1.0f));
				v.oy=-(top.height-(int)((top.height*(Math.min(max,value)*1.0f))/(max*1.0f)));
				v.height=(int)((top.height*(Math.min(max,value)*1.0f))/(max*1.0f));
			}else{
				v.width=(int)((top.width*(value*1.0f))/(max*1.0f));
			}
		}
	}
	/**
	 * Maps touch X, in screen pixels, to a value by scaling the bar by IVal.SZoom. With x 10,
	 * width 200, zoom 2, max 100 and TouchX 220, the value is (220-20)*100/400 = 50.
	 */
	public void updateValue(){
		if(IInput.TouchY>back.y*IVal.SZoom&&IInput.TouchY<=(back.y+back.height)*IVal.SZoom){
			if(IInput.TouchX>=back.x*IVal.SZoom&&IInput.TouchX<=(back.x+back.width)*IVal.SZoom){
				value=(int) ((IInput.TouchX-back.x*IVal.SZoom)*max/(back.width*IVal.SZoom));
			}
		}
	}

	public void setSlide(int tox, int toy, int to) {
		back.slideTo(tox, toy, to);
		if(v!=null)
			v.slideTo(tox, toy,to);
	}

	/**
	 * No animation; the bar redraws on the next update only if val differs from the last drawn
	 * value.
	 */
	public void setValue(int val,int m) {
		value=val;
		max=m;
	}
}
