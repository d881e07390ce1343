/*
 * Runs a queue of tutorial steps over the game screen. Each addTask overload appends a step, and
 * its type code decides how the step is shown and what input finishes it. update() is meant to be
 * called every frame: it takes the next step, places the mask, text box, hand, ring or arrow, and
 * raises the target above the mask. It then waits for the matching input, and next() puts the
 * target's depth back and hides the overlays. Finishing the last queued step advances
 * RV.save.teachIndex and saves.
 */
package game.logic;

import android.graphics.Bitmap;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class LTeach {
	/**
	 * The step now on screen; null means the next update() call takes the head of the queue.
	 */
	titem dotitem ;
	List<titem> task = new ArrayList<titem>();
	/**遮罩*/
	ISprite mask = RF.makerMask(10000);
	//提示文字框
	Bitmap teachBack ;
	ISprite back;
	ISprite loop,arrow;
	ISprite hand,hand2;
	/**
	 * Builds every overlay once, all hidden. The depth order is: mask 10000, text box and ring
	 * 10001, arrow 10002, highlighted target 10010, hands 10050.
	 */
	public LTeach(){
		//创建遮罩层
		mask.opacity = 0.7f;
		mask.visible =  false ;
		//创建提示文本层
		teachBack  = RF.loadBitmap("teach/teach_back.png");
		back = new ISprite(IBitmap.CBitmap(470, 146));	
		back.setZ(10001);	
		back.visible = false;	
		back.x = 5 ;
		
		loop = new ISprite(RF.loadBitmap("teach/loop.png"));
		loop.setZ(10001);
		loop.visible = false;
		
		arrow = new ISprite(RF.loadBitmap("teach/arrow.png"));
		arrow.setZ(10002);
		arrow.x = (480-arrow.width)/2;
		arrow.y = 100;
		arrow.visible = false;
		
		hand =  new ISprite(RF.loadBitmap("teach/hand.png"));
		hand.setZ(10050);
		hand.visible = false;
		hand.actionLoop = true;
		// The hand loops a rocking motion: rotate by 7, pause, rotate by -7, pause, each step
		// given 40 as its duration argument.
		hand.addAction(IPlane.action.rotate, 7, 40);
		hand.addAction(IPlane.action.wait, 40);
		hand.addAction(IPlane.action.rotate, -7, 40);
		hand.addAction(IPlane.action.wait, 40);
		
		hand2 =  new ISprite(RF.loadBitmap("teach/hand.png"));
		hand2.setZ(10050);
		hand2.visible = false;
		hand2.actionLoop = true;
		// The second hand slides down from y 100 to y 300 at arrow.x+80, then pauses, looping, to
		// show a swipe for type 4 steps.
		hand2.addAction(IPlane.action.move,arrow.x+80, 100,arrow.x+80, 300,60);
		
		hand2.addAction(IPlane.action.wait, 60);
		
	}
	
	//返回是否结束teach任务
	public boolean update(){
		// Returns true only when nothing is queued and no step is active, so the caller knows the
		// tutorial is over.
		if(task.size()<=0 && dotitem == null) return true ; 
		if(dotitem == null){//取下一个任务
			dotitem = task.get(0);
			back.visible = true; mask.visible= true;
			
			// The text box avoids the target: a target at y 350 falls in 200..500, so the box goes
			// to y 600; a target at y 100 puts the box at 325.
			if(dotitem.p != null && dotitem.type == 1){
				
				//根据对象本身y坐标，提示文本放上下方。
				if(dotitem.p.y<=500 && dotitem.p.y >= 200) back.y = 600;
				else back.y = 325;

				 if(dotitem.p instanceof ISprite){
					ISprite sp = (ISprite)dotitem.p;
					// Lifting to 10010 draws the target above the mask; addTask saved its old
					// depth in z for next() to restore. The hand sits 10 px inside the
					// bottom-right corner.
					sp.setZ(10010);
					hand.x = sp.x+sp.width-10;
					hand.y = sp.y+sp.height-10;
				}else if(dotitem.p instanceof IViewport){
					IViewport sp = (IViewport)dotitem.p;
					sp.setZ(10010);
					hand.x = sp.x+sp.width-10;
					hand.y = sp.y+sp.height-10;
				}
				hand.visible = true;
			}else if(dotitem.b != null && dotitem.type == 2){
				if(dotitem.b.getY()<=500 && dotitem.b.getY() >= 200) back.y = 600;
				else back.y = 325;
				
				hand.x = dotitem.b.getX()+dotitem.b.width()-10;
				hand.y = dotitem.b.getY()+dotitem.b.height()-10;
				dotitem.b.setZ(10010);
				hand.visible = true;
			}else if(dotitem.type == 3){
				// Type 3 marks a screen area with the scaled ring and hides the mask. The hand
				// goes to the ring's centre, e.g. x 40, width 100, zoom 1.5 gives hand.x
				// 40+75=115.
				loop.x = dotitem.x;
				loop.y = dotitem.y;
				if(loop.y<=500 && loop.y >= 200) back.y = 600;
				else back.y = 325;
				
				loop.zoomX = dotitem.zoomx;
				loop.zoomY = dotitem.zoomy;
				hand.x = (int)(loop.x+loop.width*loop.zoomX/2);
				hand.y = (int)(loop.y+loop.height*loop.zoomY/2);
				mask.visible = false;
				loop.visible = true;
				hand.visible = true;
			}else if(dotitem.type == 4){
				back.y = 600;
				arrow.visible = true;
				mask.visible = false ;
				hand2.visible = true;
			}
			
			updateDraw(dotitem);
			// The step is removed only after use, so get(0) above and this removal refer to the
			// same item.
			task.remove(0);
		}
		// Type 0 text steps finish on touch release; the other types need input on their own
		// target.
		if(dotitem.type == 0){
			if(IInput.OnTouchUp)  next();
		}else{
			if(dotitem.p != null && dotitem.type == 1){
				if(dotitem.p instanceof ISprite){
					ISprite sp = (ISprite)dotitem.p;
					if(sp.isSelected() && IInput.OnTouchDown)  next();
				}else if(dotitem.p instanceof IViewport){
					IViewport sp = (IViewport)dotitem.p;
					if(sp.IsIn() && IInput.OnTouchDown)  next();
				}
			}else if(dotitem.b != null && dotitem.type == 2){
				// For button steps, the button's own update() result decides when the step is
				// done.
				if(dotitem.b.update())  next();
			}else if(dotitem.type == 3){
				//触摸开始即可以完成操作
				if(loop.isSelected() && IInput.OnTouchDown)  next();
			}else if(dotitem.type == 4){
				if(IInput.OnTouchMove)  next();
			}
		}
		
		return false ;
	}
	public void next(){//执行下一个
		if(dotitem.p != null){
			if(dotitem.p instanceof ISprite){
				ISprite sp = (ISprite)dotitem.p;
				sp.setZ(dotitem.z);
			}else if(dotitem.p instanceof IViewport){
				IViewport sp = (IViewport)dotitem.p;
				sp.setZ(dotitem.z);
			}
		}
		if(dotitem.b != null)  dotitem.b.setZ(dotitem.z);
		
		if(dotitem.type == 4){
			hand2.visible = false;
			arrow.visible = false;
		}
		
		dotitem = null ;
		// The queue loses its head when a step starts, so an empty queue here means the step just
		// closed was the last one.
		if(task.size()<=0){
			RV.save.teachIndex++;
			RV.save.Save();
		}
		//隐藏掩码物件
		loop.visible = false;
		back.visible = false;
		mask.visible= false;
		arrow.visible = false;
		hand.visible = false;
	}
	//对应文本提示信息
	public void addTask(String name,String msg){//文字型任务
		titem t = new titem();
		t.type = 0 ;
		t.name = name ;
		t.msg = msg;
		//无效的平面对象
		t.p = null ;
		task.add(t);
	}
	public void addTask(String name,String msg,boolean b){//箭头型任务
		titem t = new titem();
		t.type = 4 ;
		t.name = name ;
		t.msg = msg;
		task.add(t);
	}
	/**
	 * p must not be null, because its z is read here.
	 */
	public void addTask(String name,String msg,IPlane p){//设置到层上的对象，ISprite或IViewport
		titem t = new titem();
		t.type = 1 ;
		t.name = name ;
		t.msg = msg;
		t.p = p ;
		t.z = p.z ;
		task.add(t);
	}
	public void addTask(String name,String msg,IButton b){//设置到层上的对象
		titem t = new titem();
		t.type = 2 ;
		t.name = name ;
		t.msg = msg;
		t.b = b ;
		t.z = b.getZ();
		task.add(t);
	}
	/**
	 * Area step: the ring is placed at x,y and scaled by zx,zy.
	 */
	public void addTask(String name,String msg,int x,int y,float zx,float zy){
		titem t = new titem();
		t.type = 3 ;
		t.name = name ;
		t.msg = msg;
		t.x = x;
		t.y = y;
		t.zoomx = zx ;
		t.zoomy = zy;
		task.add(t);
	}
	
	//更新文本
	public void updateDraw(titem t){
		// Redraws the text box from the background image, title at (15,13) and message at (15,47),
		// both at size 18.
		back.clearBitmap();
		back.drawBitmap(teachBack,0,0,false);
		back.drawText(RF.getSColor2()+"\\s["+18+"]"+t.name,15,13);
		
		back.drawText(RF.getSColor2()+"\\s["+18+"]"+t.msg,15,47,true,380);
		back.updateBitmap();
	}
	
	public void dispose(){
		mask.disposeMin();
		back.dispose();
		hand.dispose();
		hand2.dispose();
		loop.dispose();
		arrow.dispose();
		// teachBack is recycled and nulled, so updateDraw cannot run after dispose.
		teachBack.recycle();
		teachBack = null;
	}
	/**
	 * type codes: 0 text only, 1 plane target, 2 button, 3 ring area, 4 swipe arrow.
	 */
	public class titem{
		public String name ;//提示标题
		public String msg ;//提示内容
		public IButton b ;//提示对象
		public IPlane p ;//同上
		public int type ;
		public int z;//对象原始z
		public int x ;
		public int y ;
		public float zoomx ;
		public float zoomy ;
	}
}
