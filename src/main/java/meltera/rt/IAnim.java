/*
 * Plays a frame animation by swapping a list of bitmaps into one ISprite. The frames come from
 * assets, from external storage or from a ready array, and the first frame is shown at once. Each
 * call to update() counts down speed ticks, then moves to the next frame; past the last frame it
 * loops or stops and hides the sprite. start() plays the sound only when starting from the first
 * frame, and dispose() recycles every frame.
 */
package meltera.rt;

import android.graphics.Bitmap;

/***********************************************************
 * 动画移动类
 */
public class IAnim
{
	/**
	 * speed is the number of update() ticks per frame and speed_now counts them down; index -1
	 * means no frame has been shown yet since the last start or reset.
	 */
	private int speed=1,speed_now,index;
	private boolean playing=false;
	/******************** 是否循环播放 ********************/
	public boolean isLoop=false;
	/******************** 图片渲染类 ********************/
	public ISprite sanim;
	/******************** 声音效果 ********************/
	public ISound se;
    private Bitmap[] bitmaps;

	/***********************************************************
	 * 动画移动类
	 * @param strings 图片路径
	 * @param isAssets 是否从内置资源读取 否则从SD卡读取
	 * @param z 图层
	 */
	public IAnim(String[] strings,boolean isAssets,int z)
	{
		bitmaps=new Bitmap[strings.length];
		index=-1;
		for(int i=0;i<bitmaps.length;i++)
        {
            if(isAssets)
                bitmaps[i]= IBitmap.ABitmap(strings[i]);
            else
                bitmaps[i]= IBitmap.SDBitmap(strings[i]);
        }
		// The sprite is built on the first frame, so an empty path array throws here.
		sanim=new ISprite(bitmaps[0]);
		sanim.setZ(z);
	}

    public IAnim(Bitmap[] bitmaps,int z)
    {
        sanim=new ISprite(bitmaps[0]);
        sanim.setZ(z);
        index=-1;
        this.bitmaps=bitmaps;
    }
	/***********************************************************
	 * 设置动画坐标 可赋值sprite.x .y改变
	 * @param x x坐标
	 * @param y y坐标
	 */
	public void setXY(int x,int y)
	{
		sanim.x=x;
		sanim.y=y;
	}
	/***********************************************************
	 * 设置动画播放速度
	 * @param speed 帧数
	 */
	public void setSpeed(int speed)
	{
		this.speed=speed;
		this.speed_now=speed;
	}
	/***********************************************************
	 * 开始播放
	 */
	public void start()
	{
		playing=true;
		sanim.visible=true;
		// Keeps a stray out-of-range index from skipping the reset to the first frame.
		if(index>=bitmaps.length) index=-1;
		if(index==-1&&se!=null)
		se.play();
	}
	/***********************************************************
	 * 停止播放
	 */
	public void stop()
	{
		playing=false;
		sanim.visible=false;
		index=-1;
	}
	/***********************************************************
	 * 更新 放在场景Update()下面啊
	 */
	public void update()
	{
		// Frames only advance once setSpeed has given speed_now a positive value. With speed 3 and
		// two frames, ticks 3 and 6 show frames 0 and 1, and tick 9 passes the end. On a loop,
		// tick 12 shows frame 0 again, so the last frame stays up for 6 ticks.
		if(playing)
		if(speed_now>0)
		{
			speed_now--;
			if(speed_now==0)
			{
				speed_now=speed;
				index++;
				if(index<bitmaps.length)
				sanim.setBitmap(bitmaps[index]);
				else
					if(isLoop)
						index=-1;
					else 
					{
						playing=false;
						index=-1;
						sanim.visible=false;
					}
			}
		}
	}
	/***********************************************************
	 * 释放核心内存
	 */
	public void dispose()
	{
		// The sprite gives up only its core data here, and then each frame that is not yet
		// recycled is recycled.
		sanim.disposeMin();
		for(int i=0;i<bitmaps.length;i++)
		if(bitmaps[i]!=null){
			if( !bitmaps[i].isRecycled())
			bitmaps[i].recycle();
			bitmaps[i]=null;
		}
	}
}
